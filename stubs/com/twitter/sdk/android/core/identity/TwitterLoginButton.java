// Stand-in for Twitter Kit's TwitterLoginButton: a click starts an Intent for result (140); the answer comes from
// its extras "user_id" (decimal), "token", "secret" and "user_name".
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        // The provider's own look: one solid colour, darker while pressed; no padding, so the word fits the height the SDK gives it.
        StateListDrawable look = new StateListDrawable();
        look.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFF0C7ABF));
        look.addState(new int[0], new ColorDrawable(0xFF1DA1F2));
        // No label is set here; Twitter Kit's button shows its logo with a login label.
        setBackground(look);
        setTextColor(Color.WHITE);
        setPadding(0, 0, 0, 0);
        setMinHeight(0);
        setMinimumHeight(0);
        // A click with no callback set still starts the login here; Twitter Kit throws
        // IllegalStateException at the click, while here the missing callback only fails at the
        // result with a NullPointerException.
        setOnClickListener(v -> ((Activity) context).startActivityForResult(
                new Intent("com.twitter.sdk.android.core.identity.LOGIN"), 140));
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 140) {
            return;
        }
        String userId = data == null ? null : data.getStringExtra("user_id");
        if (resultCode == Activity.RESULT_OK && userId != null && !userId.isEmpty()) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(data.getStringExtra("token"),
                    data.getStringExtra("secret")), Long.parseLong(userId), data.getStringExtra("user_name"));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException(resultCode == Activity.RESULT_CANCELED ? "canceled" : "failed"));
        }
    }
}
