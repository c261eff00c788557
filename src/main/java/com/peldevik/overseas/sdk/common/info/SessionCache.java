/*
 * Keeps the SDK login session in a private SharedPreferences file under one-letter keys, "a" to
 * "f" plus "h". parseJson overwrites the whole set from the "Session" object of a response. toJson
 * reads back only the fields that hold a value, the static getters each read one field through any
 * Context, and clearSession resets every field. An empty string for text and Integer.MIN_VALUE for
 * ints are the absent markers that all these methods share, so new writers must use the same
 * markers. toJson and parseJson need LoginApiClient.appContext to be set first, while the getters
 * take their own Context.
 */
package com.peldevik.overseas.sdk.common.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionCache implements JsonPayload {
    /**
     * sessionPrefsName:SharedPreferences 保存的文件名 sessionName:String 登录信息
     */

    public final static String sessionPrefsName = "csdksession";
    /**
     * Key that parseJson looks up in a response to find the session object.
     */
    public static final String sessionName = "Session";

    /**
     * Returns a fresh object that holds only the stored fields that differ from their absent
     * markers, or an empty object when appContext is null. Example: right after clearSession every
     * key holds "" or MIN_VALUE, so the result is {}; with only "a" set to "foo" the result is
     * {"a":"foo"}.
     */
    public static JSONObject toJson() {
        JSONObject jsonSession = new JSONObject();
        if (LoginApiClient.appContext != null) {
            SharedPreferences sessionPrefs = LoginApiClient.appContext.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
            if (sessionPrefs != null) {
                /**
                 * a.account b.uid c.utype d.sessionKey e.expiration f.userName h.aesSessionKey
                 */
                String account = sessionPrefs.getString("a", "");
                String uid = sessionPrefs.getString("b", "");
                // Using MIN_VALUE as the default lets a stored 0 be told apart from a type that
                // was never saved.
                int utype = sessionPrefs.getInt("c", Integer.MIN_VALUE);
                String sessionKey = sessionPrefs.getString("d", "");
                int expiration = sessionPrefs.getInt("e", Integer.MIN_VALUE);
                String userName = sessionPrefs.getString("f", "");
                Logger.logMessage("-------取出SDK Session-------");
                String aesSessionKey = sessionPrefs.getString("h", "");
                try {
                    // A field stored as an empty string is left out of the JSON rather than sent
                    // as "", so a receiver cannot tell it from a field that was never set.
                    if (!account.equals("")) {
                        jsonSession.put("a", account);
                    }
                    if (!uid.equals("")) {
                        jsonSession.put("b", uid);
                    }
                    if (utype != Integer.MIN_VALUE) {
                        jsonSession.put("c", utype);
                    }
                    if (!sessionKey.equals("")) {
                        jsonSession.put("d", sessionKey);
                    }
                    if (expiration != Integer.MIN_VALUE) {
                        jsonSession.put("e", expiration);
                    }
                    if (!userName.equals("")) {
                        jsonSession.put("f", userName);
                    }
                    if (!aesSessionKey.equals("")) {
                        jsonSession.put("h", aesSessionKey);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonSession;
    }

    /**
     * Returns the stored account from key "a", or "" when the Context is null or nothing is
     * stored. The other string getters follow the same pattern with their own keys.
     */
    public static String getAccount(Context pContext) {
        String str = "";
        if (pContext != null) {
            SharedPreferences sessionPrefs = pContext.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
            if (sessionPrefs != null) {
                return sessionPrefs.getString("a", str);
            }
            return str;
        }
        return str;
    }

    public static String getUserId(Context pContext) {
        String str = "";
        if (pContext != null) {
            SharedPreferences sessionPrefs = pContext.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
            if (sessionPrefs != null) {
                return sessionPrefs.getString("b", str);
            }
            return str;
        }
        return str;
    }

    /**
     * Reads key "h", the same key that parseJson fills from the response's "h" field; the "d"
     * value is returned by getSessionKey instead.
     */
    public static String getToken(Context pContext) {
        String str = "";
        if (pContext != null) {
            SharedPreferences sessionPrefs = pContext.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
            if (sessionPrefs != null) {
                return sessionPrefs.getString("h", str);
            }
            return str;
        }
        return str;
    }

    /**
     * Returns Integer.MIN_VALUE when no type is stored or the Context is null, so callers must
     * compare against that value rather than 0.
     */
    public static int getUserType(Context pContext) {
        if (pContext != null) {
            SharedPreferences sessionPrefs = pContext.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
            if (sessionPrefs != null) {
                return sessionPrefs.getInt("c", Integer.MIN_VALUE);
            }
            return Integer.MIN_VALUE;
        }
        return Integer.MIN_VALUE;
    }

    public static String getSessionKey(Context pContext) {
        String str = "";
        if (pContext != null) {
            SharedPreferences sessionPrefs = pContext.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
            if (sessionPrefs != null) {
                return sessionPrefs.getString("d", str);
            }
            return str;
        }
        return str;
    }

    /**
     * Returns the int exactly as parseJson stored it, with no unit conversion, and
     * Integer.MIN_VALUE when it is absent or the Context is null.
     */
    public static int getExpireTime(Context pContext) {
        if (pContext != null) {
            SharedPreferences sessionPrefs = pContext.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
            if (sessionPrefs != null) {
                return sessionPrefs.getInt("e", Integer.MIN_VALUE);
            }
            return Integer.MIN_VALUE;
        }
        return Integer.MIN_VALUE;
    }

    public static String getNickname(Context pContext) {
        String str = "";
        if (pContext != null) {
            SharedPreferences sessionPrefs = pContext.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
            if (sessionPrefs != null) {
                return sessionPrefs.getString("f", str);
            }
            return str;
        }
        return str;
    }

    /**
     * 清除session本地缓存数据
     */
    public static void clearSession(Context pContext) {
        if (pContext == null) {
            return;
        }
        SharedPreferences sessionPrefs = pContext.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
        if (sessionPrefs != null) {
            // Writes the absent markers instead of removing the keys, so toJson and the getters
            // see the same values as for a session that was never set. commit writes synchronously
            // before this method returns.
            SharedPreferences.Editor editor = sessionPrefs.edit();
            editor.putString("a", "");
            editor.putString("b", "");
            editor.putInt("c", Integer.MIN_VALUE);
            editor.putString("d", "");
            editor.putInt("e", Integer.MIN_VALUE);
            editor.putString("f", "");
            editor.putString("h", "");
            editor.commit();
        }
    }

    /**
     * Always returns an empty object; the stored session is turned into JSON by the static toJson
     * instead.
     */
    @Override
    public JSONObject buildJson() {
        return new JSONObject();
    }

    @Override
    public String getShortName() {
        return sessionName;
    }

    /**
     * Replaces every stored field with the value from the "Session" entry of object. A field
     * missing from that entry is written as its absent marker, so a partial response erases the
     * values it leaves out. Nothing is written when object, the entry or appContext is null.
     */
    @Override
    public void parseJson(JSONObject object) {
        if (object == null) {
            return;
        }
        // If "Session" holds a value that is not a JSON object, this cast throws
        // ClassCastException.
        JSONObject sessionJsonObject = (JSONObject) object.opt(getShortName());
        if (sessionJsonObject != null && LoginApiClient.appContext != null) {
            SharedPreferences sessionPrefs = LoginApiClient.appContext.getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
            if (sessionPrefs != null) {
                Logger.logMessage("-------更新SDK Session-------");
                String account = sessionJsonObject.optString("a", "");
                String uid = sessionJsonObject.optString("b", "");
                // optInt also converts numeric strings; a missing or non-numeric "c" becomes
                // MIN_VALUE, the same as absent.
                int utype = sessionJsonObject.optInt("c", Integer.MIN_VALUE);
                String sessionKey = sessionJsonObject.optString("d", "");
                int expiration = sessionJsonObject.optInt("e", Integer.MIN_VALUE);
                String userName = sessionJsonObject.optString("f", "");
                String aesSessionKey = sessionJsonObject.optString("h", "");
                SharedPreferences.Editor sessionPrefsEditor = sessionPrefs.edit();
                sessionPrefsEditor.putString("a", account);
                sessionPrefsEditor.putString("b", uid);
                sessionPrefsEditor.putInt("c", utype);
                sessionPrefsEditor.putString("d", sessionKey);
                sessionPrefsEditor.putInt("e", expiration);
                sessionPrefsEditor.putString("f", userName);
                sessionPrefsEditor.putString("h", aesSessionKey);
                // commit is synchronous, so a toJson or getter call made right after this returns
                // sees the new values.
                sessionPrefsEditor.commit();
            }
        }
    }
}
