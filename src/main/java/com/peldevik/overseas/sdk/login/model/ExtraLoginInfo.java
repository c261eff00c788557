package com.peldevik.overseas.sdk.login.model;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONObject;

/**
 * Parse-only: buildJson and getShortName return null.
 */
public class ExtraLoginInfo implements JsonPayload {
    private final String keyA = "a";
    private final String keyB = "b";
    private final String keyC = "c";
    private final String keyD = "d";
    public String extraA = "";
    public String extraB = "";
    public String extraC = "";
    public String extraD = "";
    private boolean parsed = false;

    public ExtraLoginInfo() {
    }

    public boolean isParsed() {
        return this.parsed;
    }

    /**
     * Absent keys become "". A null wrapper leaves the fields and the parsed flag unchanged.
     */
    public void parseJson(JSONObject wrapper) {
        if(wrapper != null) {
            try {
                this.extraA = wrapper.optString("a", "");
                this.extraB = wrapper.optString("b", "");
                this.extraC = wrapper.optString("c", "");
                this.extraD = wrapper.optString("d", "");
            } catch (Exception e) {
                return;
            }

            // Set only after a non-null wrapper, and never reset.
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
