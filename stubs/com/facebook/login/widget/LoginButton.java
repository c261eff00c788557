// Stand-in for the Facebook SDK's com.facebook.login.widget.LoginButton: a "Facebook" button that starts the login.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;

import com.facebook.login.LoginManager;

public class LoginButton extends Button {
    public LoginButton(Context context) {
        super(context);
        setText("Facebook");
        setOnClickListener(v -> LoginManager.getInstance().logInWithReadPermissions((Activity) context, null));
    }
}
