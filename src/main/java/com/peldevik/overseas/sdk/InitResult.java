/*
 * Holds the result of SDK initialization as a numeric code and a text description. INIT_SUCCEEDED
 * (0) marks success, and callers compare code against it.
 */
package com.peldevik.overseas.sdk;

/**
 * Outcome of the SDK init (GAME_LOGIN).
 */
public class InitResult {

    public static final int INIT_SUCCEEDED = 0;
    public static final int INTT_FAILED = -1;
    public static final String INIT_SUCCEEDED_DESC = "SUCCEEDED";
    public static final String INIT_NETWORK_OR_SERVER_ERROR = "INIT_NETWORK_OR_SERVER_ERROR";

    public int code;
    public String desc;

    public InitResult(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
