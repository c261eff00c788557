/*
 * Reads the "UserLoginCommon" block of a server response into this object's login state, URL, flag
 * and interval fields. It also pushes the service mail settings and the login URL into SdkPrefs.
 * Each parse first blanks the four mail settings, so they keep a value only when the nested config
 * string parses and is valid. The service URL is written at the end of every call that gets past
 * the null check, even after a parse error.
 */
package com.peldevik.overseas.sdk.common.info;

import com.peldevik.overseas.sdk.common.util.StringUtil;
import com.peldevik.overseas.sdk.login.model.ExtraLoginInfo;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;

import org.json.JSONObject;

public class UserLoginConfig implements JsonPayload {
    private final String keyA = "a";
    private final String keyB = "b";
    private final String keyC = "c";

    private final String keyD = "d";

    private final String keyE = "e";

    private final String keyF = "f";

    private final String keyG = "g";

    private final String keyH = "h";

    private final String keyI = "i";
    private final String keyM = "m";
    private final String keyO = "o";
    private String agreementUrl = "";
    public String configJson = "";
    public int flag;
    public int interval;
    public String loginUrl = "";
    public int loginState = 0;
    private String privacyUrl = "";

    @Override
    public JSONObject buildJson() {

        return null;
    }

    @Override
    public String getShortName() {

        return "UserLoginCommon";
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        // Clearing before the null check means that even a null response wipes the mail settings
        // saved earlier.
        SdkPrefs.setServiceEmailAddress(LoginApiClient.appContext, "");
        SdkPrefs.setServiceEmailSubject(LoginApiClient.appContext, "");
        SdkPrefs.setServiceEmailContent(LoginApiClient.appContext, "");
        SdkPrefs.setServiceEmailTips(LoginApiClient.appContext, "");
        if (jsonObject == null) {
            return;
        }
        try {
            JSONObject commonJson = (JSONObject) jsonObject.opt(getShortName());
            if (commonJson != null) {
                this.loginState = commonJson.optInt("c", 0);
                // The "d", "g" and "i" values are read but discarded.
                commonJson.optString("d", "");
                this.loginUrl = commonJson.optString("b", "").trim();
                this.privacyUrl = commonJson.optString("e", "").trim();
                this.agreementUrl = commonJson.optString("f", "").trim();
                // Any URL that does not start with "http" after trimming becomes empty; for
                // example "//host/x" is dropped to "".
                if (!this.loginUrl.startsWith("http")) {
                    this.loginUrl = "";
                }
                if (!this.privacyUrl.startsWith("http")) {
                    this.privacyUrl = "";
                }
                if (!this.agreementUrl.startsWith("http")) {
                    this.agreementUrl = "";
                }
                this.flag = commonJson.optInt("h", 0);
                commonJson.optString("g", "");
                this.interval = commonJson.optInt("m", 0);
                commonJson.optString("i", "");
                this.configJson = commonJson.optString("o", "").trim();
                // "o" carries JSON nested as a string. If that text is malformed, JSONException is
                // caught below, which leaves the mail settings blank but keeps the fields already
                // set.
                if (!StringUtil.isEmpty(this.configJson)) {
                    ExtraLoginInfo extraLoginInfo = new ExtraLoginInfo();
                    extraLoginInfo.parseJson(new JSONObject(this.configJson));
                    if (extraLoginInfo.isValid()) {
                        SdkPrefs.setServiceEmailAddress(LoginApiClient.appContext, extraLoginInfo.emailAddress.trim());
                        SdkPrefs.setServiceEmailSubject(LoginApiClient.appContext, extraLoginInfo.emailSubject.trim());
                        SdkPrefs.setServiceEmailContent(LoginApiClient.appContext, extraLoginInfo.emailContent.trim());
                        SdkPrefs.setServiceEmailTips(LoginApiClient.appContext, extraLoginInfo.emailTips.trim());
                    }
                }
            }
        } catch (Exception e) {
        }
        // Runs even after an exception. It saves this instance's current loginUrl, which keeps its
        // earlier value when the block is missing.
        SdkPrefs.setServiceUrl(LoginApiClient.appContext, this.loginUrl);
    }
}
