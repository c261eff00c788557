/*
 * Mutable holder for a saved login: name, password and login type, all as public fields. The
 * four-argument constructor runs the three-argument one first, then sets userType.
 */
package com.peldevik.overseas.sdk.common.info;

/**
 * A saved account: name and password (or a third-party id and token).
 */
public class AccountInfo {

    public String username;
    public String password;
    public boolean autoLogin;
    public int userType;

    public AccountInfo() {
    }

    public AccountInfo(String username, String password, int flag) {
        this.username = username;
        this.password = password;
    }

    public AccountInfo(String username, String password, int flag, int userType) {
        this(username, password, flag);
        this.userType = userType;
    }
}
