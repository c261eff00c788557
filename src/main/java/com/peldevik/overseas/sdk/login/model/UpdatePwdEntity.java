/*
 * Builds a JSON payload of account, old password, new password, verify code and type under keys a
 * to e, writing every key. The three-argument constructor leaves verifyCode "" and type 1; the
 * five-argument one sets both, with TYPE_2 as the other named type. parseJson reads nothing.
 */
package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdEntity implements JsonPayload {
    public static final int TYPE_2 = 2;
    public static final String SHORT_NAME = "UpdatePwd";
    private final String keyAccount = "a";
    private final String keyOldPassword = "b";
    private final String keyNewPassword = "c";
    public final String keyVerifyCode = "d";
    public final String keyType = "e";
    private String account = "";
    private String oldPassword = "";
    private String newPassword = "";
    private String verifyCode = "";
    private int type = 1;

    /**
     * With this constructor the payload is {"a":account,"b":old,"c":new,"d":"","e":1}.
     */
    public UpdatePwdEntity(String account, String password, String newPassword) {
        this.account = account;
        this.oldPassword = password;
        this.newPassword = newPassword;
    }

    public UpdatePwdEntity(String account, String password, String newPassword, String verifyCode, int type) {
        this.account = account;
        this.oldPassword = password;
        this.newPassword = newPassword;
        this.verifyCode = verifyCode;
        this.type = type;
    }

    public void parseJson(JSONObject json) {
    }

    public JSONObject buildJson() {
        JSONObject result;
        try {
            result = new JSONObject();
            // No filtering: empty strings go out as "", and a null value makes org.json drop that
            // key.
            result.put("a", this.account);
            result.put("b", this.oldPassword);
            result.put("c", this.newPassword);
            result.put("d", this.verifyCode);
            result.put("e", this.type);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getShortName() {
        return "UpdatePwd";
    }
}
