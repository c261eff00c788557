/*
 * Copies the customer service URL (key "a") and the share URL (key "b") into static AppSignature
 * fields.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.JsonPayload;

/**
 * App用的初始化参数
 * 
 */
public class GamInitParameter implements JsonPayload {

	private final String shortName = "GamInitParameter";

	public GamInitParameter() {
		super();
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return shortName;
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		// Both keys are read from the passed object itself, not from a child under getShortName();
		// a missing key resets the field to an empty string.
		AppSignature.customerServiceUrl = json.optString("a",  "");
		AppSignature.shareUrl = json.optString("b",  "");
	}

}
