/*
 * Generic result callback carrying a success flag, a token and a message.
 */
package com.peldevik.overseas.sdk;

public interface ICallback {
    void call(boolean isSuccess, String token, String msg);
}
