// Stand-in for Google Play services' GoogleSignInApi: reads the sign-in answer from the Intent's extra "user_id".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("user_id");
        return new GoogleSignInResult(id == null || id.isEmpty() ? null : new GoogleSignInAccount(id));
    }
}
