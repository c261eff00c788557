/*
 * Reads the shared result code and the login payload from one reply object; a null reply leaves
 * both at their defaults.
 */
package com.peldevik.overseas.sdk.common.info;

import org.json.JSONObject;

/**
 * 描述：登录返回信息
 *
 */
public class LoginResultInfo extends BaseResult {

	public LoginResponse loginResponse = new LoginResponse();

	@Override
	public void parseJson(JSONObject json) {
		if (json == null)
			return;

		super.parseJson(json);
		loginResponse.parseJson(json);
	}

}
