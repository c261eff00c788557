/*
 * Reads a client ID and secret from the object nested under key "ar" and copies them into the
 * static twitter fields of AppSignature; buildJson returns null, so the type is parse-only.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class ChannelCredentialsResp implements JsonPayload { 

	private final String shortName = "ar";
    private final String clientIdKey = "a";
	private final String clientSecretKey = "b";

	private String clientId = "";
	private String clientSecret = "";

	public ChannelCredentialsResp() {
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
		final JSONObject ssObj = (JSONObject) json.opt(getShortName());
		if (ssObj == null) {
			return;
		}
		clientId = ssObj.optString(clientIdKey,  "");
		clientSecret = ssObj.optString(clientSecretKey,  "");
		// The pair is published only for a non-empty ID; when the ID is set but "b" is missing,
		// the secret is still overwritten with an empty string.
		if (clientId != null && !"".equals(clientId)) {
			AppSignature.twitterClientId = clientId;
			AppSignature.twitterClientSecret = clientSecret;
		}

	}
}
