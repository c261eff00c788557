/*
 * Registration result: the BaseResult fields come first, then the same top-level object goes to
 * UserRegResp, UserLoginConfig and SessionCache, each reading its own part.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.info.UserLoginConfig;

/**
 * 用户注册的返回Bundle
 * 
 */
public class UserRegBundle extends BaseResult {
	
	public SessionCache commonData = new SessionCache();
	
	// 返回的用户注册信息包裹
	public UserRegResp regResp = new UserRegResp();
	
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
		
		regResp.parseJson(json);
		flags.parseJson(json);
		commonData.parseJson(json);
	}
	
}
