/*
 * Parses the account name from key "a" of the child object named "GenerateAccountResp"; buildJson
 * returns null, so only parsing is supported.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class GenerateAccountResp implements JsonPayload {
	private static final String SHORT_NAME = "GenerateAccountResp";
	
	public static final String ACCOUNT_KEY = "a";
	public String account = "";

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
		// When the child is absent, account keeps its previous value, which is "" on a fresh
		// instance.
		JSONObject ssObj = (JSONObject) json.opt(getShortName());
		if (ssObj == null) {
			return;
		}
		
		account = ssObj.optString(ACCOUNT_KEY, "");
	}
}
