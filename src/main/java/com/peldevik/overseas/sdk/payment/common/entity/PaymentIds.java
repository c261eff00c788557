/*
 * Lists the numeric payment ids the payment screens switch on, and builds from the static flags in
 * PermissionMask the list of ids to offer. Each non-zero flag switches on a fixed group of ids,
 * and the groups are appended in a fixed order.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import com.peldevik.overseas.sdk.common.config.PermissionMask;

import java.util.ArrayList;
import java.util.List;

public class PaymentIds {
	public static final int GOOGLE_PLAY = 51;
	public static final int MYCARD_55 = 55;
	public static final int MYCARD_56 = 56;
	public static final int MYCARD_57 = 57;
	public static final int DAGEDA = 61;
	public static final int PAYMENT_105 = 105;
	public static final int MOL_106 = 106;
	public static final int BLUE_PAY = 107;
	public static final int PAYMENT_108 = 108;
	public static final int MOL_109 = 109;
	public static final int PAYPAL = 110;
	public static final int GASH = 111;
	public static final int MOL_112 = 112;
	public static final int CHERRY = 117;
	public static final int CODAPAY = 118;
	public static final int UPAY = 119;

	/**
	 * Example: with only flagLocation and flagBluetooth non-zero the result is [51, 61]; with
	 * every flag non-zero it holds 13 ids, ending with UPAY. MYCARD_55, MYCARD_56 and MYCARD_57
	 * are not added here.
	 */
	public static List<Integer> getAvailablePaymentIds() {
		List<Integer> result = new ArrayList<Integer>();
		if (PermissionMask.flagLocation != 0) {
			result.add(GOOGLE_PLAY);
		}
		if (PermissionMask.flagAudio != 0) {
			result.add(PAYMENT_105);
		}
		if (PermissionMask.flagBluetooth != 0) {
			result.add(DAGEDA);
		}
		if (PermissionMask.flagContacts != 0) {
			result.add(MOL_106);
			result.add(BLUE_PAY);
			result.add(PAYMENT_108);
			result.add(MOL_109);
			result.add(PAYPAL);
			result.add(GASH);
			result.add(MOL_112);
			result.add(CHERRY);
			result.add(CODAPAY);
			result.add(UPAY);
		}
		return result;
	}
}
