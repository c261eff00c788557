// Stand-in for Google Play services' GoogleSignInResult.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public String getStatus() {
        // A plain string here; Play services returns a Status object.
        return account != null ? "SUCCESS" : "SIGN_IN_FAILED";
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
