/*
 * Reads a charge-order reply: parseJson copies the trade number, the payment and callback URLs,
 * the billing description and the note out of a JSON object, and getters expose them.
 * PaymentController uses getTradeNo as the order id and getBillingDesc as the product id for the
 * purchase.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class ChargeResponse implements JsonPayload {

	public static final String KEY_TRADE_NO = "a";
	public static final String KEY_PAY_URL = "j";
	public static final String KEY_CALLBACK_URL = "k";
	public static final String KEY_BILLING_DESC = "l";
	public static final String KEY_NOTE = "u";

	private String tradeNo;
	private String payUrl;
	private String callbackUrl;
	private String billingDesc;
	private String note = "";

	public ChargeResponse() {
	}

	public String getBillingDesc() {
		return billingDesc;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String getNote() {
		return note;
	}

	@Override
	public String getShortName() {
		return "ChargeResp";
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		if (jsonObject == null){
			return;
		}
		
		try {
			// Each key is read only when it is present and not JSON null. tradeNo, billingDesc and
			// note fall back to "", but payUrl and callbackUrl fall back to null, so callers must
			// check those two. A JSONException stops the sequence and leaves the later fields at
			// their earlier values.
			tradeNo = jsonObject.isNull(KEY_TRADE_NO) ? "" : jsonObject.getString(KEY_TRADE_NO);
			payUrl = jsonObject.isNull(KEY_PAY_URL) ? null : jsonObject.getString(KEY_PAY_URL);
			callbackUrl = jsonObject.isNull(KEY_CALLBACK_URL) ? null : jsonObject.getString(KEY_CALLBACK_URL);
			billingDesc = jsonObject.isNull(KEY_BILLING_DESC) ? "" : jsonObject.getString(KEY_BILLING_DESC);
			note = jsonObject.isNull(KEY_NOTE) ? "" : jsonObject.getString(KEY_NOTE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
