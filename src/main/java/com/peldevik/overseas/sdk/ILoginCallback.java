/*
 * Login result callback: errorCode 0 means success and negative values mean failures, each code
 * paired with a matching description string.
 */
package com.peldevik.overseas.sdk;

public interface ILoginCallback {
    int SDK_INIT_FAILED = -1;
    String SDK_INIT_FAILED_DES = "SDK_INIT_FAILED";
    int SUCCEEDED = 0;
    String SUCCEEDED_DES = "SUCCEEDED";

    int USER_QUIT = -2;
    String USER_QUIT_DES = "USER_QUIT";

    int SDK_LOGIN_FAILED = -3;
    String SDK_LOGIN_FAILED_DES = "SDK_LOGIN_FAILED";

    void callback(int errorCode, String desc, LoginResult param);
}
