// Stand-in for Google Play services' com.google.android.gms.common.SignInButton: a frame labelled "Google".
package com.google.android.gms.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {
    public static final int SIZE_ICON_ONLY = 2;

    public SignInButton(Context context) {
        super(context);
        TextView label = new TextView(context);
        // Play services draws the Google logo and a sign-in label instead of this word.
        label.setText("Google");
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        // The provider's own look: one solid colour, darker while pressed.
        StateListDrawable look = new StateListDrawable();
        look.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFFA83226));
        look.addState(new int[0], new ColorDrawable(0xFFDB4437));
        setBackground(look);
        addView(label, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** The stand-in has one look for every size. */
    public void setSize(int size) {
    }
}
