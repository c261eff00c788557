/*
 * Generated-account result: the BaseResult fields are parsed first, then the same top-level object
 * goes to GenerateAccountResp, which finds its own nested section.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.BaseResult;

public class GenerateAccountBundle extends BaseResult {

	public GenerateAccountResp response = new GenerateAccountResp();

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.parseJson(json);
		response.parseJson(json);
	}
}
