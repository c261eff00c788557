/*
 * Parses a bind ID and a list of third-party bindings from the child object "ThirdLoginBindResp";
 * key "a" carries the bindings as a JSON string that JsonParser turns into ThirdLoginBinding
 * objects.
 */
package com.peldevik.overseas.sdk.login.model2;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;
import com.peldevik.overseas.sdk.common.util.JsonParser;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.login.model.ThirdLoginBinding;

public class ThirdLoginBindResp implements JsonPayload {

	private String bindId = null;

	private List<ThirdLoginBinding> bindings = null;

	public ThirdLoginBindResp() {
		super();
	}
	
	public List<ThirdLoginBinding> getBindings() {
		return bindings;
	}

	public String getBindId() {
		return bindId;
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	@Override
	public String getShortName() {
		return "ThirdLoginBindResp";
	}

	@Override
	public void parseJson(JSONObject json) {
		if(json == null){
			return;
		}
		JSONObject ssObj = (JSONObject) json.opt(getShortName());
		if (ssObj == null) {
			return;
		}
		// Any exception in this block is dropped, so bindId may already be set while bindings
		// stays unchanged.
		try{
			bindId = ssObj.optString("b", "");
			String bindInfo = ssObj.optString("a", null);
			Logger.logMessage("bindInfo:"+ssObj);
			ThirdLoginBinding[] parsed = JsonParser.parseObjectArray(ThirdLoginBinding.class, bindInfo);
			// bindings is replaced only by a non-empty result; a null or empty array keeps the
			// earlier list, which stays null until a parse succeeds.
			if (parsed!=null && parsed.length>0)
			{
				bindings = null;
				// Arrays.asList returns a fixed-size list backed by the array, so entries cannot
				// be added or removed.
				bindings = Arrays.asList(parsed);
			}
		}catch (Exception e) {
			// ignore it
		}
	}
}
