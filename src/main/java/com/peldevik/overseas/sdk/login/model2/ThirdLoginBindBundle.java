/*
 * Third-party binding result: the BaseResult fields come first, then ThirdLoginBindResp and
 * SessionCache each read their own part of the same top-level object.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.info.SessionCache;

public class ThirdLoginBindBundle extends BaseResult {
	
	public SessionCache commonData = new SessionCache();

	public ThirdLoginBindResp bindResp = new ThirdLoginBindResp();

	public ThirdLoginBindBundle() {
		super();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.parseJson(json);
		bindResp.parseJson(json);
		commonData.parseJson(json);
	}
}
