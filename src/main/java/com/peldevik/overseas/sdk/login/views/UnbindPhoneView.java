/*
 * Screen for unbinding the phone number from the current account: it shows the account and phone
 * in read-only fields filled from SessionCache, asks for a verification code and sends an unbind
 * request. The get-code button validates the phone, starts a VCodeSender request and a countdown
 * label, and the sender then reports counts to handler with MSG_VCODE until "0" resets the button.
 * Submit validates the inputs and runs an ActivityTask, and its result shows a success dialog or a
 * toast. unbindMode controls the disclaimer and which header parts the activity shows on attach,
 * and detaching hides them again.
 */
package com.peldevik.overseas.sdk.login.views;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.AccountInfo;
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
import com.peldevik.overseas.sdk.login.request.AccountStore;
import com.peldevik.overseas.sdk.login.request.AccountValidator;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class UnbindPhoneView extends BaseView{
	/**
	 * The value of what in the messages VCodeSender posts to handler; obj carries the count to
	 * display, and "0" ends the countdown.
	 */
	public static final int MSG_VCODE = 753951;
	/**
	 * Static, so it is shared by every instance: attach sets it to false and detach to true, and
	 * the most recent of these calls decides its value.
	 */
	public static boolean detached = false;
	
	/**
	 * Used only for the first label; the labels after it come from the counts posted to handler.
	 */
	private static final int VCODE_COUNTDOWN_SECONDS = 60;
	Button submitButton ;
	Button getCodeButton;
	EditText usernameEdit;
	EditText phoneEdit ;
	EditText codeEdit ;
	ImageView codeImage;
	private RelativeLayout userInfoLayout;
	private RelativeLayout passLayout;
	private RelativeLayout confirmPassLayout;
	private LinearLayout disclaimerLayout;
	public boolean unbindMode = false;
	TextView disclaimerText ;
	ActivityTask<InitBaseBundle> unbindTask;
	AsyncTask<String, Integer, Integer> asyncTask = null;
	Activity activity = null;
	BaseActivity baseActivity;
	
	/**
	 * Built with no Looper argument, so messages are handled on the thread that constructs this
	 * view. msg.obj is read without a null check, so every MSG_VCODE message must carry an obj.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_VCODE) {
				String str = msg.obj.toString();
				if("0".equals(str)){
					resetVcodeButton();
				}else{
					if(getCodeButton!=null){
						// For example, obj "42" sets the label to 42 followed by the "get again"
						// text.
						getCodeButton.setText(str+ResourceUtil.getString(getContext(), ResUtil.getStringId(baseActivity, "cmge_get_vcode_again")));
					}
				}
			}
			else {
				super.handleMessage(msg);
			}
		}
	};
	
	private VCodeSender vcodeRequest = null;

	public UnbindPhoneView(BaseActivity activity,boolean unbindMode) {
		// BaseView inflates the given layout first, so the findViewById calls in initViews can
		// find its children.
		super(activity, ResUtil.getLayoutId(activity, "cmge_unbind_phone_view"));
		this.unbindMode = unbindMode;
		this.baseActivity = activity;
		initViews();
	}

	private void initViews() {
		userInfoLayout = (RelativeLayout) findViewById(ResUtil.getId(baseActivity,"cmge_cmge_modify_userifo_layout"));
		userInfoLayout.setVisibility(View.VISIBLE);
		passLayout = (RelativeLayout) findViewById(ResUtil.getId(baseActivity, "cmge_modify_pass1"));
		passLayout.setVisibility(View.GONE);
		submitButton = (Button) findViewById(ResUtil.getId(baseActivity, "cmge_modify_submit_bt"));
		submitButton.setOnClickListener(this);
		submitButton.setText(ResUtil.getStringId(baseActivity, "cmge_unbindphone_title"));
		
		getCodeButton = (Button) findViewById(ResUtil.getId(baseActivity, "cmge_get_verfiy_code_bt"));
		getCodeButton.setOnClickListener(this);
		getCodeButton.setEnabled(true);
		getCodeButton.setSelected(false);
		
		usernameEdit = (EditText) findViewById(ResUtil.getId(baseActivity, "cmge_modify_username"));
		// Both fields are filled in and disabled, so the user cannot edit them; the submit and
		// get-code paths read their text back.
		usernameEdit.setText(SessionCache.getAccount(baseActivity));
		usernameEdit.setEnabled(false);
		
		phoneEdit  = (EditText) findViewById(ResUtil.getId(baseActivity, "cmge_bind_phonenumber_et"));
		phoneEdit.setText(SessionCache.getSessionKey(baseActivity));
		phoneEdit.setEnabled(false);
		
		codeImage = (ImageView)findViewById(ResUtil.getId(baseActivity, "cmge_user_account_info_vcode_img"));
		codeEdit = (EditText) findViewById(ResUtil.getId(baseActivity, "cmge_user_account_info_vcode_et"));
		// Same effect as ImageFocusSelector: the code image shows as selected while the code field
		// has focus.
		codeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					codeImage.setSelected(true);
				}else{
					codeImage.setSelected(false);
				}
			}
		});
		
		confirmPassLayout = (RelativeLayout) findViewById(ResUtil.getId(baseActivity, "cmge_cmge_pass_new_confirm_layout"));
		confirmPassLayout.setVisibility(View.GONE);
		
		disclaimerLayout = (LinearLayout) findViewById(ResUtil.getId(baseActivity, "cmge_change_unbind_dis_layout"));
		disclaimerText = (TextView) findViewById(ResUtil.getId(baseActivity, "cmge_change_unbind_dis_msg"));
		if(unbindMode){
			disclaimerLayout.setVisibility(View.VISIBLE);
			String changePassInfo = ResourceUtil.getString(getContext(),
					ResUtil.getStringId(baseActivity, "cmge_change_unbind_info"));
			// String.replace swaps every "x" in the text for the session key.
			disclaimerText.setText(changePassInfo.replace("x", SessionCache.getSessionKey(baseActivity)));
		}else{
			disclaimerLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Checks the username, phone, code and network in that order, toasting the first failure and
	 * stopping; the task starts and loading appears only after every check passes.
	 */
	private void submitUnbind() {
		final String username = usernameEdit.getText().toString().trim();
		String usernameMsg = AccountValidator.checkUsernameNotEmpty(username, getContext());
		if (!usernameMsg.equals(AccountValidator.RESULT_OK)) {
			baseActivity.showToast(usernameMsg);
			return;
		}
		String login_account = "";
		// When the login type equals AppSignature.accountLoginType, the account comes from the last
		// stored login and stays "" if none is stored. Otherwise it is the typed username.
		if (SdkPrefs.getLoginType(getContext()) == AppSignature.accountLoginType) {
			// take the account of the last stored login for this login type
			AccountInfo info = AccountStore.getLastLoginAccount(getContext());
			if (info != null) { 
				login_account = info.username;
			}
		} else {
			login_account = username;
		}
		// Copied into a final local so that the anonymous task can capture it.
		final String account = login_account;
		final String phone = phoneEdit.getText().toString().trim();
		String phonemsg = AccountValidator.checkPhoneNumber(phone, getContext());
		if (!phonemsg.equals(AccountValidator.RESULT_OK)) {
			baseActivity.showToast(phonemsg);
			return;
		}
		final String code = codeEdit.getText().toString().trim();
		String codemessage = AccountValidator.checkVerifyCodeNotEmpty(code, getContext());
		if(!codemessage.equals(AccountValidator.RESULT_OK)){
			baseActivity.showToast(codemessage);
			return;
		}
		if(!NetworkUtil.isNetworkAvailable(getContext())){
			baseActivity.showToast(ResourceUtil.getString(getContext(), ResUtil.getStringId(baseActivity, "cmge_no_netwrok_connected")));
			return;
		}
		unbindTask = new ActivityTask<InitBaseBundle>() {

			@Override
			public Activity getActivity() {
				return baseActivity;
			}

			@Override
			protected void onResult(InitBaseBundle result) {
				// dismissLoading runs first for every outcome. After it, code 0 shows the success dialog,
				// a non-empty message is toasted, and a null result shows the network-error toast.
				baseActivity.dismissLoading();
				if (result != null) {
					if (result.code == 0) {
						DialogUtil.showUnbindSuccess(baseActivity, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								baseActivity.refreshPage();
							}
						});
					} else if( !"".equals(result.message) && result.message!=null ){
						baseActivity.showToast(result.message);
					}
				} else {
					baseActivity.showToast(ResourceUtil.getString(getContext(), ResUtil.getStringId(baseActivity, "cmge_netwrok_error")));
				}
			}

			@Override
			protected InitBaseBundle doInBackground() {
				return requestUnbind();
			}

			@Override
			protected void onCancelled() {
				
			}

			protected InitBaseBundle requestUnbind() {
				// Uses the values captured when submit was pressed: the typed username, phone and
				// code, the resolved account, and the numeric argument exactly as written.
				return LoginApiClient.getInstance(getContext()).bindPhone(username, phone, code, 2, account);
			}

		};
		// Loading is shown right after execute, and onResult hides it again whatever the outcome.
		unbindTask.execute();
		baseActivity.showLoading();
	}


	/**
	 * Gives the button back its enabled, unselected state and normal label; handler calls this
	 * when it receives "0".
	 */
	private void resetVcodeButton(){
		
		getCodeButton.setEnabled(true);
		getCodeButton.setSelected(false);
		getCodeButton.setText(ResourceUtil.getString(getContext(),
				ResUtil.getStringId(baseActivity, "cmge_vcode_submit_bt")));
	}
	/**
	 * Disables the button at once, so taps during the countdown cannot send a second request; the
	 * first count shown is 60.
	 */
	private void startCountdown() {
		getCodeButton.setEnabled(false);
		getCodeButton.setSelected(true);
		getCodeButton.setText(VCODE_COUNTDOWN_SECONDS + ResourceUtil.getString(getContext(),
				ResUtil.getStringId(baseActivity, "cmge_get_vcode_again")));
	}
	
	
	@Override
	public void setBusy(boolean busy) {
		if(unbindTask!=null){
			// The busy flag is passed through unchanged, and any pending code request is also
			// cancelled. dismissLoading always runs.
			unbindTask.setCancelled(busy);
		}
		if (vcodeRequest != null)
			vcodeRequest.cancelRequest();
		baseActivity.dismissLoading();
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Cleared on attach, so a screen that is attached again reports itself as shown.
		detached = false;
		baseActivity.setTitleBarVisible(true);
		// Unbind mode sets the step header, info line and title, while the other mode sets only
		// the title description.
		if (unbindMode) {
			// This is undone in onDetachedFromWindow with showSteps(View.GONE, 0).
			baseActivity.showSteps(View.VISIBLE, 1);
			baseActivity.showInfo(ResourceUtil.getString(getContext(),
	                ResUtil.getStringId(baseActivity, "cmge_unbind_title")));
			baseActivity.showTitle(ResourceUtil.getString(getContext(),
	                ResUtil.getStringId(baseActivity, "cmge_bind_title")));
		} else {
			baseActivity.showTitleDesc(View.VISIBLE,ResourceUtil.getString(getContext(),
	                ResUtil.getStringId(baseActivity, "cmge_unbindphone_title")));
		}
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {

		if(v.getId()==ResUtil.getId(baseActivity, "cmge_modify_submit_bt")){
			// When checkThrottle returns false the click is dropped with no message.
			if(DeviceStore.checkThrottle()){
				submitUnbind();
			}
		}else if(v.getId()==ResUtil.getId(baseActivity, "cmge_get_verfiy_code_bt")){
			String account = usernameEdit.getText().toString().trim();
			String phonenumber = phoneEdit.getText().toString().trim();
			// The phone is validated first, and the empty checks below then end the request
			// quietly, for example when the account field is empty.
			String phoneMesg = AccountValidator.checkPhoneNumber(phonenumber, baseActivity);
			if (!phoneMesg.equals(AccountValidator.RESULT_OK)) {
				baseActivity.showToast(phoneMesg);
				return;
			}
			
			if(phonenumber == null || 
					phonenumber.equals("") ||
					account == null ||
					account.equals("")){
				return;
			}
			if (DeviceStore.checkThrottle()) {
				// Each request replaces the stored sender reference, so setBusy can cancel only
				// the latest request.
				vcodeRequest = new VCodeSender();
				vcodeRequest.requestVCode(baseActivity, account, phonenumber, VCodeSender.VCodeType.RVCODE_BIND_PHONE_TYPE,
						handler, MSG_VCODE);
				// The countdown label is set right after the request starts, and the labels that
				// follow arrive through handler.
				startCountdown();
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Marked before the header is torn down, so the shared flag reads true as soon as
		// detaching begins.
		detached = true;
		baseActivity.setTitleBarVisible(false);
		// showTitleDesc(View.GONE, "") also runs below for both modes, so in non-unbind mode it is sent
		// twice.
		if(!unbindMode){
			baseActivity.showTitleDesc(View.GONE, "");
		}else{
			// Each call undoes its counterpart from onAttachedToWindow for unbind mode.
			baseActivity.showSteps(View.GONE, 0);
			baseActivity.showInfo("");
			baseActivity.showTitle("");
		}
		baseActivity.showTitleDesc(View.GONE, "");
		super.onDetachedFromWindow();
	}

}
