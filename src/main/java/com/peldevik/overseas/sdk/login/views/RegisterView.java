/*
 * Registration form behind a submit button. It reads and trims the account, password, confirmation
 * and email fields and validates them in order, stopping at the first error. If all pass, it sends
 * the register request through an ActivityTask while a loading indicator shows. On success it
 * saves the account locally and finishes the login through the hosting LoginActivity, so this view
 * must only be shown inside one.
 */
package com.peldevik.overseas.sdk.login.views;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.peldevik.overseas.sdk.LoginResult;
import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.LoginActivity;
import com.peldevik.overseas.sdk.login.model2.UserRegBundle;
import com.peldevik.overseas.sdk.login.request.AccountStore;
import com.peldevik.overseas.sdk.login.request.AccountValidator;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.utils.ResUtil;

/**
 * 注册：帐号、密码、确认密码、邮箱；成功后保存帐号并像帐号登录一样完成登录。
 */
public class RegisterView extends BaseView {
	private BaseActivity activity;
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText confirmEdit;
	private EditText emailEdit;

	/**
	 * Layout and widget ids are looked up by name, so the XML must define these exact names; the
	 * submit button's clicks come back to onClick below.
	 */
	public RegisterView(BaseActivity activity, int width, int height) {
		super(activity, ResUtil.getLayoutId(activity, "cmge_register_view"), width, height, 0);
		this.activity = activity;
		accountEdit = (EditText) findViewById(ResUtil.getId(activity, "cmge_reg_account_et"));
		passwordEdit = (EditText) findViewById(ResUtil.getId(activity, "cmge_reg_password_et"));
		confirmEdit = (EditText) findViewById(ResUtil.getId(activity, "cmge_reg_confirm_et"));
		emailEdit = (EditText) findViewById(ResUtil.getId(activity, "cmge_reg_email_et"));
		findViewById(ResUtil.getId(activity, "cmge_reg_submit_bt")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String account = accountEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString().trim();
		final String email = emailEdit.getText().toString().trim();
		// Results are compared by reference with ==, so a validator must return the RESULT_OK
		// constant itself on success; an equal but separate string would count as an error.
		String errorMessage = AccountValidator.checkUsernameNotEmpty(account, getContext());
		if (errorMessage == AccountValidator.RESULT_OK) {
			errorMessage = AccountValidator.checkPasswordNotEmpty(password, getContext());
		}
		// Both sides are trimmed before comparing, so "abc " confirms "abc"; the email is passed
		// on as typed, and may be empty.
		if (errorMessage == AccountValidator.RESULT_OK && !password.equals(confirmEdit.getText().toString().trim())) {
			errorMessage = ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_password_match_error"));
		}
		// The network check runs last, so a field error is still reported when the device is
		// offline.
		if (errorMessage == AccountValidator.RESULT_OK && !NetworkUtil.isNetworkConnected(getContext())) {
			errorMessage = ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_no_netwrok_connected"));
		}
		if (errorMessage != AccountValidator.RESULT_OK) {
			activity.showToast(errorMessage);
			return;
		}
		new ActivityTask<UserRegBundle>() {
			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			protected UserRegBundle doInBackground() {
				// Its UserRegBundle, or null, is handed to onResult.
				return LoginApiClient.getInstance(getContext()).userRegister(account, password, email);
			}

			@Override
			protected void onCancelled() {
			}

			@Override
			protected void onResult(UserRegBundle result) {
				// The loading indicator is hidden first on every outcome, including a null result.
				activity.dismissLoading();
				// A null result is shown as a network error, and a non-zero code shows the
				// server's own message.
				if (result == null) {
					activity.showToast(ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_netwrok_error")));
				} else if (result.code != 0) {
					activity.showToast(result.message);
				} else {
					// The account is stored with its password, the session's user type and the
					// timestamp from the server's answer.
					AccountStore.saveAccount(getContext(), account, password,
							SessionCache.getUserType(getContext()), result.regResp.timestamp);
					String token = SessionCache.getToken(getContext());
					// If there is no session token, the user type is used as a string instead; for
					// example, user type 3 becomes token "3".
					if (token == null || "".equals(token)) {
						token = SessionCache.getUserType(getContext()) + "";
					}
					// The login type is recorded as an account login, because a new registration
					// is treated like an account login from here on.
					SdkPrefs.setLoginType(activity, AppSignature.accountLoginType);
					((LoginActivity) activity).onLoginSuccess(new LoginResult(token, SessionCache.getAccount(activity),
							SessionCache.getExpireTime(activity), 1, "", result.regResp.timestamp,
							result.regResp.sign, false, false));
				}
			}
		}.execute();
		// The loading indicator is shown after execute and only dismissed in onResult.
		activity.showLoading();
	}
}
