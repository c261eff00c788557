/*
 * Runs the SDK's login, game-quit and payment entry points around a network check, SDK init and an
 * optional ad dialog. Clicks on the login button, loginSilently and startPay with no stored user
 * type all go through loginAfterCheck. That method checks the network, calls initSdk and runs
 * showAdThenRun. It then either logs in with the saved account's token or starts the account-type
 * login flow. showAdThenRun loads the ad image, shows an AdDialog on success, reports the outcome
 * through AdSplashHelper and then calls the AdFinishCallback. The controller is a singleton, so
 * the dialog field and the image loader are shared by all calls.
 */
package com.peldevik.overseas.sdk.login.request;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.peldevik.image.cache.AdDialog;
import com.peldevik.image.cache.ImageLoader;
import com.peldevik.overseas.sdk.CmgeSdkManager;
import com.peldevik.overseas.sdk.ICallback;
import com.peldevik.overseas.sdk.ICmgeGameQuitCallBack;
import com.peldevik.overseas.sdk.ILoginCallback;
import com.peldevik.overseas.sdk.LoginResult;
import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.AccountInfo;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.login.LoginActivity;
import com.peldevik.overseas.sdk.payment.CmgePayListener;
import com.peldevik.overseas.sdk.payment.PayActivity;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.util.HashMap;

public class LoginController {
	private static LoginController instance;
	/**
	 * Replaced on each successful image load; only the latest dialog is kept.
	 */
	private AdDialog adDialog = null;
	private ImageLoader adImageLoader = new ImageLoader();

	public synchronized static LoginController getInstance() {
		if (instance == null) {
			instance = new LoginController();
		}
		return instance;
	}

	/**
	 * Runs the next step once the ad step ends: at once when there is no image URL, after a failed
	 * or cancelled load, or after each event the dialog reports.
	 */
	public interface AdFinishCallback {
		public void onFinish();
	}

