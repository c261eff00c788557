/*
 * Builds a JSON payload from a login type, open id, access and refresh tokens, timestamp, platform
 * and nickname under keys a to g. Numbers are written only when positive and strings only when
 * non-null and non-empty, so zero, negative values and blank text leave their keys out. parseJson
 * reads nothing, and a JSONException yields null.
 */
package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginBindEntity implements JsonPayload {
    public static final String SHORT_NAME = "ThirdLoginBind";
    private int loginType;
    private String openId = "";
    private String accessToken = "";
    private String refreshToken = "";
    private long timestamp;
    private int platform;
    private String nickName = "";

    public ThirdLoginBindEntity(int loginType, long timestamp, int platform, String openId, String accessToken, String refreshToken, String nickName) {
        this.loginType = loginType;
        this.timestamp = timestamp;
        this.platform = platform;
        this.openId = openId;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.nickName = nickName;
    }

    public void parseJson(JSONObject json) {
    }

    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // Example: loginType 2, timestamp 0, platform 1, openId "x" and the other strings
            // empty build {"a":2,"b":"x","f":1}.
            if(this.loginType > 0) {
                json.put("a", this.loginType);
            }

            if(this.openId != null && !"".equals(this.openId)) {
                json.put("b", this.openId);
            }

            if(this.accessToken != null && !"".equals(this.accessToken)) {
                json.put("c", this.accessToken);
            }

            if(this.refreshToken != null && !"".equals(this.refreshToken)) {
                json.put("d", this.refreshToken);
            }

            if(this.timestamp > 0L) {
                // Written as a JSON number, so the full long range is kept.
                json.put("e", this.timestamp);
            }

            if(this.platform > 0) {
                json.put("f", this.platform);
            }

            if(this.nickName != null && !"".equals(this.nickName)) {
                json.put("g", this.nickName);
            }

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getShortName() {
        return "ThirdLoginBind";
    }
}
