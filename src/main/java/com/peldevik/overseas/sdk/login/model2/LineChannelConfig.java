package com.peldevik.overseas.sdk.login.model2;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.JsonPayload;
import com.peldevik.overseas.sdk.common.util.Logger;

public class LineChannelConfig implements JsonPayload {

    private final String shortName = "au";
    private final String valueKey = "a";

    private String lineChannelId = "";

    public LineChannelConfig() {
        super();
    }

    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShortName() {
        return shortName;
    }

    @Override
    public void parseJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // Settings sit under key "au"; without it AppSignature.lineChannelId is left as it was.
        JSONObject ssObj = (JSONObject) json.opt(getShortName());
        if (ssObj == null) {
            return;
        }
        // The null fallback marks a missing key; a missing or empty ID leaves the previous
        // AppSignature.lineChannelId in place, and this lineChannelId may then hold null.
        lineChannelId = ssObj.optString(valueKey, null);
        if (lineChannelId != null && !"".equals(lineChannelId)) {
            AppSignature.lineChannelId = lineChannelId;
            Logger.logMessage("Get LINE_CHANNEL_ID - " + lineChannelId + " from server");
        }
    }
}
