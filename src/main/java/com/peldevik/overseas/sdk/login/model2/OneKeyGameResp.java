/*
 * Parses one-key login credentials from the child object "OneKeyGameResp": account, password, SMS
 * price support text, a timestamp and a sign string.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;
import com.peldevik.overseas.sdk.common.util.Logger;

/**
 * 一键登录的返回，和用户登录返回很像
 * 
 */
public class OneKeyGameResp implements JsonPayload {
	private static final String SHORT_NAME = "OneKeyGameResp";
	
	private final String keyAccount = "a";
	private final String keyPassword = "b";
	private final String keySupportSmsPrices = "c";
	private final String keyTimestamp = "d";
	private final String keySign = "e";
	
	public String account = "";
	public String password = "";
	public String supportSmsPrices = "";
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
		// When the child is absent, every field keeps its previous value.
		JSONObject ssObj = (JSONObject) json.opt(getShortName());
		if (ssObj == null) {
			return;
		}
		
		// b, a, c
		password = ssObj.optString(keyPassword,  "");
		account = ssObj.optString(keyAccount,  "");
		supportSmsPrices = ssObj.optString(keySupportSmsPrices,  "");

		// d, e
		timestamp = ssObj.optLong(keyTimestamp,   0);
		sign = ssObj.optString(keySign,  "");
		// Only the timestamp and the sign go into the log message; account and password stay out
		// of it.
		Logger.logMessage("OneKeyGameRespResult"
				+ " - "
				+ ",timestamp=" + timestamp
				+ ",sign=" + sign
				);
	}
}
