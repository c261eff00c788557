// Stand-in for the LINE SDK v4's com.linecorp.linesdk.auth.LineLoginApi: the caller starts the login Intent
// for result; the answer comes from its extras "user_id" and "token" (no Intent means cancelled).
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineApiResponseCode;

public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId) {
        // The channel id is ignored here; the LINE SDK puts it into the login Intent.
        return new Intent("com.linecorp.linesdk.auth.LOGIN");
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            // A missing Intent reads as a cancel here; the LINE SDK reports it as an internal
            // error.
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        }
        String userId = data.getStringExtra("user_id");
        return new LineLoginResult(userId == null || userId.isEmpty() ? LineApiResponseCode.INTERNAL_ERROR
                : LineApiResponseCode.SUCCESS, userId, data.getStringExtra("token"));
    }
}
