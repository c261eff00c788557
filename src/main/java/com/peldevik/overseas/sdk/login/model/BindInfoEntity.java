/*
 * Builds a JSON payload of uid, username, mobile, bind type and extra text under keys a to e, the
 * letters in its key fields. Null or empty strings and the Integer.MIN_VALUE bind type are left
 * out, so only set fields reach the JSON. parseJson reads nothing, and a JSONException yields
 * null.
 */
package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInfoEntity implements JsonPayload {
    public static final String SHORT_NAME = "BindInfo";
    /**
     * Values a caller may pass as bindType; buildJson writes whatever number it is given.
     */
    public static final int TYPE_BIND_PHONE = 1;
    public static final int TYPE_UNBIND_PHONE = 2;
    public static final int TYPE_BIND_EMAIL = 3;
    public static final int TYPE_FIND_PASSWORD = 5;
    public static final int CODE_ALREADY_BOUND = 435;
    private final String keyUid = "a";
    private final String keyUsername = "b";
    private final String keyMobile = "c";
    private final String keyBindType = "d";
    private final String keyExtra = "e";
    public String uid = "";
    public String username = "";
    public String mobile = "";
    public String extra = "";
    /**
     * Integer.MIN_VALUE marks the type as unset; the constructor always overwrites it, so the d
     * key is omitted only when a caller passes that value.
     */
    public int bindType = Integer.MIN_VALUE;

    public BindInfoEntity(String uid, String username, String mobile, int bindType, String extra) {
        this.uid = uid;
        this.username = username;
        this.mobile = mobile;
        this.bindType = bindType;
        this.extra = extra;
    }

    public void parseJson(JSONObject json) {
    }

    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // Example: uid "42", username "", mobile null, bindType 3 and extra "" build
            // {"a":"42","d":3}.
            if(this.uid != null && !"".equals(this.uid)) {
                json.put("a", this.uid);
            }

            if(this.username != null && !"".equals(this.username)) {
                json.put("b", this.username);
            }

            if(this.mobile != null && !"".equals(this.mobile)) {
                json.put("c", this.mobile);
            }

            if(this.bindType != Integer.MIN_VALUE) {
                json.put("d", this.bindType);
            }

            if(this.extra != null && !"".equals(this.extra)) {
                json.put("e", this.extra);
            }

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getShortName() {
        return "BindInfo";
    }
}
