/*
 * Holds the message and code of an in-game charge reply, read from the object nested under
 * SHORT_NAME inside that reply.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class MyCardChargeResult implements JsonPayload {
	
	public static final String SHORT_NAME = "MyCardIngameChargeResp";
	
	private final String KEY_MESSAGE = "a";
	private final String KEY_CODE = "b";
	
	public String message = "";
	/**
	 * Stays Integer.MIN_VALUE when no code has been parsed, so callers can tell that case apart
	 * from any value the server sent.
	 */
	public int code = Integer.MIN_VALUE;
		
	public MyCardChargeResult(){
		
	}
	
	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return SHORT_NAME;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		if(jsonObject == null){
			return;
		}
		
		// The nested value is cast straight to JSONObject, so it must be either an object or
		// absent. When it is absent, message and code keep their current values.
		JSONObject jsonData = (JSONObject)jsonObject.opt(getShortName());
		if (jsonData != null) {
			message = jsonData.optString(KEY_MESSAGE, "");  
			code = jsonData.optInt(KEY_CODE, Integer.MIN_VALUE);  
		}
	}

}
