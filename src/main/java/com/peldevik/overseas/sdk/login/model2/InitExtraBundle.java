/*
 * Init result parsed in two steps, first the BaseResult fields, then the SessionCache in
 * commonData, both from the same top-level object.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.info.SessionCache;

public class InitExtraBundle extends BaseResult {
	
	public SessionCache commonData = new SessionCache();
	
	public InitExtraBundle() {
		super();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.parseJson(json);
		commonData.parseJson(json);
	}
}
