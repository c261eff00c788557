/*
 * Status callback where code 0 is success, -1 is failure and -2 is cancelled.
 */
package com.peldevik.overseas.sdk;

public interface StatusCallback {
    int CODE_SUCCESS = 0;
    int CODE_FAILED = -1;
    int CODE_CANCELLED = -2;

    void onResult(int statusCode, String statusMessage, String renewStrategy, String gameScore);
}
