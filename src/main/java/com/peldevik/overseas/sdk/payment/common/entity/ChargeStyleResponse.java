/*
 * Parses the reply to a charge-style query into help text, the charge list kept as a raw string,
 * and an availability flag, all exposed through getters.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class ChargeStyleResponse implements JsonPayload {

	private static final String KEY_HELP_INFO = "a";
	private static final String KEY_CHARGE_LISTS = "b";
	private static final String KEY_AVAILABLE = "e";

	private String helpInfo;
	private String chargeLists;
	/**
	 * Stays true until parseJson derives the flag from key "e".
	 */
	private boolean available = true;
	
	public ChargeStyleResponse() {
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public String getChargeLists() {
		return chargeLists;
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}
	
	public boolean getAvailable(){
		return available;
	}

	@Override
	public String getShortName() {
		return "ChargeStyleResp";
	}


	@Override
	public void parseJson(JSONObject jsonObject) {
		if (jsonObject == null){
			return;
		}
		try {
			helpInfo = jsonObject.isNull(KEY_HELP_INFO) ? "" : jsonObject.getString(KEY_HELP_INFO);
			// Kept as an unparsed string, and set to null when absent, unlike helpInfo, which
			// becomes "".
			chargeLists = jsonObject.isNull(KEY_CHARGE_LISTS) ? null : jsonObject.getString(KEY_CHARGE_LISTS);
			// The flag is the inverse of the number: a missing key or 0 means available, and any
			// other value means not available. Example: {"e":1} makes getAvailable() return false,
			// while {} makes it return true.
			int iAvailableValue = jsonObject.optInt(KEY_AVAILABLE, 0);
			if(iAvailableValue == 0){
				available = true;
			}else{
				available = false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "ChargeStyleRespResult [helpInfo=" + helpInfo
				+ ", chargeLists=" + chargeLists + "]";
	}
}
