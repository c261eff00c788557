/*
 * Shows a layout holding an email address in place of BaseDialog's text lines, with a confirm
 * button; an optional listener runs on click before the dialog cancels.
 */
package com.peldevik.overseas.sdk.login.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class EmailBindDialog extends BaseDialog{
	private View bindView = null;
	private TextView emailText = null;

	public EmailBindDialog(Context context, String email, View.OnClickListener onClickListener) {
		super(context);
		this.bindView = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context,
				"cmge_email_bind_dialog_v"), null);
		this.replaceContent(this.bindView);
		// Measured before the address is set, so the window width comes from the layout alone, not
		// the email's length.
		this.adjustWindowWidth(this.measureWidth(this.bindView));
		// Found through the dialog only after replaceContent has attached bindView; done earlier
		// it would return null.
		this.emailText = (TextView)this.findViewById(ResUtil.getId(context,"cmge_bind_email_tv"));
		this.emailText.setText(email);
		this.setButtonText(ResourceUtil.getString(this.getContext(), ResUtil.getStringId(this.getContext(), "cmge_confirm")));
		if(onClickListener != null) {
			this.pushButtonListener(onClickListener);
		}
	}
}
