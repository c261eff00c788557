/*
 * Builds a dialog with no title and a transparent window background that shows a message and a
 * confirm button wired to the caller's listener.
 */
package com.peldevik.overseas.sdk.payment.common.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.peldevik.overseas.sdk.utils.ResUtil;

public class PaySuccessDialog extends Dialog {

	@SuppressWarnings("unused")
	private Context context;

	public PaySuccessDialog(Context context, String message,
			View.OnClickListener onViewClick) {
		super(context);
		this.context = context;
		Window window = this.getWindow();
		// ColorDrawable(0) is fully transparent, so only the layout's own background shows.
		window.setBackgroundDrawable(new ColorDrawable(0));
		// requestWindowFeature has to come before setContentView; Android throws if a feature is
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResUtil.getLayoutId(context,"cmge_pay_success_dialog"));
		// Back and outside taps cannot dismiss the dialog; closing it is left to the onViewClick
		// listener.
		setCancelable(false);
		TextView dialogTitle = (TextView) findViewById(ResUtil.getId(
				context, "cmge_paysuccess_des"));
		Button dialogButton = (Button) findViewById(ResUtil.getId(context,
				"cmge_paysuccess_comfirm"));
		dialogButton.setOnClickListener(onViewClick);
		// message is rendered as HTML, not plain text.
		dialogTitle.setText(Html.fromHtml(message));

	}

}
