/*
 * Collects a payment outcome through setters and writes it to a JSONObject with the single-letter
 * keys a to g, in field order. Several setters are aliases that write the same field. parseJson
 * does nothing, so nothing is ever read back into this class.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

/**
 * Charge result reported to the server under the short name "ChargeResult". Send-only.
 */
public class ChargeResultInfo implements JsonPayload {

	private String orderId;
	private int paymentId;
	private String status;
	private String responseCode;
	private String resultDesc;
	private String transNo;
	private String purchaseData;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPaymentId(int paymentId) {
		this.paymentId = paymentId;
	}

	/**
	 * setChannelId and setPayType both overwrite paymentId, so whichever of the three setters runs
	 * last decides the value sent as "b".
	 */
	public void setChannelId(int channelId) {
		setPaymentId(channelId);
	}

	public void setPayType(int payType) {
		setPaymentId(payType);
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Same as setStatus: the result code is sent under "c".
	 */
	public void setResultCode(String resultCode) {
		setStatus(resultCode);
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}

	public void setPurchaseData(String purchaseData) {
		this.purchaseData = purchaseData;
	}

	@Override
	public JSONObject buildJson() {
		try {
			JSONObject json = new JSONObject();
			// org.json removes a key when it is put with a null value, so string fields that were
			// never set are left out; "b" is always present and is 0 if never set.
			json.put("a", orderId);
			json.put("b", paymentId);
			json.put("c", status);
			json.put("d", responseCode);
			json.put("e", resultDesc);
			json.put("f", transNo);
			json.put("g", purchaseData);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Null is returned only when a put throws, so callers of buildJson must allow for null.
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
	}

	@Override
	public String getShortName() {
		return "ChargeResult";
	}
}
