/*
 * Drives a password-recovery screen with two routes: asking the server to mail the typed address,
 * or resetting by phone with a verification code and a new password typed twice. A ViewFlipper
 * holds the step pages, and showStepOne, showStepTwo and showStepThree switch its child and tell
 * the hosting activity which step indicator to show, using the step field to skip a switch to the
 * page already shown. Both network calls run in ActivityTask subclasses whose onResult closes the
 * loading indicator that the click handler shows right after execute(). The code button's
 * countdown is shared state: VCodeSender gets the handler field and MSG_COUNTDOWN, and the handler
 * relabels the button on each message until the count reads "0".
 */
package com.peldevik.overseas.sdk.login.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.util.VCodeSender;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.dialog.DialogUtil;
import com.peldevik.overseas.sdk.login.model2.InitBaseBundle;
import com.peldevik.overseas.sdk.login.model2.InitSimpleBundle;
import com.peldevik.overseas.sdk.login.request.AccountStore;
import com.peldevik.overseas.sdk.login.request.AccountValidator;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class FindPasswordView extends BaseView {
	/**
	 * Message.what value for countdown ticks; onClick hands it to VCodeSender.requestVCode and the
	 * handler compares msg.what against it before reading msg.obj.
	 */
	private static int MSG_COUNTDOWN = 0x0001;// 倒计时消息
	private BaseActivity activity;
	private ImageView emailImg;
	private EditText emailEdit;
	private Button emailSubmitButton;
	private EditText phoneEdit;
	private ImageView phoneImg;
	private EditText vcodeEdit;
	private ImageView vcodeImg;
	private EditText newPasswordEdit;
	private ImageView newPasswordImg;
	private EditText confirmPasswordEdit;
	private ImageView confirmPasswordImg;
	private Button submitButton;
	private ImageView eyeImg;
	private TextView hotlineText;
	private TextView emailText;

	private Button vcodeButton;

	private ViewFlipper flipper;
	/**
	 * One-based index of the flipper page last shown; it starts at 1 to match child 0, which the
	 * flipper shows first.
	 */
	int step = 1;

	private TextView contentText;
	private TextView phoneText;
	/**
	 * Replaced with a new sender on every code request.
	 */
	private VCodeSender vcodeSender = null;

	public FindPasswordView(BaseActivity activity) {
		super(activity, ResUtil.getLayoutId(activity, "cmge_find_password_view"));
		this.activity = activity;
		initViews();
	}

	/**
	 * Disables and selects the button so it can't be tapped again while the countdown runs; the
	 * label is the seconds followed by the localized suffix, e.g. 60 plus the "get again" text,
	 * and later handler ticks overwrite it.
	 */
	private void startCountdown(int countdownSeconds) {
		vcodeButton.setEnabled(false);
		vcodeButton.setSelected(true);
		vcodeButton.setText(countdownSeconds
				+ ResourceUtil.getString(getContext(),
				ResUtil.getStringId(activity, "cmge_get_vcode_again")));
	}

	/**
	 * Holds the most recent email request; a new task replaces it on each valid submit.
	 */
	ActivityTask<InitBaseBundle> findTask;

	private void submitEmailFind() {
		// Trimmed so leading or trailing spaces affect neither validation nor the request.
		final String email =emailEdit.getText().toString().trim();
		// 0: usable address, 1: empty input
		int flag = AccountValidator.validateEmail(email);
		// Besides 0 and 1, code 2 opens a format-error dialog; any other code does nothing.
		if (flag == 0) {
			// Checked before the task is built, so no loading indicator appears while offline.
			if (!NetworkUtil.isNetworkConnected(getContext())) {
				activity.showToast(ResourceUtil.getString(getContext(),ResUtil.getStringId(getContext(),"cmge_no_netwrok_connected")));
				return;
			}

			findTask = new ActivityTask<InitBaseBundle>() {
				@Override
				public Activity getActivity() {
					return activity;
				}

				@Override
				protected InitBaseBundle doInBackground() {
					return requestFindPassword();
				}

				@Override
				protected void onCancelled() {
				}

				// Sends only the trimmed email; its return value becomes the argument of onResult.
				protected InitBaseBundle requestFindPassword() {
					return LoginApiClient.getInstance(FindPasswordView.this.getContext())
							.findPasswordByEmail(email);
				}

				@Override
				protected void onResult(InitBaseBundle result) {
					// Dismissed first so every branch below closes the indicator shown after
					// execute().
					activity.dismissLoading();
					if (result != null) {
						// Code 0 is success; the dialog's click handler refreshes the activity's
						// page.
						if (result.code == 0) {
							DialogUtil.showEmailSent(activity, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									activity.refreshPage();
								}
							});
						} else {
							// A failure without a server message shows nothing at all.
							if (result.message != null
									&& !"".equals(result.message)) {
								activity.showToast(result.message);
							}
						}
					} else {
						// A null bundle is treated as a network error.
						activity.showToast(ResourceUtil.getString(FindPasswordView.this.getContext(),
								ResUtil.getStringId(FindPasswordView.this.getContext(),
										"cmge_netwrok_error")));
					}
				}
			};
			findTask.execute();
			// Shown after launching the task; onResult always dismisses it.
			activity.showLoading();
		} else if (flag == 1) {
			activity.showToast(ResourceUtil.getString(getContext(), ResUtil.getStringId(getContext(), "cmge_input_email_null")));
		} else if (flag == 2) {
			DialogUtil.showEmailFormatError(activity);
		}
	}

	/**
	 * Called once from the constructor, so every field the click handlers read is set before any
	 * click can arrive; views are found by resource name through ResUtil.
	 */
	private void initViews() {
		emailImg = (ImageView) findViewById(ResUtil.getId(getContext(), "cmge_find_email_img"));
		emailEdit = (EditText) findViewById(ResUtil.getId(getContext(), "cmge_find_email_et"));
		// ImageFocusSelector ties each field's icon to that field's focus.
		emailEdit.setOnFocusChangeListener(new ImageFocusSelector(emailImg));
		emailSubmitButton = (Button) findViewById(ResUtil.getId(getContext(),"cmge_find_email_submit_bt"));
		emailSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submission happens only when DeviceStore.allowOperation() returns true.
				if (DeviceStore.allowOperation()) {
					submitEmailFind();
				}
			}
		});

		vcodeButton = (Button) findViewById(ResUtil.getId(activity,"cmge_get_verfiy_code_bt"));
		// The code button, the confirm field and the submit button share this view's onClick,
		// which tells them apart by resource id.
		vcodeButton.setOnClickListener(this);

		View layout = findViewById(ResUtil.getId(activity,"cmge_cmge_modify_userifo_layout"));
		layout.setVisibility(View.GONE);
		phoneEdit = (EditText) findViewById(ResUtil.getId(activity,"cmge_bind_phonenumber_et"));
		phoneImg = (ImageView) findViewById(ResUtil.getId(activity,"cmge_bind_phone_img"));
		phoneEdit.setOnFocusChangeListener(new ImageFocusSelector(phoneImg));
		// Prefills the phone field with the session key when one is stored and non-empty.
		String sessionKey = SessionCache.getSessionKey(activity);
		if (sessionKey != null && !sessionKey.equals("")) {
			phoneEdit.setText(sessionKey);
		}

		vcodeEdit = (EditText) findViewById(ResUtil.getId(activity,"cmge_user_account_info_vcode_et"));
		vcodeImg = (ImageView) findViewById(ResUtil.getId(activity,"cmge_user_account_info_vcode_img"));
		vcodeEdit.setOnFocusChangeListener(new ImageFocusSelector(vcodeImg));

		newPasswordEdit = (EditText) findViewById(ResUtil.getId(activity,"cmge_modify_new_password_et"));
		newPasswordImg = (ImageView) findViewById(ResUtil.getId(activity,"cmge_modify_pass2_img"));
		newPasswordEdit.setOnFocusChangeListener(new ImageFocusSelector(newPasswordImg));
		confirmPasswordEdit = (EditText) findViewById(ResUtil.getId(activity,"cmge_modify_confirm_password_et"));
		confirmPasswordImg = (ImageView) findViewById(ResUtil.getId(activity,"cmge_modify_pass3_img"));
		confirmPasswordEdit.setOnFocusChangeListener(new ImageFocusSelector(confirmPasswordImg));
		confirmPasswordEdit.setOnClickListener(this);

		contentText = (TextView) findViewById(ResUtil.getId(activity,"cmge_find_phone_qq_tv_find_1_1_msg_content"));
		phoneText = (TextView) findViewById(ResUtil.getId(activity,"cmge_find_phone_qq_tv_find_1_1_msg_phone"));

		submitButton = (Button) findViewById(ResUtil.getId(activity,"cmge_modify_submit_bt"));
		submitButton.setOnClickListener(this);

		eyeImg = (ImageView) findViewById(ResUtil.getId(activity,"cmge_modify_eye_img"));
		// Starts masked, matching the "eye off" icon.
		eyeImg.setSelected(false);
		eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity,"cmge_eye_off"));
		eyeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches both password fields together between masked and visible input types,
				// so they always show the same way.
				if (eyeImg.isSelected()) {
					eyeImg.setSelected(false);
					eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity,"cmge_eye_off"));
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					eyeImg.setSelected(true);
					eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity,"cmge_eye_on"));
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					confirmPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});

		hotlineText = (TextView) findViewById(ResUtil.getId(getContext(),"cmge_find_apply_hotline_tv"));
		emailText = (TextView) findViewById(ResUtil.getId(getContext(),"cmge_find_apply_email_tv"));

		// Each contact line replaces "x" in its localized template with the stored value, e.g.
		// "Call x" with "123" gives "Call 123"; a null or empty value leaves the layout text as
		// is.
		String hotline = SdkPrefs.getThirdValue(getContext());
		String email = SdkPrefs.getSecondValue(getContext());
		if (hotline != null && !"".equals(hotline)) {
			hotlineText.setText((ResourceUtil.getString(getContext(),ResUtil.getStringId(getContext(),"cmge_hotline")).replace("x", hotline)));
		}
		if (email != null && !"".equals(email)) {
			emailText.setText(ResourceUtil.getString(getContext(),ResUtil.getStringId(getContext(),"cmge_email")).replace("x",email));
		}
		// Looked up last; only the step methods use it.
		flipper = (ViewFlipper) findViewById(ResUtil.getId(getContext(),"cmge_find_view_flipper"));
	}

	/**
	 * Undoes startCountdown: re-enables, deselects and restores the normal label.
	 */
	private void resetVcodeButton() {
		vcodeButton.setEnabled(true);
		vcodeButton.setSelected(false);
		vcodeButton.setText(ResourceUtil.getString(getContext(),ResUtil.getStringId(activity,"cmge_vcode_submit_bt")));
	}

	/**
	 * Step one slides left to right (going back), while steps two and three slide right to left
	 * (going forward); the guard avoids replaying the animation for the page already shown.
	 */
	public void showStepOne() {
		if (step != 1) {
			activity.showSteps(View.VISIBLE, 1);
			step = 1;
			flipper.setInAnimation(getContext(), ResUtil.getAnimId(getContext(),"cmge_find_in_left_to_right"));
			flipper.setOutAnimation(getContext(), ResUtil.getAnimId(getContext(),"cmge_find_out_left_to_right"));
			flipper.setDisplayedChild(0);
		}
	}

	public void showStepTwo() {
		if (step != 2) {
			step = 2;
			activity.showSteps(View.VISIBLE, 2);
			flipper.setInAnimation(getContext(), ResUtil.getAnimId(getContext(),"cmge_find_in_right_to_left"));
			flipper.setOutAnimation(getContext(), ResUtil.getAnimId(getContext(),"cmge_find_out_right_to_left"));
			flipper.setDisplayedChild(1);
		}
	}

	public void showStepThree() {
		if (step != 3) {
			step = 3;
			activity.showSteps(View.VISIBLE, 3);
			flipper.setInAnimation(getContext(), ResUtil.getAnimId(getContext(),"cmge_find_in_right_to_left"));
			flipper.setOutAnimation(getContext(), ResUtil.getAnimId(getContext(),"cmge_find_out_right_to_left"));
			flipper.setDisplayedChild(2);
		}
	}

	/**
	 * Sets the activity's logo, title, info and step bar for this screen; onDetachedFromWindow
	 * clears each of them, so the next view starts from empty chrome.
	 */
	@Override
	protected void onAttachedToWindow() {
		activity.setLogoBarVisibility(View.VISIBLE);
		activity.setTitleBarVisible(true);
		activity.showSteps(View.VISIBLE, 1);
		activity.showInfo(ResourceUtil.getString(getContext(),ResUtil.getStringId(getContext(),"cmge_find_s1")));
		activity.showTitle(ResourceUtil.getString(getContext(),ResUtil.getStringId(getContext(),"cmge_find_s2")));
		activity.showDialog(ResourceUtil.getString(getContext(),ResUtil.getStringId(getContext(),"cmge_find_s3")));
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		activity.setLogoBarVisibility(View.GONE);
		activity.showInfo("");
		activity.showTitle("");
		activity.showDialog("");
		activity.showSteps(View.GONE, 0);
		activity.setTitleBarVisible(false);
		super.onDetachedFromWindow();
	}

	private ActivityTask<InitSimpleBundle> modifyTask;
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates this view. msg.obj's text "0" ends the countdown; any other value, e.g. "42",
	 * becomes "42" plus the suffix.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MSG_COUNTDOWN == msg.what) {
				String countdown = msg.obj.toString();
				if ("0".equals(countdown)) {
					resetVcodeButton();
				} else if(vcodeButton!=null){
					vcodeButton.setText(countdown+ ResourceUtil.getString(getContext(),ResUtil.getStringId(activity,"cmge_get_vcode_again")));
				}
			} else {
				super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Resource ids are looked up by name on every click and compared with the clicked view's
		// id.
		if (v.getId() == ResUtil.getId(activity, "cmge_get_verfiy_code_bt")) {
			// request vcode
			if (DeviceStore.checkThrottle()) {
				String phone = phoneEdit.getText().toString().trim();

				// Returns RESULT_OK or a message to show the user.
				String errorMessage = AccountValidator.checkPhoneNumber(phone,activity);
				if (!errorMessage.equals(AccountValidator.RESULT_OK)) {
					activity.showToast(errorMessage);
					return;
				}

				vcodeSender = new VCodeSender();
				// Requests a find-by-phone code for the session account and the typed phone; ticks
				// come back to handler tagged MSG_COUNTDOWN.
				vcodeSender.requestVCode(activity,SessionCache.getAccount(activity), phone,VCodeSender.VCodeType.RVCODE_FIND_PHONE_TYPE, handler, MSG_COUNTDOWN);
				// The button is locked at once with VCodeSender.countdownSeconds instead of
				// waiting for the first tick.
				startCountdown(VCodeSender.countdownSeconds);
			}
		} else if (v.getId() == ResUtil.getId(activity, "cmge_modify_submit_bt")) {
			String phone = phoneEdit.getText().toString().trim();
			// The phone number doubles as the username sent to the server.
			final String username = phone;
			final String vcode = vcodeEdit.getText().toString().trim();
			final String newPassword = newPasswordEdit.getText().toString().trim();
			final String confirmPassword = confirmPasswordEdit.getText().toString().trim();
			// Checks run in order (phone, code, new password, confirmation, match, network), and
			// the first failure shows a toast and stops.
			String errorMessage = AccountValidator.checkUsernameNotEmpty(phone,getContext());
			if (!errorMessage.equals(AccountValidator.RESULT_OK)) {
				activity.showToast(errorMessage);
				return;
			}
			errorMessage = AccountValidator.checkVerifyCodeNotEmpty(vcode,getContext());
			if (!errorMessage.equals(AccountValidator.RESULT_OK)) {
				activity.showToast(errorMessage);
				return;
			}
			errorMessage = AccountValidator.checkPasswordNotEmpty(newPassword,getContext());
			if (!errorMessage.equals(AccountValidator.RESULT_OK)) {
				activity.showToast(errorMessage);
				return;
			}
			errorMessage = AccountValidator.checkPasswordNotEmpty(confirmPassword,getContext());
			if (!errorMessage.equals(AccountValidator.RESULT_OK)) {
				activity.showToast(errorMessage);
				return;
			}

			// Compared only after both are known to be non-empty.
			if (!confirmPassword.equals(newPassword)) {
				activity.showToast(ResourceUtil.getString(getContext(),ResUtil.getStringId(activity,"cmge_password_match_error")));
				return;
			}

			if (!NetworkUtil.isNetworkConnected(getContext())) {
				activity.showToast(ResourceUtil.getString(getContext(),ResUtil.getStringId(activity,"cmge_no_netwrok_connected")));
				return;
			}

			modifyTask = new ActivityTask<InitSimpleBundle>() {
				@Override
				public Activity getActivity() {
					return activity;
				}

				@Override
				protected InitSimpleBundle doInBackground() {
					return requestModifyPassword();
				}

				@Override
				protected void onCancelled() {
				}

				protected InitSimpleBundle requestModifyPassword() {
					// Passes confirmPassword, which equals newPassword by this point, and null for
					// the second argument.
					return LoginApiClient.getInstance(FindPasswordView.this.getContext()).modifyPassword(username, null, confirmPassword, vcode, 2);
				}

				@Override
				protected void onResult(InitSimpleBundle result) {
					activity.dismissLoading();
					if (result != null) {
						if (result.code == 0) {
							// Saves the session account, not the typed phone, with the new
							// password and the current time.
							AccountStore.saveAccountRecord(activity,SessionCache.getAccount(FindPasswordView.this.getContext()),newPassword,System.currentTimeMillis());
							activity.showToast(ResourceUtil.getString(FindPasswordView.this.getContext(),ResUtil.getStringId(activity,"cmge_modify_password_ok")));
							activity.refreshPage();
						} else {
							if (result.message != null&& !"".equals(result.message)) {
								activity.showToast(result.message);
							}
						}
					} else {
						activity.showToast(ResourceUtil.getString(FindPasswordView.this.getContext(),ResUtil.getStringId(activity,"cmge_netwrok_error")));
					}
				}
			};
			modifyTask.execute();
			activity.showLoading();
		}
	}
}
