/*
 * Builds a JSON payload pairing an account with a code and an int type under keys a, b and c, the
 * same letters published as KEY_ACCOUNT, KEY_CODE and KEY_TYPE; parseJson reads nothing.
 */
package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeEntity implements JsonPayload {
    public static final String SHORT_NAME = "VerifyCode";
    public static final String KEY_ACCOUNT = "a";
    public static final String KEY_CODE = "b";
    public static final String KEY_TYPE = "c";
    private String account = "";
    private String code = "";
    /**
     * The default of 1 is always replaced, since the only constructor sets the type.
     */
    private int type = 1;

    public VerifyCodeEntity(String account, String code, int type) {
        this.account = account;
        this.code = code;
        this.type = type;
    }

    public void parseJson(JSONObject json) {
    }

    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // All three keys are written: empty strings go out as "", and a null account or code
            // makes org.json drop that key.
            json.put("a", this.account);
            json.put("b", this.code);
            json.put("c", this.type);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getShortName() {
        return "VerifyCode";
    }
}
