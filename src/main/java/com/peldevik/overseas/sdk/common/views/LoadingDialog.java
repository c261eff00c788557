/*
 * Builds and shows a waiting dialog whose layout, ids, animation and style are looked up by name
 * through ResUtil. Each show method inflates the layout, starts the loading animation on its
 * image, and sets the inner layout as the dialog content before showing it. The two differ only in
 * cancellation. The first cannot be cancelled. The second can be cancelled with the back key, but
 * not by touching outside, and reports it to the listener. dismissDialog closes a dialog returned
 * by either.
 */
package com.peldevik.overseas.sdk.common.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldevik.overseas.sdk.utils.ResUtil;

public class LoadingDialog {
	/**
	 * 显示等待加载
	 * 
	 * @param context
	 *            Activity的Context
	 * @return 显示的窗口
	 */
	public static Dialog showWaitingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(ResUtil.getLayoutId(context, "cmge_waiting_dialog"), null);
		// The inner layout, not the inflated root v, becomes the dialog content.
		LinearLayout layout = (LinearLayout) v.findViewById(ResUtil.getId(context, "cmge_waiting_dialog_layout"));
		ImageView loadingImg = (ImageView) v.findViewById(ResUtil.getId(context, "cmge_waiting_img"));
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "cmge_waiting_anim"));
		loadingImg.startAnimation(loadingAnimation);
		Dialog waitingDialog = new Dialog(context, ResUtil.getStyleId(context, "cmge_waiting_dialog_style"));
		waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// The back key does not close it; the caller must call dismissDialog.
		waitingDialog.setCancelable(false);
		waitingDialog.show();
		return waitingDialog;
	}
	
	public static Dialog showWaitingDialog(Context context, DialogInterface.OnCancelListener cancelListener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(ResUtil.getLayoutId(context, "cmge_waiting_dialog"), null);
		LinearLayout layout = (LinearLayout) v.findViewById(ResUtil.getId(context, "cmge_waiting_dialog_layout"));
		ImageView loadingImg = (ImageView) v.findViewById(ResUtil.getId(context, "cmge_waiting_img"));
		Animation loadingAnimation = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "cmge_waiting_anim"));
		loadingImg.startAnimation(loadingAnimation);
		Dialog waitingDialog = new Dialog(context, ResUtil.getStyleId(context, "cmge_waiting_dialog_style"));
		waitingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// Back cancels and calls cancelListener, while touches outside are ignored.
		waitingDialog.setCancelable(true);
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setOnCancelListener(cancelListener);
		waitingDialog.show();
		return waitingDialog;
	}
	
	/**
	 * 隐藏等待加载
	 * 
	 * @param dialog
	 *            要隐藏的窗口
	 */
	public static void dismissDialog(Dialog dialog) {
		// Null or already hidden dialogs are skipped, so repeated calls do nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
