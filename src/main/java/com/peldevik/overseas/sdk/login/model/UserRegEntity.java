/*
 * Builds a JSON payload of username, password and email under keys a, b and c, writing each only
 * when it is non-null and non-empty; parseJson reads nothing, and a JSONException yields null.
 */
package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegEntity implements JsonPayload {
    public static final String SHORT_NAME = "UserReg";
    private final String keyUsername = "a";
    private final String keyPassword = "b";
    private final String keyEmail = "c";
    private String username = "";
    private String password = "";
    private String email = "";

    public UserRegEntity(String username, String password, String email) {
        this.username = username;
        this.password = password;
        this.email = email;
    }

    public void parseJson(JSONObject json) {
    }

    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // Example: username "u1", password "p" and email "" build {"a":"u1","b":"p"}, so an
            // empty email sends no c key.
            if(this.username != null && !"".equals(this.username)) {
                json.put("a", this.username);
            }

            if(this.password != null && !"".equals(this.password)) {
                json.put("b", this.password);
            }

            if(this.email != null && !"".equals(this.email)) {
                json.put("c", this.email);
            }

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getShortName() {
        return "UserReg";
    }
}
