// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton: a "Facebook" button that starts the login.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
        // The Facebook SDK's button shows the Facebook logo with a login label instead of this
        // word.
        setText("Facebook");
        // The provider's own look: one solid colour, darker while pressed; no padding, so the word fits the height the SDK gives it.
        StateListDrawable look = new StateListDrawable();
        look.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFF0E4FA3));
        look.addState(new int[0], new ColorDrawable(0xFF1877F2));
        setBackground(look);
        setTextColor(Color.WHITE);
        setPadding(0, 0, 0, 0);
        setMinHeight(0);
        setMinimumHeight(0);
        setOnClickListener(v -> LoginManager.getInstance().logInWithReadPermissions((Activity) context, null));
    }
}
