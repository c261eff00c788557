/*
 * Builds a four-field JSON payload of uid, username, mobile and bind type under keys a to d,
 * sharing the BindInfo short name with BindInfoEntity but without its filtering; parseJson reads
 * nothing.
 */
package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInfoLiteEntity implements JsonPayload {
    public static final String SHORT_NAME = "BindInfo";
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public final String keyUid = "a";
    public final String keyUsername = "b";
    public final String keyMobile = "c";
    public final String keyBindType = "d";
    public String uid = "";
    public String username = "";
    public String mobile = "";
    /**
     * Unlike BindInfoEntity there is no unset marker: 0 is the default and is written like any
     * other value.
     */
    public int bindType = 0;

    public BindInfoLiteEntity(String uid, String username, String mobile, int bindType) {
        this.uid = uid;
        this.username = username;
        this.mobile = mobile;
        this.bindType = bindType;
    }

    public void parseJson(JSONObject json) {
    }

    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // Nothing is filtered: empty strings are written as "", and org.json drops a key whose
            // value is null, so a null uid leaves out a.
            json.put("a", this.uid);
            json.put("b", this.username);
            json.put("c", this.mobile);
            json.put("d", this.bindType);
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
