/*
 * Builds the "DevRun" object, which carries a fresh run identifier and SdkPrefs.extFlag; parsing
 * does nothing.
 */
package com.peldevik.overseas.sdk.common.info;

import com.peldevik.overseas.sdk.common.config.ServerUrls;
import com.peldevik.overseas.sdk.common.util.UuidUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运行因子
 * 
 *
 */
public class RuntimeInfo implements JsonPayload {

	public static final String SHORT_NAME = "DevRun";
	
	private String runtimeKey= "a";
	private String extraKey= "b";

	@Override
	public JSONObject buildJson() {
		JSONObject json = new JSONObject();
		try {
			 // Each buildJson call generates a new UUID and stores it in the global
			 // ServerUrls.zoneParam. That global therefore changes with every build and holds the
			 // value that was last sent.
			 ServerUrls.zoneParam = UuidUtil.randomUuid();
			json.put(runtimeKey,ServerUrls.zoneParam);
			json.put(extraKey,SdkPrefs.extFlag);
		} catch (JSONException ex) {
			ex.printStackTrace();
			json = null;
		}

		return json;
	}

	@Override
	public void parseJson(JSONObject json) {

	}

	@Override
	public String getShortName() {
		return SHORT_NAME;
	}

}
