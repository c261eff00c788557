/*
 * Replaces BaseDialog's content with a layout holding a seconds label, and labels the button with
 * the cmge_cancel string. A click cancels the dialog, and cancelling sets
 * LoginView.autoLoginEnabled to true. setSeconds only updates the label; nothing here counts down,
 * so the caller must call it for each tick.
 */
package com.peldevik.overseas.sdk.login.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.login.views.LoginView;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class LoginSession extends BaseDialog {
    public View contentView;
    private TextView secondsText;

    public LoginSession(Context context) {
        super(context);

        this.contentView = LayoutInflater.from(context).inflate(ResUtil
                .getLayoutId(context,"cmge_auto_login_dialog_v"), null);
        this.replaceContent(this.contentView);
        // Must follow replaceContent, which attaches contentView so the dialog can find the label.
        this.secondsText = (TextView)this.findViewById(ResUtil.getId(context,"cmge_autologin_seconds_tv"));
        this.setButtonText(ResourceUtil.getString(this.getContext(), ResUtil.getStringId(this.getContext(), "cmge_cancel")));
        // Runs before the base listener and cancels the dialog, which fires the cancel listener
        // below.
        this.pushButtonListener(new View.OnClickListener() {
            public void onClick(View view) {
                LoginSession.this.cancel();
            }
        });
        // BaseDialog disables back-key cancel, so this fires from a cancel() call such as the
        // button's.
        this.setOnCancelListener(new OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                LoginView.autoLoginEnabled = true;
            }
        });
    }

    public void setSeconds(int seconds) {
        // Appending an empty string turns the int into text, so 5 shows as "5"; passing the int
        // alone would pick the setText overload that reads it as a resource id.
        this.secondsText.setText(seconds + "");
    }
}
