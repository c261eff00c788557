/*
 * Holds the fields of one pay order, set one by one through setters, and turns them into a
 * JSONObject whose keys are the single-letter KEY_ constants, so the JSON names stay separate from
 * the field names. Fields have no getters; buildJson is the only method that reads them, parseJson
 * leaves the object as it is, and getShortName returns a fixed label.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest implements JsonPayload {

	private double amount;
	private String role;
	private String roleId;
	private String server;
	private String serverId;
	/**
	 * Filled by setPaymentId, setChannelId and setPayType alike; whichever of the three runs last
	 * decides the value sent under KEY_PAYMENT_ID.
	 */
	private int paymentId;
	private String callBackInfo;
	private String goodsName;
	private String goodsDesc;

	public static final String KEY_ROLE = "a";
	public static final String KEY_ROLE_ID = "b";
	public static final String KEY_SERVER = "c";
	public static final String KEY_SERVER_ID = "d";
	public static final String KEY_AMOUNT = "e";
	public static final String KEY_PAYMENT_ID = "f";
	public static final String KEY_CALLBACK_INFO = "g";

	public static final String KEY_GOODS_NAME = "j";
	public static final String KEY_GOODS_DESC = "k";

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setPaymentId(int paymentId) {
		this.paymentId = paymentId;
	}

	/**
	 * Alias for setPaymentId: a channel id goes into the same field as a payment id.
	 */
	public void setChannelId(int channelId) {
		setPaymentId(channelId);
	}

	public void setPayType(int payType) {
		setPaymentId(payType);
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	@Override
	public JSONObject buildJson() {
		// Unset String fields are null, and JSONObject.put with a null value removes the key
		// rather than storing null, so an unset role, server or goods field is simply absent from
		// the JSON, while amount and paymentId default to 0.
		try {
			JSONObject json = new JSONObject();
			json.put(KEY_ROLE, this.role);
			json.put(KEY_ROLE_ID, this.roleId);
			json.put(KEY_SERVER, this.server);
			json.put(KEY_SERVER_ID, this.serverId);
			// put with a double throws JSONException for NaN or infinite amounts; the catch then
			// prints the trace and the method returns null instead of a partly filled object.
			json.put(KEY_AMOUNT, this.amount);
			json.put(KEY_PAYMENT_ID, this.paymentId);
			json.put(KEY_CALLBACK_INFO, this.callBackInfo);
			json.put(KEY_GOODS_NAME, this.goodsName);
			json.put(KEY_GOODS_DESC, this.goodsDesc);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {

	}

	@Override
	public String getShortName() {
		return "Pay";
	}

	public void setServer(String server) {
		this.server = server;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setCallBackInfo(String callBackInfo) {
		this.callBackInfo = callBackInfo;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsDesc(String goodsDesc) {
		this.goodsDesc = goodsDesc;
	}

	/**
	 * Alias for setGoodsDesc, so both spellings fill the same goodsDesc field.
	 */
	public void setGoodsDes(String goodsDes) {
		setGoodsDesc(goodsDes);
	}

}
