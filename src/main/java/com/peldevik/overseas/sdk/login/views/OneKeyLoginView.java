/*
 * Shows the account and password of a one-key login and completes the login on every exit. The
 * login button, the cancel icon and the back action all reach finishLogin, which hands the stored
 * LoginResult to LoginActivity.onLoginSuccess; the two clicks first save a screenshot of this view
 * through MediaUtils.
 */
package com.peldevik.overseas.sdk.login.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevik.overseas.sdk.LoginResult;
import com.peldevik.overseas.sdk.common.config.PermissionMask;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.LoginActivity;
import com.peldevik.overseas.sdk.login.request.MediaUtils;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class OneKeyLoginView extends BaseView {
	private LoginActivity activity = null;
	private ImageView cancelImg = null;
	private RelativeLayout logoLayout = null;
	private LoginResult loginResult = null;
	private TextView accountText = null;
	private TextView passwordText = null;
	private Button loginButton = null;
	
	public OneKeyLoginView(LoginActivity activity, String account,
			String password, LoginResult loginResult) {
		super(activity, ResUtil.getLayoutId(activity, "cmge_account_info_view"));
		this.activity = activity;
		
		cancelImg = (ImageView)mainView.findViewById(ResUtil.getId(activity, "cmge_account_info_cancel"));
		cancelImg.setOnClickListener(this);
		logoLayout = (RelativeLayout)mainView.findViewById(ResUtil.getId(activity, "cmge_account_info_logo_view"));
		// The logo area shows only when PermissionMask.flagStorage is non-zero.
		logoLayout.setVisibility(PermissionMask.flagStorage == 0 ? View.GONE : View.VISIBLE);
		accountText = (TextView)mainView.findViewById(ResUtil.getId(activity, "cmge_account_info_account"));
		passwordText = (TextView)mainView.findViewById(ResUtil.getId(activity, "cmge_account_info_password"));
		accountText.setText(account);
		passwordText.setText(password);
		// Kept only so finishLogin can pass it on.
		this.loginResult = loginResult;	
		loginButton = (Button)mainView.findViewById(ResUtil.getId(activity, "cmge_user_account_info_btn"));
		loginButton.setOnClickListener(this);
	}

	private void finishLogin() {
		activity.onLoginSuccess(loginResult);
	}
	
	@Override
	public boolean canGoBack() {
		finishLogin();
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getId(getContext(), "cmge_user_account_info_btn") ||
			v.getId() == ResUtil.getId(getContext(), "cmge_account_info_cancel")) {
			// The screenshot is taken before finishLogin, while this view still shows the account
			// details.
			MediaUtils.saveViewScreenshot(activity, this);
			finishLogin();
		}
	}
}
