/*
 * Builds a JSON payload of two optional strings, status and type, under keys a and b, the letters
 * held in its key fields; parseJson reads nothing.
 */
package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class AdSplashPicEntity implements JsonPayload {
    public static final String SHORT_NAME = "AdSplashPic";
    private final String keyStatus = "a";
    private final String keyType = "b";
    private String status = "";
    private String type = "";

    public AdSplashPicEntity(String status, String type) {
        this.status = status;
        this.type = type;
    }

    public void parseJson(JSONObject json) {
    }

    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // Null or empty values are left out: status "1" with type "" builds {"a":"1"}, and
            // with both empty the result is {}.
            if(this.status != null && !"".equals(this.status)) {
                json.put("a", this.status);
            }

            if(this.type != null && !"".equals(this.type)) {
                json.put("b", this.type);
            }

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the same text as SHORT_NAME.
     */
    public String getShortName() {
        return "AdSplashPic";
    }
}
