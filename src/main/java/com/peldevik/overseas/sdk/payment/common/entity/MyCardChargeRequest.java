/*
 * Builds the body of an in-game charge request from four strings fixed at construction, under the
 * name MyCardIngameCharge. buildJson writes only the fields that are neither null nor empty, so a
 * key appears only when it has a value.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class MyCardChargeRequest implements JsonPayload {

	public static final String SHORT_NAME = "MyCardIngameCharge";

	private final String KEY_SERVER_ID = "a";
	private final String KEY_ROLE_ID = "b";
	private final String KEY_FEE_POINT_ID = "c";
	private final String KEY_EXTRA_INFO = "d";

	private String serverId = "";	
	private String roleId = "";
	private String feePointId = "";
	private String extraInfo = "";

	public MyCardChargeRequest(String serverId, String roleId, String feePointId, String extraInfo){
		this.serverId = serverId;
		this.roleId = roleId;
		this.feePointId = feePointId;
		this.extraInfo = extraInfo;
	}

	@Override
	public JSONObject buildJson() {

		try {

			JSONObject jsonObject = new JSONObject();
			// Example: new MyCardChargeRequest("s1", "", null, "x") yields {"a":"s1","d":"x"},
			// with "b" and "c" absent.
			if(serverId!=null && !"".equals(serverId))
				jsonObject.put(KEY_SERVER_ID, serverId);
			if(roleId!=null && !"".equals(roleId))
				jsonObject.put(KEY_ROLE_ID, roleId);
			if(feePointId!=null && !"".equals(feePointId))
				jsonObject.put(KEY_FEE_POINT_ID, feePointId);
			if(extraInfo!=null && !"".equals(extraInfo))
				jsonObject.put(KEY_EXTRA_INFO, extraInfo);

			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public String getShortName() {
		return SHORT_NAME;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {

	}


}
