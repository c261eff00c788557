/*
 * Asks the server for a phone verification code and then drives a resend countdown, reporting
 * progress to the caller's Handler. requestVCode checks the phone number, then the network, then
 * builds an ActivityTask whose doInBackground calls LoginApiClient.requestVerifyCode. Its onResult
 * starts a CountDownTimer on success or posts 0 on failure. requestTask and countDownTimer are
 * shared with cancelRequest, which stops both the pending task and a running countdown. Two
 * helpers also convert bitmaps to and from Base64 PNG text.
 */
package com.peldevik.overseas.sdk.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.login.model2.EmptyInitBundle;
import com.peldevik.overseas.sdk.login.request.AccountValidator;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.io.ByteArrayOutputStream;

public class VCodeSender {
	
	/**
	 * Returns null if the text is not valid Base64, because the thrown exception is caught. It
	 * also returns null when the bytes do not form an image BitmapFactory can read.
	 */
	public static Bitmap decodeBitmap(String base64Image) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(base64Image, Base64.DEFAULT);
			bitmap = BitmapFactory
					.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		}
		return bitmap;
	}
	
	/**
	 * Progress values mean seconds left, and 0 is the signal every stop path sends so the caller
	 * can reset its UI. With a null handler nothing is posted.
	 */
	private void postProgress(Handler handler, int msgid, int progress) {
		if (handler == null) {
			return;
		}

		Message msg = handler.obtainMessage();
		msg.what = msgid;
		msg.obj = new Integer(progress);
		handler.sendMessage(msg);
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect. DEFAULT flags insert line breaks,
	 * and decodeBitmap reads such text back.
	 */
	public String encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		String imageString = Base64.encodeToString(baos.toByteArray(),
				Base64.DEFAULT);
		return imageString;
	}

	/**
	 * Holds only the latest task, so cancelRequest can flag it. Each call to requestVCode replaces
	 * it.
	 */
	ActivityTask<BaseResult> requestTask = null;

	/**
	 * Either field may still be null, so each is checked before use.
	 */
	public void cancelRequest() {
		if (requestTask != null)
			requestTask.setCancelled(true);

		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Validation comes before the network check. On either failure a toast is shown and 0 is
	 * posted under `what`, and no task is created.
	 */
	public void requestVCode(final BaseActivity activity, final String account,
			final String phone, final VCodeType type, final Handler handler,
			final int what) {
		String result = AccountValidator.checkPhoneNumber(phone, activity);
		if (!result.equals(AccountValidator.RESULT_OK)) {
			activity.showToast(result);
			postProgress(handler, what, 0);
			return;
		} else {
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				activity.showToast(ResourceUtil.getString(activity,
						ResUtil.getStringId(activity, "slyx_no_netwrok_connected")));
				postProgress(handler, what, 0);
				return;
			}

			requestTask = new ActivityTask<BaseResult>() {

				@Override
				public Activity getActivity() {
					return activity;
				}

				@Override
				protected BaseResult doInBackground() {
					return requestVCodeResult();
				}

				@Override
				protected void onCancelled() {
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}

					activity.dismissLoading();
				}

				protected BaseResult requestVCodeResult() {
					LoginApiClient loginApiClient = LoginApiClient
							.getInstance(activity);
					BaseResult result = loginApiClient.requestVerifyCode(
							account, phone, type.id);

					return result;
				}

				@Override
				protected void onResult(BaseResult result) {
					activity.dismissLoading();

					Logger.logMessage("Getting VCODE response is received");
					if (result != null) {
						EmptyInitBundle response = (EmptyInitBundle) result;
						// A response code of 0 means the code was sent; any other code is a server
						// rejection.
						if (response.code == 0) {
							activity.showToast(ResourceUtil.getString(activity,
									ResUtil.getStringId(activity, "cmge_get_vcode_succeeded")));

							// With the default of 60 the timer runs 60000 ms and ticks every 1000
							// ms. A tick at 58400 ms is truncated to 58, which is then posted.
							countDownTimer = new CountDownTimer(
									countdownSeconds * 1000, 1000) {
								@Override
								public void onFinish() {
									postProgress(handler, what, 0);
								}

								@Override
								public void onTick(long millisUntilFinished) {
									int secondsLeft = (int) (millisUntilFinished / 1000);
									postProgress(handler, what, secondsLeft);
								}
							};

							countDownTimer.start();
						} else {
							// The server's message is shown only if it is non-empty; 0 is posted
							// either way.
							if (response.message != null && !"".equals(response.message)) {
								activity.showToast(response.message);
							}

							postProgress(handler, what, 0);
							if (countDownTimer == null) {
								return;
							}

							countDownTimer.cancel();
						}
					} else {
						// A null result is reported as a network error.
						activity.showToast(ResourceUtil.getString(activity,
								ResUtil.getStringId(activity, "slyx_netwrok_error")));
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}

						postProgress(handler, what, 0);
						if (countDownTimer == null) {
							return;
						}

						countDownTimer.cancel();
					}
				}
			};

			requestTask.execute();

			// The loading indicator is shown after execute is called; onResult and onCancelled
			// dismiss it.
			activity.showLoading();
		}
	}

	private CountDownTimer countDownTimer;
	/**
	 * Static, so a change applies to the next countdown started by every instance.
	 */
	public static int countdownSeconds = 60;

	/**
	 * The id is the value sent to requestVerifyCode as the code type.
	 */
	public enum VCodeType {
		RVCODE_BIND_PHONE_TYPE(1), RVCODE_REG_PHONE_TYPE(2), RVCODE_FIND_PHONE_TYPE(
				3), MOBILE_AUTHENTUCATION(4), MOBILE_LOGIN_TYPE(5);
		public int id;

		private VCodeType(int vcodeId) {
			this.id = vcodeId;
		}
	}

	public static boolean busy;
}
