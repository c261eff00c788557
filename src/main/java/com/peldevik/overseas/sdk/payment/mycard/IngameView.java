/*
 * Page for an in-game card charge that keeps only the handler and message code; all its other
 * constructor arguments are dropped. quitCharge posts message "what" with resultCode
 * "OPERAT_CANCEL" in its data bundle. Clicks do nothing.
 */
package com.peldevik.overseas.sdk.payment.mycard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.payment.PayActivity;
import com.peldevik.overseas.sdk.payment.common.entity.PayRequest;

/**
 * Page for the in-game card charge (trade type 1). Only reached from MyCardPayment.openPayChannel,
 * which nothing calls; it holds no form, and quitting answers the handler with a cancel.
 */
public class IngameView extends BaseView {

	private Handler handler;
	private int what;

	public IngameView(PayActivity context, PayActivity activity, Handler handler, int what, PayRequest request,
			String orderId, String ingameInfo, String title) {
		super(context);
		this.handler = handler;
		this.what = what;
	}

	public void quitCharge() {
		Message msg = handler.obtainMessage(what);
		Bundle b = new Bundle();
		b.putString("resultCode", "OPERAT_CANCEL");
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
	}
}
