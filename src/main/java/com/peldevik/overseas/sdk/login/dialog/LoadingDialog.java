/*
 * Shows a wait dialog with an animated image: the constructor inflates the layout and finds the
 * image, showLoading loads the animation, starts it on the image and shows the dialog, and
 * hideLoading stops it and dismisses. The back key may cancel it, firing the optional cancel
 * listener, but touches outside do not. Every step swallows its exceptions, so a failure leaves
 * the dialog unshown or the image still rather than throwing.
 */
package com.peldevik.overseas.sdk.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peldevik.overseas.sdk.utils.ResUtil;

public class LoadingDialog extends Dialog{
	private LinearLayout rootLayout;
	private LayoutInflater inflater;
	private ImageView waitingImage;
	private Animation waitingAnimation;

	public LoadingDialog(Context context, DialogInterface.OnCancelListener cancelListener) {
		super(context, ResUtil.getStyleId(context, "cmge_waiting_dialog_style"));
		this.inflater = LayoutInflater.from(context);
		if(cancelListener != null) {
			this.setOnCancelListener(cancelListener);
		}

		this.setCanceledOnTouchOutside(false);
		this.setCancelable(true);

		// If inflation throws, the exception is dropped, rootLayout and waitingImage stay null,
		// and the dialog has no content view.
		try {
			this.rootLayout = (LinearLayout)this.inflater.inflate(ResUtil
					.getLayoutId(context, "cmge_waiting_dialog"), null);
			this.setContentView(this.rootLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			this.waitingImage = ((ImageView)this.findViewById(ResUtil.getId(context,"cmge_waiting_img")));
		} catch (Exception e) {
		}

	}

	public void showLoading() {
		try {
			// The animation is reloaded on each call; if loading throws, show() is skipped too,
			// since both sit in one try.
			this.waitingAnimation = AnimationUtils.loadAnimation(this.getContext(), ResUtil.getAnimId(this.getContext(), "cmge_waiting_anim"));
			if(this.waitingImage != null) {
				this.waitingImage.startAnimation(this.waitingAnimation);
			}

			this.show();
		} catch (Exception e) {
		}

	}

	public void dismissLoading() {
		// Same effect as hideLoading.
		hideLoading();
	}

	public void hideLoading() {
		try {
			if(this.waitingImage != null) {
				this.waitingImage.clearAnimation();
			}

			this.dismiss();
		} catch (Exception e) {
		}

	}
}
