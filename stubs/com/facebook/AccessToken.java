// Stand-in for the Facebook SDK's com.facebook.AccessToken: the user id and token of one login; the current one is
// kept from a successful login until LoginManager.logOut().
package com.facebook;

public class AccessToken {
    /**
     * The current token lives only in memory here, so it is gone when the process ends; the
     * Facebook SDK also stores it.
     */
    private static AccessToken current;
    final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getUserId() {
        return userId;
    }
}
