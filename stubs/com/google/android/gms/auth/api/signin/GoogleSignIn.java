// Stand-in for Google Play services' GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The options are ignored here, unlike Play services, which signs in with them.
        return new GoogleSignInClient();
    }
}
