/*
 * Holds three customer-service contact strings and converts them to and from JSON object text with
 * the keys hotline, other and email.
 */
package com.peldevik.overseas.sdk.common.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customer-service contacts from GAME_LOGIN, kept in TWPQE.DAT.
 */
public class ContactInfo {

    public String hotline;
    public String other;
    public String email;

    public ContactInfo() {
    }

    public ContactInfo(String hotline, String other, String email) {
        this.hotline = hotline;
        this.other = other;
        this.email = email;
    }

    /** Reads what {@link #toString()} writes; an unreadable text gives an empty info. */
    public static ContactInfo fromJson(String json) {
        ContactInfo info = new ContactInfo();
        try {
            JSONObject o = new JSONObject(json);
            info.hotline = o.optString("hotline", null);
            info.other = o.optString("other", null);
            info.email = o.optString("email", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public String toString() {
        // org.json's put drops a key whose value is null, so a null field is left out of the text
        // and fromJson reads it back as null through its fallback.
        JSONObject o = new JSONObject();
        try {
            o.put("hotline", hotline).put("other", other).put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
