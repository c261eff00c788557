/*
 * Reads a VK app id from the object stored under key "l" (field "a") and, when it is non-empty,
 * copies it into the shared AppSignature.vkAppId and logs it. buildJson returns null.
 */
package com.peldevik.overseas.sdk.login.config;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.JsonPayload;
import com.peldevik.overseas.sdk.common.util.Logger;

import org.json.JSONObject;

public class VkAppIdConfig implements JsonPayload {
    private final String shortNameKey = "l";
    private final String appIdKey = "a";

    public String vkAppId;

    public VkAppIdConfig() {
        vkAppId = "";
    }

    @Override
    public String getShortName() {
        return shortNameKey;
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // The cast throws ClassCastException if "l" holds a value that is not a JSONObject.
        JSONObject vkJson = (JSONObject) json.opt(getShortName());
        if (vkJson != null) {
            // A missing "a" sets vkAppId to null, replacing the "" set by the constructor.
            vkAppId = vkJson.optString(appIdKey, null);
            // Only a non-empty id from the server replaces the current one
            if (vkAppId != null && !"".equals(vkAppId)) {
                AppSignature.vkAppId = vkAppId;
                Logger.logMessage("Get VK APPID - " + AppSignature.vkAppId + " from server");
            }
        }
    }
}
