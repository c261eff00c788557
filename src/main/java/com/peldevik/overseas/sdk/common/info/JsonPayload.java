/*
 * Contract for payloads that are built to, or parsed from, a named JSON child.
 */
package com.peldevik.overseas.sdk.common.info;

import org.json.JSONObject;

public interface JsonPayload {

    public JSONObject buildJson();

    public void parseJson(JSONObject json);

    public String getShortName();
}
