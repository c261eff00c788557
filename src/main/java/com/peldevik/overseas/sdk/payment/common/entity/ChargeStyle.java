/*
 * Packs a server id, a role id and a fee point id into a JSON object through buildJson, under the
 * public keys "a", "b" and "c". The values are set through setters, and the class is Serializable
 * so an instance can be stored or passed whole.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class ChargeStyle implements JsonPayload , Serializable{

	public static final String _serverId = "a";
	public static final String _roleId = "b";
	public static final String _feePointId = "c";

	private String serverId;
	private String roleId;
	private String feePointId;

	public ChargeStyle(){
	}


	@Override
	public JSONObject buildJson() {

		try {
			JSONObject jsonObject = new JSONObject();

			// JSONObject.put drops a key whose value is null, so any of the three fields still
			// unset is omitted from the result instead of being written as null.
			jsonObject.put(_serverId, serverId);
			jsonObject.put(_roleId, roleId);
			jsonObject.put(_feePointId, feePointId);

			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public String getShortName() {
		return "ChargeStyle";
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
	}

	public void setFeePointId(String feePointId) {
		this.feePointId = feePointId;
	}
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}


	@Override
	public String toString() {
		return "ChargeStyle [serverId=" + serverId + ", roleId=" + roleId
				+ ", feePointId=" + feePointId + "]";
	}

}
