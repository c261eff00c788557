/*
 * Builds a JSON payload of username, password and login type under keys a to c, with optional
 * extra info under e. Null or empty strings and the Integer.MIN_VALUE login type are left out.
 * buildJson returns null on a JSONException and also when extra info is present with a login type
 * other than AppSignature.LOG_LEVEL_DEBUG, so callers must handle null.
 */
package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginEntity implements JsonPayload {
    public static final String SHORT_NAME = "UserLogin";
    private final String keyUsername = "a";
    private final String keyPassword = "b";
    private final String keyLoginType = "c";
    private final String keyExtra = "e";
    private String username = "";
    private String password = "";
    /**
     * Integer.MIN_VALUE marks an unset type; both constructors overwrite it, so c is dropped only
     * when a caller passes that value.
     */
    private int loginType = Integer.MIN_VALUE;
    private String extraInfo = "";

    public UserLoginEntity(String username, String password, int loginType) {
        this.username = username;
        this.password = password;
        this.loginType = loginType;
    }

    /**
     * The extra info reaches the JSON only for the login type checked in buildJson; any other type
     * makes buildJson return null.
     */
    public UserLoginEntity(String username, String password, String extraInfo, int loginType) {
        this.username = username;
        this.password = password;
        this.loginType = loginType;
        this.extraInfo = extraInfo;
    }

    public void parseJson(JSONObject json) {
    }

    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            if(this.username != null && !"".equals(this.username)) {
                json.put("a", this.username);
            }

            if(this.password != null && !"".equals(this.password)) {
                json.put("b", this.password);
            }

            if(this.loginType != Integer.MIN_VALUE) {
                json.put("c", this.loginType);
            }

            // Extra info is only accepted for one login type; otherwise no payload is built
            if(this.extraInfo != null && !this.extraInfo.trim().equals("")) {
                // trim() makes whitespace-only extra info count as absent, so it is neither sent
                // nor the cause of a null return.
                if(AppSignature.LOG_LEVEL_DEBUG != this.loginType) {
                    return null;
                }

                json.put("e", this.extraInfo);
            }

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getShortName() {
        return "UserLogin";
    }
}
