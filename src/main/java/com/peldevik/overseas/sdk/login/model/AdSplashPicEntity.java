package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request payload; only buildJson writes anything, and parseJson ignores its input.
 */
public class AdSplashPicEntity implements JsonPayload {
    public static final String SHORT_NAME = "AdSplashPic";
    private final String keyPicUrl = "a";
    private final String keyJumpUrl = "b";
    private String picUrl = "";
    private String jumpUrl = "";

    public AdSplashPicEntity(String picUrl, String jumpUrl) {
        this.picUrl = picUrl;
        this.jumpUrl = jumpUrl;
    }

    public void parseJson(JSONObject json) {
    }

    public JSONObject buildJson() {
        try {
            JSONObject json = new JSONObject();
            // Keys "a" and "b" are written only for non-empty values, so an empty object is
            // possible.
            if(this.picUrl != null && !"".equals(this.picUrl)) {
                json.put("a", this.picUrl);
            }

            if(this.jumpUrl != null && !"".equals(this.jumpUrl)) {
                json.put("b", this.jumpUrl);
            }

            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            // Null on JSONException; callers must handle a missing payload.
            return null;
        }
    }

    public String getShortName() {
        return "AdSplashPic";
    }
}
