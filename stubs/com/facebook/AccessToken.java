// Stand-in for the Facebook SDK's com.facebook.AccessToken: the user id and token of one login.
package com.facebook;

public class AccessToken {
    final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