	/**
	 * Clears the cached session, then wires the button to the full login flow. If a saved account
	 * with a non-empty username exists, the flow also starts right away without a click.
	 */
	public void bindLoginButton(final Activity activity, View btnLogin,
			final boolean isDirectLogin, final ILoginCallback loginCallback) {
		SessionCache.clearSession(activity);
		AccountInfo thirdLoginAccountInfo = LoginRequestManager.getInstance().getSavedAccount(activity);

		btnLogin.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginAfterCheck(activity, isDirectLogin,
						loginCallback);
			}
		});

		if (thirdLoginAccountInfo != null
				&& thirdLoginAccountInfo.username != null && !"".equals(thirdLoginAccountInfo.username)) {
			loginAfterCheck(activity, isDirectLogin,
					loginCallback);
		}
	}

	public void loginSilently(Activity activity, ILoginCallback loginCallback) {
		SessionCache.clearSession(activity);
		loginAfterCheck(activity, false, loginCallback);

	}
	
	/**
	 * When offline it reports -1 with the localized no-network text and never calls initSdk. If
	 * initSdk fails, the callback gets -1 with the description initSdk returned.
	 */
	private void loginAfterCheck(final Activity activity, 
			final boolean isDirectLogin,final ILoginCallback loginCallback) {
		if (!NetworkUtil.isConnected(activity)) {
			loginCallback.callback(
					-1,
					ResourceUtil.getString(activity, ResUtil
							.getStringId(activity, "cmge_no_netwrok_connected")),
					null);
			return;
		}

		// 先initSdk,然后决定展不展广告，然后再进入登录界面
		LoginRequestManager.getInstance().initSdk(activity, new ICallback() {
			public void call(boolean isSuccess, String result, String desc) {
				if (isSuccess) {
					// When the URL passed here is null or empty, showAdThenRun finishes at once
					// and login goes straight on.
					showAdThenRun(activity, new AdFinishCallback() {
						@Override
						public void onFinish() {
							// 判断是不是第三方用户，有保存的账号则用token登录，其它即显示登录界面
							AccountInfo thirdLoginAccountInfo = LoginRequestManager
									.getInstance().getSavedAccount(activity);
							if (thirdLoginAccountInfo != null
									&& thirdLoginAccountInfo.username != null
									&& !"".equals(thirdLoginAccountInfo.username)) {
								LoginRequestManager.getInstance().loginWithToken(activity,
										thirdLoginAccountInfo.username,
										thirdLoginAccountInfo.password,
										isDirectLogin,
										thirdLoginAccountInfo.userType,
										loginCallback,true,false);
							} else {
								LoginRequestManager.getInstance().loginWithAccountType(
										activity, isDirectLogin, true,
										loginCallback,false);
							}
						}
					}, AppSignature.customerServiceUrl, AppSignature.shareUrl);
				} else {
					loginCallback.callback(-1, desc, null);
				}
			}
		});
	}

	/**
	 * Opens LoginActivity directly, without initSdk or the ad. A null activity or callback returns
	 * with no callback at all. When offline it reports -2, unlike the -1 from loginAfterCheck.
	 */
	public void openLoginScreen(Activity activity, final ILoginCallback loginCallback) {
		if (activity == null || loginCallback == null) {
			return;
		}
		if (!NetworkUtil.isConnected(activity.getBaseContext())) {
			loginCallback.callback(
					-2,
					ResourceUtil.getString(
							activity.getBaseContext(),
							ResUtil.getStringId(activity,
									"slyx_no_netwrok_connected")), null);
			return;
		}

		LoginActivity.startLogin(activity, true, loginCallback,false, false);
	}
	
	/**
	 * With a null or empty URL the callback runs synchronously. Otherwise the image loads
	 * asynchronously, and the callback runs from the loader or dialog listener.
	 */
	public void showAdThenRun(final Activity activity,
			final AdFinishCallback callback, String adImageUrl, final String shareUrl) {
		if (adImageUrl == null || adImageUrl.equals("")) {
			if (callback != null) {
				callback.onFinish();
			}
		} else {
			adImageLoader.load(activity, adImageUrl,
					new ImageLoader.LoadCallback() {
						@Override
						public void onResult(ImageLoader.LoadResult result, Bitmap adImage) {
							// A cancelled or failed download reports status -1 and type -1, then
							// continues without showing anything.
							if (ImageLoader.LoadResult.DOWNLOAD_CANCEL == result
									|| ImageLoader.LoadResult.DOWNLOAD_FAIL == result) {
								AdSplashHelper.showAdSplash(
										activity,
										AdSplashHelper.AdStatus.ADVERTISMENT_STATUS_FAIL.getValue(),
										AdSplashHelper.AdStatus.ADVERTISMENT_STATUS_FAIL
												.getValue());
								if (callback != null) {
									callback.onFinish();
								}
							} else if (ImageLoader.LoadResult.DOWNLOAD_SUCCESS == result) {
								// 广告控件，一必选的属性是广告的Bitmap与点击后的分享url。剩下的AdListener为监听事件，不可或缺，否则缺少广告入库与加载失败后的接下去操作
								adDialog = new AdDialog(activity,
										new AdDialog.AdListener() {
											@Override
											public void onEvent(AdDialog.AdEvent event) {
												// The event picks the two codes that are sent. Shown
												// but not clicked gives 1 and -1, clicked gives 1
												// and 1, and any other event gives -1 and -1.
												// AdSplashHelper sends one report a day, so later
												// events that day are dropped.
												switch (event) {
												case ADVERTISEMENT_DISPLAY_SUCCESS:// 没点
													AdSplashHelper.showAdSplash(
															activity,
															AdSplashHelper.AdStatus.ADVERTISMENT_STATUS_SUCCESS
																	.getValue(),
															AdSplashHelper.AdStatus.ADVERTISMENT_STATUS_FAIL
																	.getValue());
													break;
												case ADVERTISEMENT_CLICK_SUCCESS:// 点了，
													AdSplashHelper.showAdSplash(
															activity,
															AdSplashHelper.AdStatus.ADVERTISMENT_STATUS_SUCCESS
																	.getValue(),
															AdSplashHelper.AdStatus.ADVERTISMENT_STATUS_SUCCESS
																	.getValue());
													break;
												default:
													AdSplashHelper.showAdSplash(
															activity,
															AdSplashHelper.AdStatus.ADVERTISMENT_STATUS_FAIL
																	.getValue(),
															AdSplashHelper.AdStatus.ADVERTISMENT_STATUS_FAIL
																	.getValue());
													break;
												}

												if (callback != null) {
													callback.onFinish();
												}
											}
										}, adImage, shareUrl);
								adDialog.show();
							}

						}
					});
		}
	}
	
	/**
	 * When offline it calls back at once, with no ad and no onGameQuit. When online, onGameQuit
	 * runs after the ad step and just before the callback.
	 */
	public void handleGameQuit(final Activity activity,
			final ICmgeGameQuitCallBack callback) {
		if (!NetworkUtil.isConnected(activity.getBaseContext())) {
			callback.callback();
			return;
		}
		
		showAdThenRun(activity, new AdFinishCallback() {
			@Override
			public void onFinish() {
				CmgeSdkManager.getInstance().onGameQuit(activity);
				callback.callback();
			}
		}, AppSignature.customerServiceUrl, AppSignature.shareUrl);
	}

	public void startPay(final Activity activity, 
			final HashMap<String, String> extData, final CmgePayListener payListener) {
		// When offline, the pay listener gets statusCode -1 with the no-network text, and no login
		// or pay screen starts.
		if (!NetworkUtil.isConnected(activity.getBaseContext())) {
			String desc = ResourceUtil.getString(activity.getBaseContext(),
					ResUtil.getStringId(activity, "slyx_no_netwrok_connected"));
			PayCallbackInfo callbackInfo = new PayCallbackInfo();
			callbackInfo.statusCode = -1;
			callbackInfo.desc = desc;
			payListener.onPayFinish(callbackInfo);
			return;
		}
		// A user type above zero counts as an existing login. For example, type 3 becomes "3" and
		// the pay screen opens directly, while 0 or a negative type leaves "" and the login flow
		// runs first.
		int userType =  SessionCache.getUserType(activity);
		String thirdAccountType = "";
		if (userType > 0) {
			thirdAccountType = userType + "";
		}
		
		if(thirdAccountType==null||thirdAccountType.equals("")){
			loginAfterCheck(activity, false, new ILoginCallback() {
				@Override
				public void callback(int result, String desc, LoginResult loginResult) {
					// Only login code 0 leads on to PayActivity. Any other code reaches the pay
					// listener as statusCode -1 with the login description.
					if(result==0){
						PayActivity.start(activity, extData, payListener);
					}else{
						PayCallbackInfo callbackInfo = new PayCallbackInfo();
						callbackInfo.statusCode = -1;
						callbackInfo.desc = desc;
						payListener.onPayFinish(callbackInfo);
					}
				}
			});
		}else{
		    PayActivity.start(activity, extData, payListener);
		}
	}
}
