/*
 * Parses a result code and message from the "Result" child of a server reply. It never builds
 * JSON, so buildJson returns null.
 */
package com.peldevik.overseas.sdk.common.info;

import org.json.JSONObject;

/**
 * 表示后台返回的错误码
 * 
 *
 */
public class BaseResult implements JsonPayload {

	private final String SHORT_NAME = "Result";
    private final String codeKey = "a";
    private final String messageKey = "b";
	
	/**
	 * Integer.MIN_VALUE stays when the reply has no "Result" object or no "a" key, which marks
	 * that no code was received.
	 */
	public int code = Integer.MIN_VALUE;
	public String message = "";

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public void parseJson(JSONObject parent) {
		if (parent == null) {
			return;
		}
		JSONObject json = (JSONObject) parent.opt(getShortName());
		if (json != null) {
			code = json.optInt(codeKey, Integer.MIN_VALUE);
			message = json.optString(messageKey, "");
		}
	}

	@Override
	public String getShortName() {
		return SHORT_NAME;
	}

}
