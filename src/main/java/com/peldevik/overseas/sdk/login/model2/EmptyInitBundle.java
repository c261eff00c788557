/*
 * Result with no payload of its own: parsing only runs the BaseResult step, and a null object is
 * skipped.
 */
package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.BaseResult;

public class EmptyInitBundle extends BaseResult {

	public EmptyInitBundle() {
		super();
	}

	@Override
	public void parseJson(JSONObject json) {
		if (json == null) {
			return;
		}
		super.parseJson(json);
	}
}
