/*
 * Shows either a form for binding a phone number to an account or, through the two-argument
 * constructor, a notice that a phone is already bound. In the form, the get-code button asks
 * VCodeSender for a verification code and starts a 60-second countdown on the button, which
 * messageHandler updates and resets. The submit button runs submitBind, which checks each field,
 * runs LoginApiClient.bindPhone in an ActivityTask and turns the result into a dialog or toast.
 * Attaching and detaching set and clear the host activity's title bar and the static isDetached
 * flag.
 */
package com.peldevik.overseas.sdk.login.views;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.AccountInfo;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.util.VCodeSender;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.dialog.DialogUtil;
import com.peldevik.overseas.sdk.login.model.BindInfoEntity;
import com.peldevik.overseas.sdk.login.model2.InitBaseBundle;
import com.peldevik.overseas.sdk.login.request.AccountStore;
import com.peldevik.overseas.sdk.login.request.AccountValidator;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class BindPhoneView extends BaseView{
	BaseActivity activity;
	String username;
	String phoneNumber;
	EditText usernameEdit;
	EditText phoneEdit;
	EditText codeEdit;
	EditText passwordEdit;
	ImageView usernameIcon;
	ImageView phoneIcon;
	ImageView codeIcon;
	ImageView passwordIcon;
	TextView changeBindMsg;
	LinearLayout changeBindLayout;
	Button submitButton;
	VCodeSender bindRequest;
	Button getVcodeButton;
	boolean changeBind = false;
	/**
	 * Static, so every instance shares it: attaching any BindPhoneView sets it false, and
	 * detaching one sets it true.
	 */
	public static boolean isDetached = false;
	private static final int VCODE_WAIT_SECONDS = 60;
	/**
	 * What-code given to VCodeSender along with messageHandler; handleMessage acts only on
	 * messages with this code and passes all others to the base Handler.
	 */
	public static final int BIND_VCODE_MESSAGE = 753951;
	ActivityTask<InitBaseBundle> bindTask = null;
	AsyncTask<String, Integer, Integer> asyncTask = null;
	private boolean autoFillPassword;
	private RelativeLayout passwordLayout;
	/**
	 * Made with the no-argument Handler constructor, so it is tied to the looper of the thread
	 * that builds the view, and it changes getVcodeButton on that thread.
	 */
	Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == BIND_VCODE_MESSAGE) {
				// remaining seconds of the countdown; "0" means it is over
				String status = msg.obj.toString();
				// For example, an object of "45" makes the button read 45 followed by the again
				// text, while "0" returns it to its default state through enableVcodeButton.
				if("0".equals(status)) {
					enableVcodeButton();
				} else {
					if(getVcodeButton != null)
						getVcodeButton.setText(status + ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_get_vcode_again")));
				}
			} else {
				super.handleMessage(msg);
			}
		}
		
	};
	/**
	 * Only the already-bound constructor sets this; the other constructors leave it empty.
	 */
	private String boundPhone = "";
	private TextView alreadyBoundMsg = null;
	
	/**
	 * Form mode for a first binding: changeBind stays false, so the change notice is hidden, and
	 * autoFill decides whether the password row is hidden and pre-filled.
	 */
	public BindPhoneView(BaseActivity activity, String username, boolean autoFill) {
		super(activity, ResUtil.getLayoutId(activity, "cmge_bind_phone_view"));
		this.activity = activity;
		this.changeBind = false;
		this.username = username;
		this.autoFillPassword = autoFill;
		initViews();
	}
	
	/**
	 * Already-bound mode inflates the done layout and never calls initViews, so the form fields
	 * and buttons are never assigned in this mode.
	 */
	public BindPhoneView(BaseActivity activity, String phone) {
		super(activity, ResUtil.getLayoutId(activity, "cmge_bind_phone_view_done"));
		this.activity = activity;
		this.changeBind = false;
		this.boundPhone = phone;
		initAlreadyBoundView();
	}
	
	private void initAlreadyBoundView(){
		alreadyBoundMsg = (TextView) findViewById(ResUtil.getId(activity, "cmge_already_binded_dis_msg"));
		String str = ResourceUtil.getString(activity,ResUtil.getStringId(activity, "cmge_already_finish_binding_phone"));
		// String.replace swaps every letter x in the resource text for the phone, so the template
		// marks where the number goes with x.
		str= str.replace("x", boundPhone);
		alreadyBoundMsg.setText(str);
	}
	
	/**
	 * Change-bind mode: phoneNumber fills the notice shown above the form. autoFillPassword keeps
	 * its default of false here, so the password row is shown and the username can be edited.
	 */
	public BindPhoneView(BaseActivity activity, boolean changeBind, String username, String phoneNumber) {
		super(activity, ResUtil.getLayoutId(activity, "cmge_bind_phone_view"));
		this.activity = activity;
		this.changeBind = changeBind;
		this.username = username;
		this.phoneNumber = phoneNumber;
		initViews();
	}
	
	private void initViews(){
		submitButton = (Button) findViewById(ResUtil.getId(activity, "cmge_bind_submit_btn"));
		submitButton.setOnClickListener(this);
		getVcodeButton = (Button) findViewById(ResUtil.getId(activity, "cmge_get_verfiy_code_bt"));
		getVcodeButton.setOnClickListener(this);
		getVcodeButton.setEnabled(true);
		getVcodeButton.setSelected(false);
		
		usernameEdit = (EditText) findViewById(ResUtil.getId(activity, "cmge_bind_username_et"));
		usernameEdit.setText(username);
		// Disabled at first; the branch below enables it again when the password is not
		// auto-filled, so that branch has to run after this line.
		usernameEdit.setEnabled(false);
		usernameIcon = (ImageView) findViewById(ResUtil.getId(activity, "cmge_bind_user_img"));
		usernameIcon.setSelected(true);
		
		passwordLayout = (RelativeLayout) findViewById(ResUtil.getId(getContext(), "cmge_bind_pass1"));
		passwordIcon = (ImageView) findViewById(ResUtil.getId(getContext(), "cmge_bind_pass1_img"));
		passwordEdit = (EditText) findViewById(ResUtil.getId(getContext(), "cmge_bind_password_et"));
		passwordEdit.setOnFocusChangeListener(new ImageFocusSelector(passwordIcon));
		// With auto-fill, the hidden password field is what submitBind reads. It comes from the
		// last login account when the login type equals AppSignature.accountLoginType, and otherwise
		// from the username. If no account is stored, the row is shown so it can be typed.
		if(autoFillPassword == false) {
			passwordLayout.setVisibility(View.VISIBLE);
			usernameEdit.setEnabled(true);
			usernameEdit.setOnFocusChangeListener(new ImageFocusSelector(usernameIcon));
		} else {
			passwordLayout.setVisibility(View.GONE);
			usernameIcon.setSelected(true);
			if (SdkPrefs.getLoginType(getContext()) == AppSignature.accountLoginType) {
				AccountInfo account = AccountStore.getLastLoginAccount(getContext());
				if(account != null) {
					passwordEdit.setText(account.password);
				} else {
					passwordLayout.setVisibility(View.VISIBLE);
				}
			} else {
				passwordEdit.setText(username);
			}
		}
		
		phoneIcon = (ImageView) findViewById(ResUtil.getId(activity, "cmge_bind_phone_img"));
		phoneEdit = (EditText) findViewById(ResUtil.getId(activity, "cmge_bind_phonenumber_et"));
		phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					phoneIcon.setSelected(true);
				} else {
					phoneIcon.setSelected(false);
				}
			}
			
		});
		
		codeIcon = (ImageView)findViewById(ResUtil.getId(activity, "cmge_bind_vcode_img"));
		codeEdit = (EditText) findViewById(ResUtil.getId(activity, "cmge_bind_code_et"));
		codeEdit.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					codeIcon.setSelected(true);
				} else {
					codeIcon.setSelected(false);
				}
				
			}
			
		});
		
		changeBindMsg = (TextView) findViewById(ResUtil.getId(activity, "cmge_change_bind_dis_msg"));
		changeBindLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "cmge_change_bind_dis_layout"));
		// Only the change-bind constructor can make changeBind true; phoneNumber then replaces
		// every x in the notice text.
		if(changeBind) {
			changeBindLayout.setVisibility(VISIBLE);
			String str = ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_change_bind_info"));
			str = str.replace("x", phoneNumber);
			changeBindMsg.setText(str);
		} else {
			changeBindLayout.setVisibility(GONE);
		}
		
		// IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to a full-screen extracted
		// editor, so the form stays in view while the user types.
		usernameEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		phoneEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		codeEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == ResUtil.getId(activity, "cmge_bind_submit_btn")) {
			// Both buttons act only when DeviceStore.checkThrottle returns true; taps it rejects
			// are dropped without any message.
			if(DeviceStore.checkThrottle()) {
				submitBind();
			}
		} else if(id == ResUtil.getId(activity, "cmge_get_verfiy_code_bt")){
			String username = usernameEdit.getText().toString().trim();
			String phone = phoneEdit.getText().toString().trim();
			// The phone check runs first and shows its own toast; after it passes, an empty
			// username returns without any message.
			String result = AccountValidator.checkPhoneNumber(phone, activity);
			if(!result.equals(AccountValidator.RESULT_OK)) {
				activity.showToast(result);
			} else {
				if(phone == null || phone.equals("")) {
					return;
				} 
				if(username == null || username.equals("")) {
					return;
				}
				if(DeviceStore.checkThrottle()) {
					bindRequest = new VCodeSender();
					// The countdown starts as soon as the request is sent, not when it succeeds;
					// any message VCodeSender posts with BIND_VCODE_MESSAGE reaches
					// messageHandler.
					bindRequest.requestVCode(activity, username, phone, VCodeSender.VCodeType.RVCODE_BIND_PHONE_TYPE, messageHandler, BIND_VCODE_MESSAGE);
					startVcodeCountdown();
				}
			}
		}
	}

	/**
	 * Checks the fields in the order username, password, phone, code and stops at the first
	 * failure with that check's toast; the bind runs in the background only when all four pass and
	 * the network is connected.
	 */
	private void submitBind(){
		final String username = usernameEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString().trim();
		String result = AccountValidator.checkUsernameNotEmpty(username, getContext());
		if(!result.equals(AccountValidator.RESULT_OK)) {
			activity.showToast(result);
			return;
		}
		result = AccountValidator.checkPasswordNotEmpty(password, getContext());
		if(!result.equals(AccountValidator.RESULT_OK)) {
			activity.showToast(result);
			return;
		}
		final String phone = phoneEdit.getText().toString().trim();
		result = AccountValidator.checkPhoneNumber(phone, getContext());
		if(!result.equals(AccountValidator.RESULT_OK)) {
			activity.showToast(result);
			return;
		}
		final String vcode = codeEdit.getText().toString().trim();
		result = AccountValidator.checkVerifyCodeNotEmpty(vcode, getContext());
		if(!result.equals(AccountValidator.RESULT_OK)) {
			activity.showToast(result);
			return;
		} else {
			if(NetworkUtil.isNetworkConnected(getContext())) {
				bindTask = new ActivityTask<InitBaseBundle>() {

					@Override
					public Activity getActivity() {
						return activity;
					}

					@Override
					protected void onResult(InitBaseBundle result) {
						// The screen is left before the result is inspected. Code 0 shows the
						// bound notice, whose button refreshes the page, 435 shows the
						// already-bound message, other codes show the server message if any, and
						// null shows a network error.
						activity.dismissLoading();
						if(result != null) {
							if(result.code == 0) {
								DialogUtil.showDirectlyBindPhoneDone(activity, new OnClickListener(){

									@Override
									public void onClick(View v) {
										activity.refreshPage();
									}
									
								});
							} else if(result.code == BindInfoEntity.CODE_ALREADY_BOUND) {
								DialogUtil.showMessageDialog(activity, new String[]{ResourceUtil.getString(activity.getBaseContext(), ResUtil.getStringId(activity.getBaseContext(), "cmge_already_finish_binding_phone"))});
							}else {
								if(result.message != null && !"".equals(result.message)) {
									activity.showToast(result.message);
								}
							}
						} else {
							activity.showToast(ResourceUtil.getString(getContext(), ResUtil.getStringId(getContext(), "cmge_netwrok_error")));
							
						}
					}

					@Override
					protected InitBaseBundle doInBackground() {
						return requestBind();
					}

					@Override
					protected void onCancelled() {
						
					}
					
					protected InitBaseBundle requestBind(){
						LoginApiClient client = LoginApiClient.getInstance(getContext());
						// Called from doInBackground; what it returns is what onResult inspects,
						// and a null result is shown as a network error.
						return client.bindPhone(username, phone, vcode, 1,password);
					}
					
				};
				// The loading indicator is shown after execute, and both onResult and setBusy
				// dismiss it.
				bindTask.execute();
				activity.showLoading();
			} else {
				activity.showToast(ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_no_netwrok_connected")));
			}
		}
	}

	/**
	 * Makes the button tappable and unselected again with its default label; runs when a countdown
	 * message carries "0".
	 */
	private void enableVcodeButton(){
		getVcodeButton.setEnabled(true);
		getVcodeButton.setSelected(false);
		getVcodeButton.setText(ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_vcode_submit_bt")));
	}
	
	/**
	 * Disables and selects the button and shows 60 followed by the again text until a handler
	 * message replaces that label.
	 */
	private void startVcodeCountdown(){
		getVcodeButton.setEnabled(false);
		getVcodeButton.setSelected(true);
		getVcodeButton.setText(VCODE_WAIT_SECONDS + ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_get_vcode_again")));
	}
	
	@Override
	public void setBusy(boolean busy) {
		if(bindTask != null) {
			bindTask.setCancelled(busy);
		}
		
		if(bindRequest != null) {
			bindRequest.cancelRequest();
		}
		
		activity.dismissLoading();
	}
	
	@Override
	protected void onAttachedToWindow() {
		// In change-bind mode the host shows step 2 with the unbind info and the bind title; in
		// the other modes it shows only the title description.
		isDetached = false;
		activity.setTitleBarVisible(true);
		if(changeBind) {
			activity.showSteps(View.VISIBLE, 2);
			activity.showInfo(ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_unbindphone_title")));
			activity.showTitle(ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_bindphone_title")));
		} else {
			activity.showTitleDesc(View.VISIBLE, ResourceUtil.getString(getContext(), ResUtil.getStringId(activity, "cmge_bindphone_title")));
		}
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Undoes what onAttachedToWindow set for the same branch, so the host's title bar, steps
		// and titles do not carry over to the next view.
		isDetached = true;
		activity.setTitleBarVisible(false);
		if(!changeBind) {
			activity.showTitleDesc(View.GONE, "");
		}else {
			activity.showSteps(View.GONE, 0);
			activity.showInfo("");
			activity.showTitle("");
		}
		super.onDetachedFromWindow();
	}

}
