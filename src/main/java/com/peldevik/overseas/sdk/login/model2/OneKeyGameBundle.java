/*
 * One-key login result: after the BaseResult fields, the same top-level object goes in turn to
 * OneKeyGameResp, UserLoginConfig and SessionCache, each reading its own part.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.info.UserLoginConfig;

/**
 * 一键登录的返回，和用户登录返回很像
 * 
 */
public class OneKeyGameBundle extends BaseResult {
	
	public SessionCache commonData = new SessionCache();
	
	public OneKeyGameResp oneKeyGame = new OneKeyGameResp();
	
	/**
	 * The field objects start non-null, so callers can read them even when a section is missing.
	 */
	public UserLoginConfig extra = new UserLoginConfig();

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.parseJson(json);
		
		oneKeyGame.parseJson(json);
		
		extra.parseJson(json);
		commonData.parseJson(json);
	}
}
