/*
 * Lets the user bind a game account to an email address. initViews sets up the fields and uses
 * autoFillPassword and the stored login type to decide whether the password is typed or filled in.
 * A submit click, when DeviceStore.allowOperation() allows it, runs attemptBind. attemptBind
 * checks the inputs, then runs an ActivityTask that calls LoginApiClient and turns the returned
 * code into a dialog or toast on the activity. Attach and detach show and hide the activity's logo
 * bar, title bar and title.
 */
package com.peldevik.overseas.sdk.login.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.AccountInfo;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.dialog.DialogUtil;
import com.peldevik.overseas.sdk.login.model.BindInfoEntity;
import com.peldevik.overseas.sdk.login.model2.InitBaseBundle;
import com.peldevik.overseas.sdk.login.request.AccountStore;
import com.peldevik.overseas.sdk.login.request.AccountValidator;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.utils.ResUtil;

/** 绑定游戏账号到邮箱 */
public class BindEmailView extends BaseView {
	private EditText usernameEdit, emailEdit;
	private EditText passwordEdit;
	private Button submitButton;
	private BaseActivity activity;
	/**
	 * Null until the first valid submit; setBusy acts on the latest task.
	 */
	private ActivityTask<InitBaseBundle> task = null;

	/**
	 * When true, the password row starts hidden and the password field is filled in for the user.
	 */
	private boolean autoFillPassword;
	private String username;
	private String tempText, extraText;
	private ImageView userIcon ;// 帐号输入框左侧的图片
	private ImageView pass1Icon;//第一次密码输入框左侧的图片
	private RelativeLayout pass1Layout;//第一次密码输入框整体的布局
	private ImageView emailIcon;//邮箱输入框左侧的图片



	/**
	 * 构造函数
	 */
	public BindEmailView(BaseActivity context, String username,
			boolean autoFillPassword) {
		super(context, ResUtil.getLayoutId(context, "cmge_bind_email_view"));
		this.activity = context;
		this.username = username;
		this.autoFillPassword = autoFillPassword;
		initViews();
	}

	/**
	 * The username is read-only unless auto-fill is off. Field icons follow focus through
	 * ImageFocusSelector; in auto-fill mode the username icon is simply marked selected.
	 */
	private void initViews() {
		submitButton = (Button) findViewById(ResUtil.getId(getContext(),
				"cmge_bind_submit_btn"));
		submitButton.setOnClickListener(this);
		usernameEdit = (EditText) findViewById(ResUtil.getId(getContext(),
				"cmge_bind_username_et"));
		usernameEdit.setText(username);
		usernameEdit.setEnabled(false);
		userIcon = (ImageView) findViewById(ResUtil.getId(getContext(),
				"cmge_bind_user_img"));
		pass1Layout = (RelativeLayout) findViewById(ResUtil.getId(getContext(),
				"cmge_bind_pass1"));
		pass1Icon = (ImageView) findViewById(ResUtil.getId(getContext(),
				"cmge_bind_pass1_img"));
		passwordEdit = (EditText) findViewById(ResUtil.getId(getContext(),
				"cmge_bind_password_et"));
		// 添加焦点监听
		passwordEdit.setOnFocusChangeListener(new ImageFocusSelector(pass1Icon));

		// Without auto-fill, the user types both username and password. With it, the password
		// row is hidden and the field is filled from the last saved login, or with the username
		// for other login types.
		if (!autoFillPassword) {
			pass1Layout.setVisibility(View.VISIBLE);
			usernameEdit.setEnabled(true);
			// 添加焦点监听
			usernameEdit.setOnFocusChangeListener(new ImageFocusSelector(userIcon));
		} else {
			pass1Layout.setVisibility(View.GONE);
			userIcon.setSelected(true);
			// If no saved account exists, the row is shown again and the field stays empty, so the
			// user must type the password.
			if (SdkPrefs.getLoginType(getContext()) == AppSignature.accountLoginType) {
				AccountInfo lastLoginAccount = AccountStore.getLastLoginAccount(getContext());
				if (lastLoginAccount != null) {
					passwordEdit.setText(lastLoginAccount.password); // 帐号密码
				} else {
					pass1Layout.setVisibility(View.VISIBLE);
				}
			} else {
				passwordEdit.setText(username);
			}
		}
		emailIcon = (ImageView) findViewById(ResUtil.getId(getContext(),"cmge_bind_email_img"));
		emailEdit = (EditText) findViewById(ResUtil.getId(getContext(),"cmge_bind_email_et"));
		// 添加焦点监听
		emailEdit.setOnFocusChangeListener(new ImageFocusSelector(emailIcon));
	}

