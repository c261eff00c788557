/*
 * Parses the login reply nested under "UserLoginResp": SMS price support text, a timestamp, a
 * sign, a first-third-login marker and a nested flags object handed to LoginFlagsResp.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;
import com.peldevik.overseas.sdk.common.util.Logger;

/**
 * 用户登录的返回
 * 
 */
public class UserLoginResp implements JsonPayload {
	private final String SHORT_NAME = "UserLoginResp";
	
	private final String keySupportSmsPrices = "a";
	private final String keyTimestamp = "b";
	private final String keySign = "c";
	private final String keyFirstThirdLogin = "d";
	private final String keyFlags = "g";
	
	public String supportSmsPrices = "";
	public long timestamp = 0;
	public String sign = "";
	/**
	 * parseJson uses this same value as the optInt fallback, so a missing or non-numeric "d"
	 * yields it, while 0 stays a real server value.
	 */
	public int firstThirdLogin = Integer.MIN_VALUE; // NOT_EXIST
	public LoginFlagsResp flags = new LoginFlagsResp();
	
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
		// Without the child object every field, flags included, keeps its previous value.
		JSONObject ssObj = (JSONObject) json.opt(getShortName());
		if (ssObj == null) {
			return;
		}
		
		// a, b, c
		supportSmsPrices = ssObj.optString(keySupportSmsPrices,  "");
		timestamp = ssObj.optLong(keyTimestamp,   0);
		sign = ssObj.optString(keySign,  "");

		// d
		firstThirdLogin = ssObj.optInt(keyFirstThirdLogin, Integer.MIN_VALUE);
		
		// g
		flags.parseJson(ssObj.optJSONObject(keyFlags));
		// The log carries the timestamp, the sign and the marker, which reads -2147483648 when "d"
		// was missing.
		Logger.logMessage("UserLoginRespResult"
				+ " - "
				+ ",supportSmsPrices=" + supportSmsPrices
				+ ",timestamp=" + timestamp
				+ ",sign=" + sign
				+ ",firstThirdLogin=" + firstThirdLogin
				);
	}
}
