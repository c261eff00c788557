/*
 * Shows a single error message in the inflated paylist error layout; the text is set once in the
 * constructor and clicks on the view do nothing.
 */
package com.peldevik.overseas.sdk.payment.common.views;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class PayErrorView extends BaseView {
	protected TextView errorText;

	public PayErrorView(Context context, String msg) {
		super(context, ResUtil.getLayoutId(context, "cmge_pay_paylist_error_view"));
		this.errorText = (TextView) this
				.findViewById(ResUtil.getId(context, "cmge_pay_error"));
		this.errorText.setText(msg);
	}


	@Override
	public void onClick(View v) {

	}
}