	// 提交绑定申请
	private void attemptBind() {
		// Checks run in order: username, then password, then email. Each failure shows its message
		// and stops, so only the first problem is reported.
		final String account = usernameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString().trim();
		String result = AccountValidator.checkUsernameNotEmpty(account,
				getContext());
		if (!result.equals(AccountValidator.RESULT_OK)) {
			activity.showToast(result);
			return;
		}
		result = AccountValidator.checkPasswordNotEmpty(password, getContext());
		if (!result.equals(AccountValidator.RESULT_OK)) {
			activity.showToast(result);
			return;
		}

		final String email = emailEdit.getText().toString().trim();
		// validateEmail returns 0 for valid, 1 for empty (toast) and 2 for bad format (dialog);
		// any other value changes nothing on screen and sends no request.
		int intresult = AccountValidator.validateEmail(email);
		if (intresult == 0) {
			if (!NetworkUtil.isNetworkConnected(getContext())) {
				activity.showToast(ResourceUtil.getString(getContext(),
						ResUtil.getStringId(getContext(), "cmge_no_netwrok_connected")));
				return;
			}
			// The task captures account, password and email. doInBackground calls fetchBindResult,
			// and onResult passes the bundle to handleResult.
			task = new ActivityTask<InitBaseBundle>() {
				@Override
				protected InitBaseBundle doInBackground() {
					return fetchBindResult();
				}
				@Override
				protected void onResult(InitBaseBundle bundle) {
					// 根据Response的数据更新UI
					handleResult(bundle);
				}
				@Override
				protected void onCancelled() {
				}
				@Override
				public Activity getActivity() {
					return activity;
				}

				protected InitBaseBundle fetchBindResult() {
					return LoginApiClient.getInstance(BindEmailView.this.getContext())
							.bindAccountToEmail(account, password, email);
				}

				// Dismisses the loading shown at submit. Code 0 shows the success dialog, whose
				// click refreshes the page. CODE_ALREADY_BOUND shows the email-in-use message.
				// Other codes toast the server message only when it is non-empty. A null bundle
				// gets a network error toast.
				protected void handleResult(InitBaseBundle info) {
					activity.dismissLoading();
					if (info != null) {
						switch (info.code) {
						case 0:
							DialogUtil.showEmailBind(activity, email,
									new OnClickListener() {
										@Override
										public void onClick(View v) {
											activity.refreshPage();
										}
							});
							break;
						case BindInfoEntity.CODE_ALREADY_BOUND: // 邮箱已被使用
							DialogUtil.showMessageDialog(
									activity,
									new String[] { ResourceUtil.getString(
											activity.getBaseContext(),
											ResUtil.getStringId(activity.getBaseContext(), "cmge_email_used_error")) });
							break;
						default: // 出错的情况,提示具体原因
							if (info.message != null && !"".equals(info.message)) {
								activity.showToast(info.message);
							}
							break;
						}
					} else {
						activity.showToast(ResourceUtil.getString(BindEmailView.this.getContext(),
								ResUtil.getStringId(BindEmailView.this.getContext(), "cmge_netwrok_error")));// 网络出错需要的提示
					}
				}
			};
			// Loading is shown after execute, and handleResult or setBusy dismisses it.
			task.execute();
			activity.showLoading();
		} else {
			// 格式有不对的地方,根据格式给提示
			if (intresult == 1) {
				activity.showToast(ResourceUtil.getString(getContext(),
						ResUtil.getStringId(getContext(), "cmge_input_email_null")));
			} else if (intresult == 2) {
				DialogUtil.showEmailFormatError(activity);
			}
		}
	}

	/**
	 * Passes busy straight to setCancelled on the current task, if any, and dismisses loading
	 * whatever busy is.
	 */
	@Override
	public void setBusy(boolean busy) {
		if (task != null)
			task.setCancelled(busy);
		activity.dismissLoading();
	}

	@Override
	protected void onAttachedToWindow() {
		// Attach and detach are paired: message area visible/gone, loading true/false, result code
		// VISIBLE/GONE. Keep them in step.
		activity.setLogoBarVisibility(View.VISIBLE);
		activity.setTitleBarVisible(true);
		activity.showTitleDesc(View.VISIBLE, ResourceUtil.getString(getContext(), ResUtil.getStringId(getContext(), "cmge_bind_title")));
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResUtil.getId(getContext(), "cmge_bind_submit_btn")) {
			if (DeviceStore.allowOperation()) {
				attemptBind();
			}
		}
	}

	/**
	 * Undoes the logo bar, title bar and title changes made in onAttachedToWindow.
	 */
	@Override
	protected void onDetachedFromWindow() {
		activity.setLogoBarVisibility(View.GONE);
		activity.setTitleBarVisible(false);
		activity.showTitleDesc(View.GONE, "");
		super.onDetachedFromWindow();
	}
}
