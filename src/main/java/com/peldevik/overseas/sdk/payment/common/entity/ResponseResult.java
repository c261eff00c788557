/*
 * Parses a generic result reply into a code, a message and a data string, which are read back
 * through getters.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class ResponseResult implements JsonPayload {

	public static final String KEY_RESULT_CODE = "a";
	public static final String KEY_RESULT_MSG = "b";
	public static final String KEY_RESULT_DATA = "c";

	private String resultCode;
	private String resultMsg;
	private String resultData;

	public ResponseResult() {
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	public String getResultData() {
		return resultData;
	}

	@Override
	public String getShortName() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		if(jsonObject == null){
			return;
		}
		
		try {
			// A missing or null code becomes "", while a missing message or data becomes null.
			// Callers can therefore compare the code without a null check but must check the other
			// two. A JSONException leaves the later fields unparsed.
			resultCode = jsonObject.isNull(KEY_RESULT_CODE) ? "" : jsonObject
					.getString(KEY_RESULT_CODE);
			resultMsg = jsonObject.isNull(KEY_RESULT_MSG) ? null : jsonObject
					.getString(KEY_RESULT_MSG);
			resultData = jsonObject.isNull(KEY_RESULT_DATA) ? null
					: jsonObject.getString(KEY_RESULT_DATA);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
