/*
 * Takes the Facebook app ID from field "a" of the object under key "k", stores it in the static
 * AppSignature.facebookAppId and logs it; buildJson returns null, so the type only parses.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.JsonPayload;
import com.peldevik.overseas.sdk.common.util.Logger;

public class FacebookAppIdConfig implements JsonPayload { 

	private final String shortName = "k";
    private final String valueKey = "a";

	private String appId = "";
	
	public FacebookAppIdConfig() {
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
		// Nothing changes when the input or the "k" entry is absent; the entry must be a JSON
		// object, since any other value type fails this cast.
		JSONObject ssObj = (JSONObject) json.opt(getShortName());
		if (ssObj == null) {
		    return;
		}
		// The null fallback marks a missing value; only a non-empty ID overwrites
		// AppSignature.facebookAppId, so an earlier value survives otherwise.
		appId = ssObj.optString(valueKey,  null);
		if (appId != null && !"".equals(appId)) {
		    AppSignature.facebookAppId = appId;
			Logger.logMessage("Get Facebook APPID - " + AppSignature.facebookAppId + " from server");
		}
	}
}
