/*
 * Parses the registration reply nested under "UserRegResp": an account ID, a timestamp and a sign
 * string; buildJson returns null, so only parsing is supported.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

/**
 * 用户注册的返回
 * 
 */
public class UserRegResp implements JsonPayload {
	private final String SHORT_NAME = "UserRegResp";
	
	private final String keyAccountId = "a";
	private final String keyTimestamp = "b";
	private final String keySign = "c";
	
	public String accountId = "";
	public long timestamp = 0;
	public String sign = "";

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return SHORT_NAME;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		// When the child is absent, all three fields keep their previous values.
		JSONObject ssObj = (JSONObject) json.opt(getShortName());
		if (ssObj == null) {
			return;
		}
		
		// a, b, c
		accountId = ssObj.optString(keyAccountId,  "");
		// optLong yields 0 for a missing or non-numeric "b", so a timestamp of 0 also marks an
		// absent value.
		timestamp = ssObj.optLong(keyTimestamp,   0);
		sign = ssObj.optString(keySign,  "");
	}
}
