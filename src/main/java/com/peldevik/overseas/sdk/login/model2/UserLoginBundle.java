/*
 * Login result: the BaseResult fields are parsed first, then the same top-level object goes to
 * UserLoginResp, SessionCache and UserLoginConfig, each reading its own part.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.info.UserLoginConfig;

/**
 * 用户登录的返回Bundle
 * 
 */
public class UserLoginBundle extends BaseResult {
	
	public SessionCache commonData = new SessionCache();
	
	public UserLoginResp loginResp = new UserLoginResp();
	
	/**
	 * The field objects start non-null, so callers can read them even when a section is missing.
	 */
	public UserLoginConfig flags = new UserLoginConfig();

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.parseJson(json);
		
		loginResp.parseJson(json);
		commonData.parseJson(json);
		flags.parseJson(json);
	}
}
