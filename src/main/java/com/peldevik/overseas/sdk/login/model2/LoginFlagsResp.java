/*
 * Holds two integer flags read from keys "a" and "b" of the object it is given, each defaulting to
 * 0.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class LoginFlagsResp implements JsonPayload {
	private final String SHORT_NAME = "f";
	
	private final String keyA = "a";
	private final String keyB = "b";
	
	public int flagA = 0;
	public int flagB = 0;
	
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
		// The flags are read from the argument directly, so the caller passes the nested object,
		// as UserLoginResp does with its "g" child; a null argument leaves both flags unchanged.
		flagA = json.optInt(keyA,  0);
		flagB = json.optInt(keyB,  0);
	}
}
