/*
 * Holds an order number and a trade number, either set directly or parsed from keys "b" and "c" of
 * a JSON object.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class TradeNoInfo implements JsonPayload {

	private static final String KEY_ORDER_NO = "b";	
	private static final String KEY_TRADE_NO = "c";
	
	/**
	 * Both fields start as "", and parseJson also stores "" for missing keys, so they stay
	 * non-null unless a setter passes null.
	 */
	private String orderNo = "";	
	private String tradeNo = "";

	
	public TradeNoInfo(){
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	
	public String getTradeNo() {
		return tradeNo;
	}

	public void setTradeNo(String tradeNo) {
		this.tradeNo = tradeNo;
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		if (jsonObject == null){
			return;
		}
		try {
			orderNo = jsonObject.isNull(KEY_ORDER_NO) ? "" : jsonObject.optString(KEY_ORDER_NO);
			tradeNo = jsonObject.isNull(KEY_TRADE_NO) ? "" : jsonObject.optString(KEY_TRADE_NO);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
