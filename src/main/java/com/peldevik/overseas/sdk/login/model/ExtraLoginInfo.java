/*
 * Holds four email strings read from a JSON object under keys a to d; isValid reports whether a
 * parse has completed. Only the reading side is filled in: buildJson and getShortName return null.
 */
package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONObject;

public class ExtraLoginInfo implements JsonPayload {
    private final String keyEmailAddress = "a";
    private final String keyEmailSubject = "b";
    private final String keyEmailContent = "c";
    private final String keyEmailTips = "d";
    public String emailAddress = "";
    public String emailSubject = "";
    public String emailContent = "";
    public String emailTips = "";
    private boolean parsed = false;

    public ExtraLoginInfo() {
    }

    public boolean isValid() {
        return this.parsed;
    }

    public void parseJson(JSONObject wrapper) {
        // A null wrapper leaves parsed false and the fields at their previous values.
        if(wrapper != null) {
            try {
                // optString returns "" for a missing key, so even an empty {} wrapper parses and
                // sets parsed to true.
                this.emailAddress = wrapper.optString("a", "");
                this.emailSubject = wrapper.optString("b", "");
                this.emailContent = wrapper.optString("c", "");
                this.emailTips = wrapper.optString("d", "");
            } catch (Exception e) {
                return;
            }

            this.parsed = true;
        }
    }

    public JSONObject buildJson() {
        return null;
    }

    public String getShortName() {
        return null;
    }
}
