/*
 * A plain Switch subclass that only has the XML inflation constructor, so it cannot be built from
 * code with a Context alone.
 */
package com.peldevik.overseas.sdk.login.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch for the account centre rows.
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
