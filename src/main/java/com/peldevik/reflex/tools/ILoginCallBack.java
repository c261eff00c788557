/*
 * Receives a third-party login outcome: a success flag, open id, access token and a string map,
 * for which EXT_KEY_ERRORCODE and EXT_KEY_ERRORDECS are defined as keys.
 */
package com.peldevik.reflex.tools;

import java.util.HashMap;

public interface ILoginCallBack {

    public final static String EXT_KEY_ERRORCODE    = "EXT_KEY_ERRORCODE";
    public final static String EXT_KEY_ERRORDECS    = "EXT_KEY_ERRORDECS";

    public void loginResult(boolean isSuccess, String openId, String accessToken, HashMap<String, String> map);
}
