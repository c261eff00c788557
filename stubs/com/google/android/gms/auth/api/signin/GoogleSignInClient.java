// Stand-in for Google Play services' GoogleSignInClient: the sign-in Intent is for the caller to start (10010).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<Void> revokeAccess() {
        // Nothing is revoked here and the task is already done; Play services revokes the grant on
        // its server.
        return new Task<>();
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
