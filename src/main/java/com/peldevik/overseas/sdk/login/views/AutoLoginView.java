/*
 * Shows a countdown view inside a dialog that logs the stored account in automatically unless the
 * user backs out. The constructor starts startAutoLogin. After three seconds a game-login task
 * runs, and when it returns code 0 startLogin sends the user login chosen by loginType; success
 * closes the dialog and hands a LoginResult to the callback. A failed request, a failed credential
 * check, or the login button or back key dismisses the dialog and opens LoginActivity. The timer
 * and both tasks are cancelled together in finishAutoLogin and onDetachedFromWindow. Both tasks
 * check isCancelled before taking their success path.
 */
package com.peldevik.overseas.sdk.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevik.overseas.sdk.ILoginCallback;
import com.peldevik.overseas.sdk.LoginResult;
import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.AccountInfo;
import com.peldevik.overseas.sdk.common.info.ContactInfo;
import com.peldevik.overseas.sdk.common.info.LoginResultInfo;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.login.LoginActivity;
import com.peldevik.overseas.sdk.login.model2.UserLoginBundle;
import com.peldevik.overseas.sdk.login.request.AccountStore;
import com.peldevik.overseas.sdk.login.request.AccountValidator;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class AutoLoginView extends LinearLayout implements View.OnClickListener {
	private View contentView;
	private LinearLayout logoBar;
	private Button loginButton;
	private TextView titleText;
	private ILoginCallback loginCallback;
	private Activity activity;
	private AccountInfo loginAccount;
	private Dialog dialog;
	/**
	 * Only passed on to LoginActivity.
	 */
	private boolean theme = false;
	/**
	 * Becomes true once the game login returns code 0; finishAutoLogin passes it as
	 * LoginActivity's second argument.
	 */
	private boolean hasAutoLogin = false;
	/**
	 * Decides which credential branch runs after the game login; it is also the type sent to the
	 * server.
	 */
	private int loginType = AppSignature.accountLoginType;
	private CountDownTimer autoLoginTimer;
	private ActivityTask<UserLoginBundle> loginTask;
	private ActivityTask<LoginResultInfo> loginInfoTask;

	public AutoLoginView(Activity activity, final Dialog dialog,
			AccountInfo account, ILoginCallback callback, int type,
			boolean theme) {
		super(activity);
		setOrientation(LinearLayout.VERTICAL);
		this.activity = activity;
		loginCallback = callback;
		this.dialog = dialog;
		loginAccount = account;
		loginType = type;
		this.theme = theme;

		setClickable(true);
		contentView = LayoutInflater.from(activity).inflate(
				ResUtil.getLayoutId(activity, "cmge_autologin_popuwindow"),
				null);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		logoBar = (LinearLayout) contentView.findViewById(ResUtil.getId(
				getContext(), "cmge_logo_bar"));
		// A stored value of 0 or Integer.MIN_VALUE hides the logo bar; any other value shows it.
		int sdkVersion = SdkPrefs.getInt(getContext(), "v");
		if (sdkVersion == 0 || Integer.MIN_VALUE == sdkVersion) {
			logoBar.setVisibility(View.GONE);
		} else {
			logoBar.setVisibility(View.VISIBLE);
		}
		loginButton = (Button) contentView.findViewById(ResUtil.getId(activity,
				"cmge_login_popuwind_bt"));
		loginButton.setOnClickListener(this);
		titleText = (TextView) contentView.findViewById(ResUtil.getId(activity,
				"cmge_popuwind_title"));
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(contentView, params);
		int resId = ResUtil.getStringId(activity,
				"cmge_login_popuwind_title");
		// String.replace swaps every literal "x" in the template for the username. A null username
		// throws NullPointerException here.
		titleText.setText(activity.getResources().getString(resId)
				.replace("x", loginAccount.username));
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The back key cancels exactly like the login button.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finishAutoLogin();
					return true;
				}
				return false;
			}
		});
		// The countdown starts as soon as the view is built, before it is attached.
		startAutoLogin();
	}

	/**
	 * Cancels the timer and both tasks first, so a late result does not go on to log in, then
	 * closes the dialog and opens LoginActivity.
	 */
	private void finishAutoLogin() {
		if (loginTask != null) {
			loginTask.setCancelled(true);
		}
		if (loginInfoTask != null) {
			loginInfoTask.setCancelled(true);
		}
		if (autoLoginTimer != null) {
			autoLoginTimer.cancel();
		}
		dialog.dismiss();
		if (hasAutoLogin) {
			LoginActivity.startLogin(activity, true, loginCallback,
					theme, false);
		} else {
			LoginActivity.startLogin(activity, false, loginCallback,
					theme, false);
		}
	}


	public void startAutoLogin() {
		// Without a network, no timer is created and LoginActivity opens at once with false.
		// autoLoginTimer then stays null for later cancels.
		if (!NetworkUtil.isNetworkAvailable(activity
				.getBaseContext())) {
			showToast(ResourceUtil.getString(activity.getBaseContext(),
					ResUtil.getStringId(activity,
							"cmge_no_netwrok_connected")));
			dialog.dismiss();
			LoginActivity.startLogin(activity, false, loginCallback,
					theme, false);
		} else {
			// Waits three seconds so the user can still cancel the automatic login
			autoLoginTimer = new CountDownTimer(3000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					// Created only when the countdown ends; a cancel before then finds it null and
					// skips it.
					loginInfoTask = new ActivityTask<LoginResultInfo>() {
						@Override
						public Activity getActivity() {
							return activity;
						}

						@Override
						protected LoginResultInfo doInBackground() {
							return LoginApiClient.getInstance(activity).gameLogin();
						}

						@Override
						protected void onResult(
								LoginResultInfo loginResultInfo) {
							if (loginResultInfo != null) {
								if (loginResultInfo.code == 0 && !loginInfoTask.isCancelled()) {
									// Saves the contact details from SdkPrefs before any
									// credential check runs.
									DeviceStore.saveContactInfo(activity, new ContactInfo(
											SdkPrefs.getThirdValue(activity),
											SdkPrefs.getFirstValue(activity),
											SdkPrefs.getSecondValue(activity)));
									// Set before the credentials are checked, so a later cancel or
									// failed check still passes true to LoginActivity.
									hasAutoLogin = true;
									// Branches by loginType. accountLoginType needs both username
									// and password checks. logLevel logs in by username alone.
									// LOG_LEVEL_DEBUG sends the stored password as the open token.
									if (AppSignature.accountLoginType == loginType) {
										if (AccountValidator.checkUsernameNotEmpty(
												loginAccount.username, getContext())
												.equals(AccountValidator.RESULT_OK)) {
											if (AccountValidator.checkPasswordNotEmpty(
													loginAccount.password, getContext())
													.equals(AccountValidator.RESULT_OK)) {
												startLogin(loginAccount.username, loginAccount.password,
														AppSignature.accountLoginType, null);
											} else {
												dialog.dismiss();
												// Credential failures call LoginActivity.login with
												// true. Network and server failures below use
												// startLogin with false.
												LoginActivity.login(activity, true, loginCallback,
														theme);
											}
										} else {
											dialog.dismiss();
											LoginActivity.login(activity, true, loginCallback,
													theme);
										}
									} else if (AppSignature.logLevel == loginType) {
										if (loginAccount.username == null || "".equals(loginAccount.username)) {
											dialog.dismiss();
											LoginActivity.login(activity, true, loginCallback,
													theme);
										} else {
											startLogin(loginAccount.username, null,
													AppSignature.logLevel, null);
										}
									} else if (AppSignature.LOG_LEVEL_DEBUG == loginType) {
										if ((loginAccount.username == null || "".equals(loginAccount.username))
												|| (loginAccount.password == null || "".equals(loginAccount.password))) {
											dialog.dismiss();
											LoginActivity.login(activity, true, loginCallback,
													theme);
										} else {
											startLogin(loginAccount.username, null,
													AppSignature.LOG_LEVEL_DEBUG,
													loginAccount.password);
										}
									}
									// Skips the shared fallback below. If loginType matches none
									// of the three constants, no login starts and the dialog stays
									// shown.
									return;
								} else {
									if (loginResultInfo.message != null
											&& !"".equals(loginResultInfo.message)) {
										showToast(loginResultInfo.message);
									}
								}
							} else {

								showToast(ResourceUtil.getString(
										activity,
										ResUtil.getStringId(
												activity,
												"cmge_sdk_init_network_server_error"))
										);
							}
							// Reached for a null result or a nonzero or cancelled code: close the
							// dialog and fall back to the manual login screen.
							dialog.dismiss();
							LoginActivity.startLogin(activity, false,
									loginCallback, theme, false);
						}

						@Override
						protected void onCancelled() {
						}
					};

					loginInfoTask.execute();

				}
			};
			autoLoginTimer.start();
		}
	}

	/**
	 * Sets the shared AppSignature.debugEnabled flag, then reports code 0 with "SUCCEEDED".
	 */
	public void onLoginSuccess(LoginResult result) {
		dialog.dismiss();
		AppSignature.debugEnabled = true;
		loginCallback
				.callback(0,
						"SUCCEEDED", result);
	}

	public void showToast(final String message) {
		// Posts to the UI thread so the method can be called from any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * openToken is sent only for LOG_LEVEL_DEBUG; the other types use userLogin with account,
	 * password and type.
	 */
	public void startLogin(final String account, final String password,
			final int loginType, final String openToken) {
		loginTask = new ActivityTask<UserLoginBundle>() {
			private int resultCode = 0;

			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			protected UserLoginBundle doInBackground() {
				if (AppSignature.LOG_LEVEL_DEBUG == loginType) {
					return LoginApiClient.getInstance(getContext())
							.userLoginExtended(account, password, openToken,
									loginType);
				}
				return LoginApiClient.getInstance(getContext()).userLogin(
						account, password, loginType);
			}

			@Override
			protected void onResult(UserLoginBundle resultBundle) {
				resultCode = 0;
				if (resultBundle != null) {
					if (resultBundle.code == 0 && !loginTask.isCancelled()) {
						// The login type is stored only after success. Credentials are saved only
						// for the accountLoginType type.
						SdkPrefs.setLoginType(getContext(), loginType);
						if (AppSignature.accountLoginType == loginType) {
							AccountStore.saveAccount(
									getContext(),
									account,
									password,
									SessionCache.getUserType(getContext()),
									resultBundle.loginResp.timestamp);
						}
						resultCode = 0;
						// An empty session token falls back to the user type as text; a user type
						// of 3 gives "3".
						String token = SessionCache
								.getToken(getContext());
						if (token == null || "".equals(token)) {
							token = "" + SessionCache.getUserType(getContext());
						}
						// A flag counts as on only when it equals 1; any other value gives false.
						boolean isParentCallCenterOpened = resultBundle.loginResp.flags.flagB == 1;
						boolean isParentSwitchSetPasswordSMSOpened = resultBundle.loginResp.flags.flagA == 1;
						LoginResult result = new LoginResult(
								token,
								SessionCache
										.getAccount(getContext()),
								SessionCache
										.getExpireTime(getContext()),
								resultCode,
								resultBundle.loginResp.supportSmsPrices,
								resultBundle.loginResp.timestamp,
								resultBundle.loginResp.sign,
								isParentSwitchSetPasswordSMSOpened,
								isParentCallCenterOpened);
						onLoginSuccess(result);
						return;
					} else {
						if (resultBundle.message != null
								&& !"".equals(resultBundle.message)) {
							showToast(resultBundle.message);
						}
					}
				} else {
					showToast(ResourceUtil
							.getString(
									getContext(),
									ResUtil.getStringId(getContext(),
											"cmge_netwrok_error")));
				}
				// Any outcome other than success closes the dialog and opens LoginActivity with
				// false.
				dialog.dismiss();
				LoginActivity.startLogin(activity, false, loginCallback,
						theme, false);
			}

			@Override
			protected void onCancelled() {
			}

		};
		loginTask.execute();
		// Runs right after execute, before any result arrives.
		loginButton.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The login button is the only click target; it cancels the automatic login.
		if (viewId == loginButton.getId()) {
			finishAutoLogin();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (loginTask != null) {
			loginTask.setCancelled(true);
		}
		if (loginInfoTask != null) {
			loginInfoTask.setCancelled(true);
		}
		if (autoLoginTimer != null) {
			autoLoginTimer.cancel();
		}
		super.onDetachedFromWindow();
	}
}
