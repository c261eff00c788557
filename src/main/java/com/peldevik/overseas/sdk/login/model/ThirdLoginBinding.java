/*
 * Holds a bound account's name, password and token. They are set either by the three-argument
 * constructor or by parseJson, which reads the keys "a", "b" and "c". getName and getAccount
 * return the same field.
 */
package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONObject;

/**
 * Parse-only; getters return null until parseJson or the three-argument constructor sets them.
 */
public class ThirdLoginBinding implements JsonPayload {
	private String account = null;
	private String password = null;
	private String token = null;

	public ThirdLoginBinding(String account, String password, String token) {
		this.account = account;
		this.password = password;
		this.token = token;
	}

	public ThirdLoginBinding() {
	}

	/** The id the game gets for a bound account: its account name. */
	public String getName() {
		// loginWithAccount in LoginRequestManager compares the requested name against this value
		// with equals.
		return this.account;
	}

	public String getAccount() {
		return this.account;
	}

	public String getPassword() {
		return this.password;
	}

	public JSONObject buildJson () {
		return null;
	}

	public void parseJson(JSONObject rawJson) {
		// Null input leaves the fields as they were; absent keys become "".
		if(rawJson != null) {
			try {
				this.account = rawJson.optString("a", "");
				this.password = rawJson.optString("b", "");
				this.token = rawJson.optString("c", "");
			} catch (Exception e) {
				return;
			}

		}
	}

	public String getToken() {
		return this.token;
	}

	public String getShortName() {
		return "UserAccountInfo";
	}
}
