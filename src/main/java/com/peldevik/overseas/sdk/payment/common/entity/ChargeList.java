/*
 * Holds one payment option parsed from a server JSON object keyed by single letters, and exposes
 * it through getters. parseJson fills every field and turns missing or JSON-null keys into 0 or
 * "". setparams sets only the id and name without any JSON. The class is Serializable, so an
 * instance can be stored or passed whole.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import java.io.Serializable;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class ChargeList implements JsonPayload, Serializable {

	private static final String KEY_PAYMENT_ID = "a";
	private static final String KEY_PAYMENT_NAME = "b";
	private static final String KEY_HELP_INFO = "c";
	private static final String KEY_TYPE = "d";
	private static final String KEY_FEE_CODE = "e";
	private static final String KEY_BILLING_INFO = "g";
	private static final String KEY_REBATE_TITLE = "m";

	private int paymentId;
	private String paymentName;
	private String helpInfo;
	private int type;
	private String feeCode;
	/**
	 * Starts as "", and parseJson stores either "" or an optString result, so getBillingInfoStr
	 * and getRebateTitle never return null.
	 */
	private String billingInfoStr = "";
	private String rebateTitle = "";

	public ChargeList() {
	}

	public String getBillingInfoStr() {
		return billingInfoStr;
	}

	public String getFeeCode() {
		return feeCode;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public int getPaymentId() {
		return paymentId;
	}

	public String getPaymentName() {
		return paymentName;
	}
	
	public String getRebateTitle() {
		return rebateTitle;
	}

	@Override
	public String getShortName() {
		return "chargeLists";
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	public int getType() {
		return type;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		if (jsonObject == null) {
			return;
		}
		try {
			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// yields 0 here. A non-numeric value also yields 0, because optInt falls back to 0.
			// Example: {"a":7,"b":null} gives paymentId 7 and paymentName "".
			paymentId = jsonObject.isNull(KEY_PAYMENT_ID) ? 0 : jsonObject.optInt(KEY_PAYMENT_ID);
			paymentName = jsonObject.isNull(KEY_PAYMENT_NAME) ? "" : jsonObject.optString(KEY_PAYMENT_NAME);
			helpInfo = jsonObject.isNull(KEY_HELP_INFO) ? "" : jsonObject.optString(KEY_HELP_INFO);
			type = jsonObject.isNull(KEY_TYPE) ? 0 : jsonObject.optInt(KEY_TYPE);
			feeCode = jsonObject.isNull(KEY_FEE_CODE) ? "" : jsonObject.optString(KEY_FEE_CODE);
			billingInfoStr = jsonObject.isNull(KEY_BILLING_INFO) ? "" : jsonObject.optString(KEY_BILLING_INFO);	
			rebateTitle = jsonObject.isNull(KEY_REBATE_TITLE) ? "" : jsonObject.optString(KEY_REBATE_TITLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the id and name directly and leaves every other field as it was, for options built in
	 * code rather than parsed.
	 */
	public void setparams(int id, String name) {
		paymentId = id;
		paymentName = name;
	}

	@Override
	public String toString() {
		// Leaves out billingInfoStr and rebateTitle.
		return "ChargeListsResult [paymentId=" + paymentId + ", paymentName="
				+ paymentName + ", helpInfo=" + helpInfo + ", type=" + type
				+ ", feeCode=" + feeCode + "]";
	}

}
