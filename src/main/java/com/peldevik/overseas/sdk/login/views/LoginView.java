/*
 * Builds and runs the SDK's login screen: an account form, a one-key login button, a saved-account
 * dropdown and one button for each configured third-party plugin. Clicks go through onClick into
 * performLogin or startOneKeyLogin. Each of these checks the network, runs an ActivityTask, and in
 * onResult either hands a LoginResult to LoginActivity or switches to OneKeyLoginView. Plugin
 * callbacks set the static thirdPartyAccount and then call performLogin with a type for that
 * plugin. setViewContents switches between the form state and the one-key state. The attach and
 * detach callbacks size the dialog window and set the host activity's title and logo bars from the
 * PermissionMask flags.
 */
package com.peldevik.overseas.sdk.login.views;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevik.overseas.sdk.LoginResult;
import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.config.PermissionMask;
import com.peldevik.overseas.sdk.common.info.AccountInfo;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.util.ScreenUtils;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.LoginActivity;
import com.peldevik.overseas.sdk.login.ManagementCenterActivity;
import com.peldevik.overseas.sdk.login.dialog.LoginSession;
import com.peldevik.overseas.sdk.login.model2.OneKeyGameBundle;
import com.peldevik.overseas.sdk.login.model2.UserLoginBundle;
import com.peldevik.overseas.sdk.login.request.AccountDbHelper;
import com.peldevik.overseas.sdk.login.request.AccountStore;
import com.peldevik.overseas.sdk.login.request.AccountValidator;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.login.thirdlogin.ThirdLoginManager;
import com.peldevik.overseas.sdk.utils.ResUtil;
import com.peldevik.reflex.tools.ICmgeThirdLogin;
import com.peldevik.reflex.tools.ILoginCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks on its own controls through onClick and taps on dropdown rows through
 * onItemClick, telling the controls apart by resource id.
 */
public class LoginView extends BaseView implements AdapterView.OnItemClickListener {

	/**
	 * Third-party user id that userLoginExtended sends and setFacebookInfo saves. Only the
	 * Facebook callback sets it, and only when the plugin gives a non-blank id, so otherwise an
	 * earlier value stays in place.
	 */
	private String thirdPartyUid = "";
	/* UI Components */
	private BaseActivity activity;
	LayoutInflater inflater;

	private EditText usernameEdit;

	private EditText passwordEdit;

	private ImageView usernameIcon;
	private ImageView passwordIcon;
	private ImageView logoImage;
	private RelativeLayout userInfoLayout;

	private ViewGroup thirdPartyButtonContainer;

	/* params */
	public static String thirdPartyAccount = "";;
	/**
	 * Static, so every LoginView shares these values. performLogin writes username and password
	 * just before it starts the request, and doInBackground reads them later. The account manager
	 * click also overwrites username.
	 */
	public static String username = "";
	public static String password = "";

	/* requests */
	ActivityTask<UserLoginBundle> loginRequest;

	/* tasks */
	AsyncTask<Integer, Integer, Integer> loadTask;

	/* utils */
	LoginSession sessionHolder;

	private TextView titleView;
	private TextView accountManagerView;
	private TextView findPasswordView;
	private Button submitButton;
	private Button registerButton;
	private TextView contactView;
	private ImageView eyeIcon;
	public static boolean autoLoginEnabled;
	private RelativeLayout accountDropdown;
	private ImageView dropdownArrow;
	RelativeLayout thirdPartyLayout;
	private Button oneKeyButton;
	ActivityTask<OneKeyGameBundle> oneKeyRequest;

	private ICmgeThirdLogin facebookLogin = null;
	/* google login plugin */
	private ICmgeThirdLogin googleLogin = null;

	/**
	 * Database used for the account count stored in SdkPrefs.extFlag and for the fallback dropdown
	 * list. It is also told to invalidate an account when a dropdown row is deleted.
	 */
	AccountDbHelper accountDb;
	private AccountAdapter accountAdapter;
	/**
	 * Read once in the constructor. When present, it prefills the form and opens the view in form
	 * state.
	 */
	private AccountInfo lastAccount;
	/**
	 * Sizes in dp, converted with ScreenUtils.dpToPx for each plugin button: 30 high (the Google
	 * button uses 38 instead), 8 on the left and right, and 4 above.
	 */
	private final int buttonHeight = 30;
	private final int rowHeight = 60;
	private final int horizontalMargin = 8;
	private final int verticalMargin = 4;
	RelativeLayout passwordMoreLayout;
	/**
	 * Created lazily by refreshAccountList and then reused, so userLayoutWidth sizes it only when
	 * it is first created. showAccountPopup and dismissAccountPopup expect refreshAccountList to
	 * have run first.
	 */
	private PopupWindow accountPopup = null;
	private View thirdSpaceView;
	private ICmgeThirdLogin vkLogin = null;
	private TextView termsTextView;
	private CheckBox agreementCheckBox;
	private LinearLayout termsLayout;
	private ListView accountListView = null;
	/**
	 * When true, onAttachedToWindow applies the dialog theme, resizes the activity window and
	 * centres it.
	 */
	private boolean dialogMode = false;
	private int userLayoutWidth;

	public LoginView(BaseActivity act, boolean dialogMode) {
		super(act,
				ResUtil.getLayoutId(act, "cmge_login_view"));
		activity = act;
		this.dialogMode = dialogMode;
		inflater = LayoutInflater.from(getContext());
		accountDb = AccountDbHelper.getInstance(getContext());
		lastAccount = AccountStore.getLastLoginAccount(activity);

		// initViews needs activity and lastAccount, so it must run after both are set. An
		// exception from it is printed and swallowed, which leaves only the views wired before the
		// failure.
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * loginType decides where the credentials come from. The accountLoginType type reads and checks
	 * the form fields. The listed third-party types send thirdPartyAccount with an empty password.
	 * Any other value returns before any request is made.
	 */
	private void performLogin(final int loginType) {
		// The agreement box gates every login path, including the plugin callbacks, which call in
		// here directly rather than through onClick.
		if (!isAgreementChecked()) {
			return;
		}

		if (loginType == AppSignature.accountLoginType) {

			// The input is trimmed before validation. A field of only spaces fails the not-empty
			// check, and the saved credentials carry no surrounding whitespace.
			username = usernameEdit.getText().toString().trim();
			password = passwordEdit.getText().toString().trim();
			final String u = AccountValidator.checkUsernameNotEmpty(username, getContext());
			if (!u.equals(AccountValidator.RESULT_OK)) {
				activity.showToast(u);
				return;
			}

			final String p = AccountValidator.checkPasswordNotEmpty(password,
					getContext());
			if (!p.equals(AccountValidator.RESULT_OK)) {
				activity.showToast(p);
				return;
			}
		} else if (loginType == AppSignature.logLevel
				|| AppSignature.LOG_LEVEL_ERROR == loginType
				|| AppSignature.LOG_LEVEL_WARN == loginType
				|| AppSignature.LOG_LEVEL_DEBUG == loginType
				|| 5 == loginType
				|| AppSignature.LOG_LEVEL_NONE == loginType) {
			// For these types the plugin account becomes the username and the password is blank.
			// The literal 5 is the type that the VK callback in initViews passes.
			username = thirdPartyAccount;
			password = "";
		} else {
			return;
		}

		// The network is checked only after the inputs pass, so a blank field reports its own
		// error even when the device is offline.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			activity.showToast(ResourceUtil.getString(getContext(),
					ResUtil.getStringId(activity, "cmge_no_netwrok_connected")));
			return;
		}

		// Records how many accounts the database holds at the moment this login starts, before the
		// request runs.
		SdkPrefs.extFlag = accountDb.queryAllAccounts().size();

		// onResult dismisses the loading indicator first on every path, which pairs with the
		// showLoading call right after execute.
		loginRequest = new ActivityTask<UserLoginBundle>() {
			// Reset at the start of each onResult. It stays 0 for form logins and takes the
			// server's firstThirdLogin value for plugin logins.
			int resultCode = 0;

			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			protected void onResult(UserLoginBundle result) {
				activity.dismissLoading();
				resultCode = 0;
				// There are three outcomes: a null bundle shows the network error, a non-zero code
				// shows the server message if it has one, and code 0 finishes the login.
				if (result != null) {
					if (result.code == 0) {
						// Only the form login stores the credentials locally and reports result
						// code 0. Third-party logins report the server's loginResp.firstThirdLogin
						// instead.
						if (loginType == AppSignature.accountLoginType) {
							AccountStore.saveAccount(getContext(), username,
									password, SessionCache
											.getUserType(getContext()),
									result.loginResp.timestamp);
							resultCode = 0;
						} else {
							resultCode = result.loginResp.firstThirdLogin;
						}
						String token = SessionCache
								.getToken(getContext());
						// An empty cached token is replaced by the user type as text. For example,
						// a user type of 3 gives the token "3".
						if (token == null || "".equals(token)) {
							token = SessionCache.getUserType(getContext()) + "";
						}
						// Each flag counts as set only when it equals exactly 1; any other value
						// gives false. The phone flag comes from flagA and the other from flagB,
						// and LoginResult takes the phone flag first.
						final boolean isVerified = result.loginResp.flags.flagB == 1;
						final boolean isPhoneVerified = result.loginResp.flags.flagA == 1;
						final LoginResult loginResult = new LoginResult(token,
								SessionCache
										.getAccount(activity),
								SessionCache
										.getExpireTime(activity),
								resultCode,
								result.loginResp.supportSmsPrices, result.loginResp.timestamp,
								result.loginResp.sign, isPhoneVerified, isVerified);
						
						// The login type is saved only on success, after the LoginResult is built
						// and before LoginActivity is told.
						SdkPrefs.setLoginType(activity, loginType);

						// These are the two types the Facebook callback can pass: LOG_LEVEL_DEBUG
						// when it has a uid and logLevel when it does not. Both also save the
						// plugin account and uid.
						if (AppSignature.logLevel == loginType
								|| AppSignature.LOG_LEVEL_DEBUG == loginType) {

							SdkPrefs.setFacebookInfo(activity,
									thirdPartyAccount, thirdPartyUid);
						}
						((LoginActivity) activity).onLoginSuccess(loginResult);

					} else {
						if (result.message != null && !"".equals(result.message)) {
							activity.showToast(result.message);
						}
					}
				} else {
					activity.showToast(ResourceUtil.getString(getContext(),
							ResUtil.getStringId(activity, "cmge_netwrok_error")));
				}
			}

			@Override
			protected void onCancelled() {
			}

			@Override
			protected UserLoginBundle doInBackground() {
				// Only LOG_LEVEL_DEBUG sends thirdPartyUid, through userLoginExtended. Every other
				// type calls userLogin with the shared username, the password and the type.
				if (AppSignature.LOG_LEVEL_DEBUG == loginType) {
					return LoginApiClient.getInstance(getContext()).userLoginExtended(
						username, password, thirdPartyUid, loginType);
				}
				return LoginApiClient.getInstance(getContext()).userLogin(username,
						password, loginType);
			}
		};
		loginRequest.execute();
		activity.showLoading();
	}

	/**
	 * Finds every control by resource name through ResUtil and wires its listeners. It then adds a
	 * button for each plugin whose AppSignature id is non-empty and whose manager returns a
	 * plugin, and finally picks the starting state from lastAccount. Plugins are added in the
	 * order Facebook, Google, VK, Twitter, Line, which fixes their order in the container.
	 */
	private void initViews() {
		// Hidden here first; onAttachedToWindow later sets the title bar again from the
		// PermissionMask flags.
		activity.setTitleBarVisible(false);

		logoImage = (ImageView) findViewById(ResUtil.getId(activity, "cmge_login_logo_img"));
		logoImage.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// A zero id or a blank string leaves the logo click doing nothing. Otherwise the
				// string is parsed as a URI and opened with ACTION_VIEW.
				int strId = ResUtil.getStringId(activity, "cmge_net_add");
				if (strId != 0) {
					String param = ResourceUtil.getString(activity, strId);
					if (param != null && !param.trim().equals("")) {
						Uri uri = Uri.parse(param);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						activity.startActivity(intent);
					}
				}
			}
		});
		usernameIcon = (ImageView) findViewById(ResUtil.getId(activity, "cmge_login_user_img"));

		usernameEdit = (EditText) findViewById(ResUtil.getId(activity, "cmge_login_username_et"));
		usernameEdit.setOnFocusChangeListener(new ImageFocusSelector(
				usernameIcon));

		passwordIcon = (ImageView) findViewById(ResUtil.getId(activity, "cmge_login_pass_img"));
		
		passwordEdit = (EditText) findViewById(ResUtil.getId(activity, "cmge_login_password_et"));
		passwordEdit.setOnFocusChangeListener(new ImageFocusSelector(
				passwordIcon));

		eyeIcon = (ImageView) findViewById(ResUtil.getId(activity, "cmge_login_eye_img"));
		// The eye starts unselected with the closed-eye image, which matches a password field that
		// hides its text. Each tap flips the selection, the image and the input type together so
		// the three stay in step.
		eyeIcon.setSelected(false);
		eyeIcon.setBackgroundResource(ResUtil.getDrawableId(activity, "cmge_eye_off"));
		eyeIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (eyeIcon.isSelected()) {
					eyeIcon.setSelected(false);
					eyeIcon.setBackgroundResource(ResUtil.getDrawableId(activity, "cmge_eye_off"));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					eyeIcon.setSelected(true);
					eyeIcon.setBackgroundResource(ResUtil.getDrawableId(activity, "cmge_eye_on"));
					passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		userInfoLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "cmge_login_user_info_layout"));
		submitButton = (Button) findViewById(ResUtil.getId(activity, "cmge_login_submit_bt"));
		// These controls all share onClick, which tells them apart by comparing the view id with
		// ResUtil ids.
		submitButton.setOnClickListener(this);

		registerButton = (Button) findViewById(ResUtil.getId(activity, "cmge_register_btn"));
		registerButton.setOnClickListener(this);

		accountManagerView = (TextView) findViewById(ResUtil.getId(activity, "cmge_account_manager_tv"));
		accountManagerView.setOnClickListener(this);

		findPasswordView = (TextView) findViewById(ResUtil.getId(activity, "cmge_find_password_tv"));
		findPasswordView.setOnClickListener(this);

		contactView = (TextView) findViewById(ResUtil.getId(activity, "cmge_login_contact_tv"));
		contactView.setOnClickListener(this);

		thirdPartyLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "cmge_login_thirdparty_layout"));
		thirdPartyButtonContainer = (ViewGroup) findViewById(ResUtil.getId(activity, "third_login_btn_view"));

		oneKeyButton = (Button) findViewById(ResUtil.getId(activity, "cmge_onekey_bt"));
		oneKeyButton.setOnClickListener(this);

		dropdownArrow = (ImageView) findViewById(ResUtil.getId(activity, "cmge_login_down"));
		thirdSpaceView = findViewById(ResUtil.getId(activity, "cmge_button_third_space_view"));
		accountDropdown = (RelativeLayout) findViewById(ResUtil.getId(activity, "cmge_login_down_container"));
		accountDropdown.setOnClickListener(this);

		passwordMoreLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "cmge_login_passm_layout"));

		termsLayout = (LinearLayout) findViewById(ResUtil.getId(activity, "cmge_reg_terms_layout"));
		String strTerms = SdkPrefs.getSeventhValue(activity);
		// The terms row needs both a non-empty seventh pref value and a non-zero flagStorage;
		// otherwise it is removed from the layout.
		if(strTerms == null || "".equals(strTerms) || PermissionMask.flagStorage == 0) {
			termsLayout.setVisibility(View.GONE);
		} else {
			termsLayout.setVisibility(View.VISIBLE);
		}

		// init facebook
		if(AppSignature.facebookAppId != null && !"".equals(AppSignature.facebookAppId)) {
			
			facebookLogin = ThirdLoginManager.getInstance().getFbLogin();
			if (facebookLogin != null) {
				facebookLogin.loginPrepare(new ILoginCallBack() {

					@Override
					public void loginResult(boolean success, String account,
											String userId, HashMap<String, String> ext) {
						// A failed login or a blank account shows the login-failed toast and
						// starts no request.
						if (success && (account != null && !account.trim().equals(""))) {

							thirdPartyAccount = account;

							int type;
							// A non-blank user id is kept in thirdPartyUid and selects
							// LOG_LEVEL_DEBUG, which routes to userLoginExtended. Without one, the
							// type is logLevel.
							if (userId != null && !userId.trim().equals("")) {
								thirdPartyUid = userId;
								type = AppSignature.LOG_LEVEL_DEBUG;
							} else {
								type = AppSignature.logLevel;
							}
							performLogin(type);

						} else {
							activity.showToast(ResourceUtil.getString(activity,
									ResUtil.getStringId(activity, "cmge_login_fail")));
						}
					}

				}, null);
				View facebookBtnView = facebookLogin.getButtonView(activity, ResUtil.getDrawableId(activity, "cmge_img_facebook_s"));
				if (facebookBtnView != null) {
					// The Facebook and Twitter button views are used as Buttons so their text can
					// be styled or replaced.
					Button b = (Button) facebookBtnView;
					b.setTextSize(16.0F);
					// Weight 1 with MATCH_PARENT width lets the buttons share the container's
					// space. The bottom margin is 0, so the gap between buttons comes from the 4
					// dp top margin alone.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(activity, buttonHeight));
					params.weight = 1;
					params.setMargins(ScreenUtils.dpToPx(activity, horizontalMargin), ScreenUtils.dpToPx(
							activity, verticalMargin), ScreenUtils.dpToPx(activity, horizontalMargin), 0);
					thirdPartyButtonContainer.addView(facebookBtnView, params);
				}

			}
		}
		
		
		/* init google */
		if(AppSignature.googleAppId != null && !"".equals(AppSignature.googleAppId)) {
			googleLogin = ThirdLoginManager.getInstance().getGsLogin();
			if (googleLogin != null) {
				googleLogin.loginPrepare(new ILoginCallBack() {

					@Override
					public void loginResult(boolean success, String account,
											String userId, HashMap<String, String> ext) {
						// Google logins need a non-blank account and always use LOG_LEVEL_ERROR,
						// with no uid path.
						if (success && (account != null && !account.trim().equals(""))) {

							thirdPartyAccount = account;

							performLogin(AppSignature.LOG_LEVEL_ERROR);
						} else {
							activity.showToast(ResourceUtil.getString(activity,
									ResUtil.getStringId(activity, "cmge_login_fail")));
						}
					}

				}, null);
				// The Google button gets a drawable id of 0 and a 38 dp height instead of
				// buttonHeight.
				View googleBtnView = googleLogin.getButtonView(activity, 0);
				if (googleBtnView != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(activity, 38));
					params.weight = 1;
					params.setMargins(ScreenUtils.dpToPx(activity, horizontalMargin), ScreenUtils.dpToPx(
							activity, verticalMargin), ScreenUtils.dpToPx(activity, horizontalMargin), 0);
					thirdPartyButtonContainer.addView(googleBtnView, params);
				}
			}
		}
		/* init vk */
		if(AppSignature.vkAppId != null && !"".equals(AppSignature.vkAppId)) {
			vkLogin = ThirdLoginManager.getInstance().getVkLogin();
			if (vkLogin != null) {
				vkLogin.loginPrepare(new ILoginCallBack() {

					@Override
					public void loginResult(boolean success, String account,
											String userId, HashMap<String, String> ext) {
						// VK, like Twitter and Line, checks only the success flag. The account
						// goes to performLogin as given, and a failure shows nothing.
						if (success) {

							thirdPartyAccount = account;

							performLogin(5);
						}
					}

				}, null);
				View vkBtnView = vkLogin.getButtonView(activity, ResUtil.getDrawableId(activity, "cmge_img_vk_s"));
				if (vkBtnView != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(activity, buttonHeight));
					params.weight = 1;
					params.setMargins(ScreenUtils.dpToPx(activity, horizontalMargin), ScreenUtils.dpToPx(
							activity, verticalMargin), ScreenUtils.dpToPx(activity, horizontalMargin), 0);
					thirdPartyButtonContainer.addView(vkBtnView, params);
					// VK and Line buttons get a click listener here that starts the plugin's own
					// login. The Facebook, Google and Twitter buttons keep whatever click
					// behaviour their plugin gave them.
					vkBtnView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							vkLogin.autoMaticallLogin(activity);
						}
					});
				}
			}
		}
		/* init twitter */
		if(AppSignature.twitterClientId != null && !"".equals(AppSignature.twitterClientId)) {
			twitterLogin = ThirdLoginManager.getInstance().getTwLogin();
			if (twitterLogin != null) {
				// The Twitter client id and secret reach the plugin as the scopes array of
				// loginPrepare. Line passes only its channel id the same way.
				final String[] scopes = { AppSignature.twitterClientId,
						AppSignature.twitterClientSecret };
				twitterLogin.loginPrepare(new ILoginCallBack() {

					@Override
					public void loginResult(boolean success, String account,
											String userId, HashMap<String, String> ext) {
						if (success) {

							thirdPartyAccount = account;

							performLogin(AppSignature.LOG_LEVEL_WARN);
						}

					}

				}, scopes);
				View twitterBtnView = twitterLogin.getButtonView(activity, 0);
				if (twitterBtnView != null) {
					Button b = (Button) twitterBtnView;
					// Replaces the Twitter button's label with the SDK's submit string resource.
					b.setText(ResUtil.getStringId(activity, "cmge_login_submit"));
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(activity, buttonHeight));
					params.weight = 1;
					params.setMargins(ScreenUtils.dpToPx(activity, horizontalMargin), ScreenUtils.dpToPx(
							activity, verticalMargin), ScreenUtils.dpToPx(activity, horizontalMargin), 0);
					thirdPartyButtonContainer.addView(twitterBtnView, params);

				}
			}
		}
		
		
		/* init line */
		if(AppSignature.lineChannelId != null && !"".equals(AppSignature.lineChannelId)) {
			lineLogin = ThirdLoginManager.getInstance().getLineLogin();
			if (lineLogin != null) {
				final String[] scopes = { AppSignature.lineChannelId };
				lineLogin.loginPrepare(new ILoginCallBack() {

					@Override
					public void loginResult(boolean success, String account,
											String userId, HashMap<String, String> ext) {
						if (success) {

							thirdPartyAccount = account;

							performLogin(AppSignature.LOG_LEVEL_NONE);
						}

					}

				}, scopes);
				View lineBtnView = lineLogin.getButtonView(activity, ResUtil.getDrawableId(activity, "cmge_img_line_s"));
				if (lineBtnView != null) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(activity, buttonHeight));
					params.weight = 1;
					params.setMargins(ScreenUtils.dpToPx(activity, horizontalMargin), ScreenUtils.dpToPx(
							activity, verticalMargin), ScreenUtils.dpToPx(activity, horizontalMargin), 0);
					thirdPartyButtonContainer.addView(lineBtnView, params);

					lineBtnView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							lineLogin.autoMaticallLogin(activity);
						}
					});
				}
			}
		}

		// Hides the whole third-party area when no plugin produced a button. onAttachedToWindow
		// repeats this check and can also show the area again.
		if (thirdPartyButtonContainer.getChildCount() == 0) {
			thirdPartyLayout.setVisibility(View.GONE);
		}

		agreementCheckBox = (CheckBox) findViewById(ResUtil.getId(activity, "cmge_reg_cb_sele"));
		termsTextView = (TextView) findViewById(ResUtil.getId(activity, "cmge_reg_txt_protocal"));
		termsTextView.setOnClickListener(this);

		// setFlags replaces the paint's flags with the underline flag alone instead of adding it
		// to the existing flags.
		termsTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		/* set the visible of the account form */
		if (lastAccount != null) {
			usernameEdit.setText(lastAccount.username);
			passwordEdit.setText(lastAccount.password);
			setViewContents(true);
		} else {
			setViewContents(false);
		}
	}

	/**
	 * Asks the server for a generated account. On success it stores the account and moves to
	 * OneKeyLoginView with the new credentials and a prepared LoginResult, so the login is not
	 * finished from here.
	 */
	private void startOneKeyLogin() {
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			activity.showToast(ResourceUtil.getString(getContext(),
					ResUtil.getStringId(activity, "cmge_no_netwrok_connected")));
			return;
		}

		oneKeyRequest = new ActivityTask<OneKeyGameBundle>() {

			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			protected void onResult(OneKeyGameBundle result) {
				activity.dismissLoading();
				if (result != null) {
					
					if (result.code == 0) {
						// A code-0 reply with an empty account or password does not return here.
						// Like a null bundle, it falls through to the network-error toast below.
						if (result.oneKeyGame.account != null
								&& !"".equals(result.oneKeyGame.account)
								&& result.oneKeyGame.password != null
								&& !"".equals(result.oneKeyGame.password)) {

							AccountStore.saveAccount(getContext(),
									result.oneKeyGame.account,
									result.oneKeyGame.password,
									SessionCache.getUserType(getContext()),
									result.oneKeyGame.timestamp);

							String token = SessionCache
									.getToken(getContext());
							if (token == null || "".equals(token)) {
								token = SessionCache.getUserType(getContext()) + "";
							}

							// For one-key accounts the result code is fixed at 1 and both
							// verification flags at false. The form login instead passes 0 and the
							// server's flags.
							final LoginResult loginResult = new LoginResult(token,
									result.oneKeyGame.account,
									SessionCache
											.getExpireTime(activity),
									1, result.oneKeyGame.supportSmsPrices, result.oneKeyGame.timestamp,
									result.oneKeyGame.sign, false,
									false);
							
							// The generated account is recorded as a form-type login.
							SdkPrefs.setLoginType(activity, AppSignature.accountLoginType);
							
							activity.switchView(new OneKeyLoginView(
									(LoginActivity) activity,
									result.oneKeyGame.account, 
									result.oneKeyGame.password, loginResult));

							return;
						}
					} else {
						if (result.message != null && !"".equals(result.message)) {
							activity.showToast(result.message);
						}
						return;
					}
				} 
				activity.showToast(ResourceUtil.getString(getContext(),
						ResUtil.getStringId(activity, "cmge_netwrok_error")));
			}

			@Override
			protected void onCancelled() {
			}

			@Override
			protected OneKeyGameBundle doInBackground() {
				return LoginApiClient.getInstance(getContext()).oneKeyLogin();
			}
		};
		oneKeyRequest.execute();
		activity.showLoading();
	}

	/* dropdown view for accounts */
	ArrayList<AccountInfo> accountItems = new ArrayList();
	ArrayList<AccountDbHelper.DbAccount> savedAccounts = new ArrayList<AccountDbHelper.DbAccount>();
	ArrayList<AccountStore.LocalAccount> savedAccountEntries = new ArrayList<AccountStore.LocalAccount>();

	/**
	 * Rebuilds accountItems from scratch on every dropdown tap. AccountStore entries are preferred
	 * and are added in reverse of their stored order. Only when there are none does it fall back
	 * to the database's valid accounts, in query order. The dropdown stays clickable only if one
	 * of the two sources has entries.
	 */
	private void refreshAccountList() {
		View userView = findViewById(ResUtil.getId(activity, "cmge_login_user_layout"));
		// popup width follows the user input layout
		userLayoutWidth = userView.getWidth(); 
		accountItems.clear();
		savedAccountEntries = AccountStore.loadLocalAccounts(
				activity, true);
		if (savedAccountEntries.size() > 0) {
			accountDropdown.setClickable(true);

			for (int i = savedAccountEntries.size() - 1; i >= 0; i--) {
				AccountStore.LocalAccount account = savedAccountEntries
						.get(i);
				AccountInfo info = new AccountInfo(account.username,
						account.password, 1);
				accountItems.add(info);
			}
		} else {
			savedAccounts = accountDb.queryValidAccounts();
			if (savedAccounts.size() > 0) {
				accountDropdown.setClickable(true);
				for (int i = 0; i < savedAccounts.size(); i++) {
					AccountDbHelper.DbAccount account = savedAccounts
							.get(i);
					AccountInfo info = new AccountInfo(
							account.userName, account.userPassword,
							1);
					accountItems.add(info);
				}
			} else {
				accountDropdown.setClickable(false);
			}

		}

		// list for select menu
		if (accountAdapter == null) {
			// The adapter holds a reference to accountItems, not a copy. clear() here, deletions
			// in getView and the reads in onItemClick therefore all act on the same list.
			accountAdapter = new AccountAdapter(accountItems);
		} else {
			accountAdapter.setAccounts(accountItems);
		}

		if (accountListView == null) {
			accountListView = new ListView(activity);
		}
		
		accountListView.setDivider(getResources().getDrawable(ResUtil.getDrawableId(activity, "cmge_img_line")));
		accountListView.setCacheColorHint(0xFFEFEEE8);
		accountListView.setOnItemClickListener(this);
		accountListView.setAdapter(accountAdapter);

		if (accountPopup == null) {
			accountPopup = new PopupWindow(accountListView, userLayoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		}
		accountPopup.setFocusable(true);
		// Focusable and outside-touchable, so a tap outside closes the popup. Closing it fires the
		// dismiss listener, which resets the arrow image.
		accountPopup.setOutsideTouchable(true);
		accountPopup
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						// reset the arrow image
						if(dropdownArrow != null) {
							dropdownArrow.setBackgroundResource(ResUtil.getDrawableId(activity, "cmge_arrow_down"));
						}
					}
				});
		accountPopup.setBackgroundDrawable(getResources().getDrawable(ResUtil.getDrawableId(activity, "cmge_input_down")));
	}
	
	/**
	 * When the box is unchecked, shows the agree-first toast and returns false. Callers simply
	 * stop on false.
	 */
	private boolean isAgreementChecked() {
		if (!agreementCheckBox.isChecked()) {
			activity.showToast(ResourceUtil.getString(getContext(),
					ResUtil.getStringId(activity, "cmge_agree_no")));
			return false;
		}
		return true;
	}
	
	/**
	 * true shows the account form with the register button and password-help row and hides the
	 * one-key button; false does the reverse. The logo's top margin is 0 dp in form state and 10
	 * dp otherwise. onClick and canGoBack read oneKeyButton's visibility to tell which state is
	 * current.
	 */
	private void setViewContents(boolean showAccountForm) {
		if (showAccountForm) {
			userInfoLayout.setVisibility(View.VISIBLE);
			oneKeyButton.setVisibility(View.GONE);
			registerButton.setVisibility(View.VISIBLE);
			passwordMoreLayout.setVisibility(View.VISIBLE);
			thirdSpaceView.setVisibility(View.GONE);
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)logoImage.getLayoutParams();
			linearParams.topMargin = ScreenUtils.dpToPx(activity, 0);
		} else {
			userInfoLayout.setVisibility(View.GONE);
			oneKeyButton.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.GONE);
			passwordMoreLayout.setVisibility(View.GONE);
			thirdSpaceView.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams)logoImage.getLayoutParams();
			linearParams.topMargin = ScreenUtils.dpToPx(activity, 10);
		}
	}


	/**
	 * Kept in each row's tag so a recycled row reuses its looked-up views.
	 */
	class AccountViewHolder {
		TextView nameView;
		RelativeLayout deleteButton;
	}

	public class AccountAdapter extends BaseAdapter {

		ArrayList<AccountInfo> accounts;

		public AccountAdapter(ArrayList<AccountInfo> accounts) {
			this.accounts = accounts;
		}

		public void setAccounts(ArrayList<AccountInfo> accounts) {
			this.accounts = accounts;
		}

		public int getCount() {
			return accounts.size();
		}

		public Object getItem(int position) {
			return accounts.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Log.e("position", position + "");

			// Copied into finals for the delete listener below, which removes the row at the
			// position it had when bound.
			final String username = accounts.get(position).username;
			final String password = accounts.get(position).password;

			AccountViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(ResUtil.getLayoutId(activity, "cmge_account_list_item"), null);
				holder = new AccountViewHolder();
				holder.nameView = (TextView) convertView.findViewById(ResUtil.getId(activity, "cmge_account_name"));
				holder.deleteButton = (RelativeLayout) convertView
						.findViewById(ResUtil.getId(activity, "cmge_account_dele"));
				convertView.setTag(holder);
			} else {
				holder = (AccountViewHolder) convertView.getTag();
			}
			holder.nameView.setText(username);

			// The listener is replaced on every bind, so a recycled row deletes the account it
			// currently shows.
			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AccountStore.LocalAccount account = new AccountStore.LocalAccount(
							username, password, 0);
					// accounts is the same list as accountItems, so the row also drops out of what
					// onItemClick indexes.
					accounts.remove(position);
					// if the removed account is the one in the input field, clear
					// the text
					if (usernameEdit.getText().toString().trim()
							.equals(account.username)) {
						usernameEdit.setText("");
						passwordEdit.setText("");
					}

					// The account is removed from both sources. If it stayed in either,
					// refreshAccountList could list it again: the local store is read first and
					// the database is used when the local store is empty.
					accountDb.invalidateAccount(username);

					AccountStore.removeAccount(activity, account);

					// Deleting the last entry closes the popup and returns the view to one-key
					// state.
					if (accounts.size() == 0) {
						dismissAccountPopup();
						setViewContents(false);
					}

					accountAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}
	}

	@Override
	public void setBusy(boolean busy) {
		if (loginRequest != null) {
			Logger.logMessage("Login Request is going to be cancelled");
			loginRequest.setCancelled(busy);

		}
		if(oneKeyRequest != null) {
			Logger.logMessage("OneKeyGame Request is going to be cancelled");
			oneKeyRequest.setCancelled(busy);
		}

	}

	@Override
	public boolean canGoBack() {
		// Back is handled here only when no account is remembered and the form is showing. In that
		// case it returns to one-key state and reports true; otherwise it reports false.
		if (AccountStore.getLastLoginAccount(activity) == null && View.GONE == oneKeyButton.getVisibility()) {
			setViewContents(false);
			return true;
		}
		return false;
	}

	public void showAccountPopup() {
		RelativeLayout userLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "cmge_login_user_layout"));
		// Opens under the user layout, shifted up 2 px. The arrow shows its selected image until
		// the dismiss listener resets it.
		accountPopup.showAsDropDown(userLayout, 0, -2);
		dropdownArrow.setBackgroundResource(ResUtil.getDrawableId(activity, "cmge_arrow_down_sel"));
	}

	public void dismissAccountPopup() {
		accountPopup.dismiss();
	}

	@Override
	protected void onAttachedToWindow() {
		// Sizes the window in dp: 300 wide by 470 high in portrait and 469 by 330 in landscape,
		// with each height capped at the display height. For example, if 470 dp comes to 1410 px
		// on a display 900 px tall, the window is 900 px high.
		if (dialogMode) {

			activity.setTheme(ResUtil.getStyleId(activity, "cmge_dialogtheme"));
			Display displayDevice = activity.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
			if (Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation) {

				lp.height = ScreenUtils.dpToPx(activity, 470);
				if (lp.height > displayDevice.getHeight()) {
					lp.height = displayDevice.getHeight();
				}
				lp.width = ScreenUtils.dpToPx(activity, 300);
			} else {

				lp.height = ScreenUtils.dpToPx(activity, 330);
				if (lp.height > displayDevice.getHeight()) {
					lp.height = displayDevice.getHeight();
				}
				lp.width = ScreenUtils.dpToPx(activity, 469);

				// Landscape also trims the logo, bottom and third-party margins and sets the three
				// main buttons to 35 dp to fit the shorter window.
				LinearLayout linearLogo = (LinearLayout) findViewById(ResUtil.getId(activity, "cmge_login_logo_ll"));
				((ViewGroup.MarginLayoutParams) linearLogo.getLayoutParams()).topMargin = ScreenUtils.dpToPx(getContext(), 4);
				((ViewGroup.MarginLayoutParams) linearLogo.getLayoutParams()).bottomMargin = ScreenUtils.dpToPx(getContext(), 9);

				RelativeLayout bottom = (RelativeLayout) findViewById(ResUtil.getId(activity, "cmge_login_bottom"));
				((ViewGroup.MarginLayoutParams) bottom.getLayoutParams()).topMargin = ScreenUtils.dpToPx(getContext(), 4);

				RelativeLayout thirdLayout = (RelativeLayout) findViewById(ResUtil.getId(activity, "cmge_login_thirdparty_layout"));
				((ViewGroup.MarginLayoutParams) thirdLayout.getLayoutParams()).topMargin = ScreenUtils.dpToPx(getContext(), 4);

				((ViewGroup.MarginLayoutParams)registerButton.getLayoutParams()).height = ScreenUtils.dpToPx(getContext(),35);
				((ViewGroup.MarginLayoutParams)oneKeyButton.getLayoutParams()).height = ScreenUtils.dpToPx(getContext(),35);
				((ViewGroup.MarginLayoutParams)submitButton.getLayoutParams()).height = ScreenUtils.dpToPx(getContext(),35);
			}

			lp.gravity = Gravity.CENTER;
			// The size and gravity changes take effect when the attributes are passed back through
			// setAttributes.
			activity.getWindow().setAttributes(lp);
		}

		// With flagNetwork 0, the host's logo and title bars start visible with the login title.
		// flagStorage 0 then hides this view's own logo, and then flagCamera 0 hides the bars
		// again while any other flagCamera value leaves them visible. A non-zero flagStorage shows
		// the in-view logo and hides the bars. With flagNetwork non-zero the bars are hidden and
		// flagStorage alone decides the in-view logo.
		if (PermissionMask.flagNetwork == 0) {
			activity.setLogoBarVisibility(View.VISIBLE);
			activity.setTitleBarVisible(true);
			activity.showTitleDesc(View.VISIBLE, ResourceUtil.getString(getContext(),
					ResUtil.getStringId(activity, "cmge_login_title")));
			if (PermissionMask.flagStorage == 0) {
				logoImage.setVisibility(View.GONE);
				if (PermissionMask.flagCamera != 0) {
					if (PermissionMask.flagCamera == 1) {
						activity.setLogoBarVisibility(View.VISIBLE);
						activity.setTitleBarVisible(true);
					} 
				} else {
					activity.setLogoBarVisibility(View.GONE);
					activity.setTitleBarVisible(false);
				}
			} else {
				logoImage.setVisibility(View.VISIBLE);
				activity.setLogoBarVisibility(View.GONE);
				activity.setTitleBarVisible(false);
			}
		} else {
			activity.setLogoBarVisibility(View.GONE);
			activity.setTitleBarVisible(false);
			if (PermissionMask.flagStorage == 0) {
				logoImage.setVisibility(View.GONE);
			} else {
				logoImage.setVisibility(View.VISIBLE);
			}
		}
		
		// Recomputed on each attach from the container's child count, which hides or shows the
		// third-party area.
		if(thirdPartyButtonContainer != null && thirdPartyButtonContainer.getChildCount() == 0) {
			thirdPartyLayout.setVisibility(View.GONE);
		} else if(thirdPartyButtonContainer != null && thirdPartyButtonContainer.getChildCount() > 0) {
			thirdPartyLayout.setVisibility(View.VISIBLE);
		}
		// super runs after all the layout changes, and postInvalidate then asks for a redraw that
		// includes them.
		super.onAttachedToWindow();
		postInvalidate();
	}

	@Override
	public void onClick(View v) {
		int id =  v.getId();
		if (id == ResUtil.getId(activity, "cmge_login_submit_bt")) {
			// In one-key state the submit button first reveals the form. Only a press while the
			// form is showing tries to log in, after DeviceStore.allowOperation and the agreement
			// check.
			if (oneKeyButton.getVisibility() == View.VISIBLE) {
				setViewContents(true);
			} else {
				// When allowOperation returns false, the click is dropped without a message.
				if(!DeviceStore.allowOperation()) {
					return;
				}
				if (isAgreementChecked()) {
					performLogin(AppSignature.accountLoginType);
				}
			}

		} else if (id == ResUtil.getId(activity, "cmge_onekey_bt")) {
			if(!DeviceStore.allowOperation()) {
				return;
			}
			if (isAgreementChecked()) {
				startOneKeyLogin();
			}
		} else if (id == ResUtil.getId(activity, "cmge_register_btn")) {
			if (!isAgreementChecked()) {
				return;
			}
			// RegisterView is built with mainView's current width and height.
			activity.switchView(new RegisterView(activity, mainView.getWidth(), mainView.getHeight()));
		} else if (id == ResUtil.getId(activity, "cmge_account_manager_tv")) {
			// Overwrites the shared static username with the typed text before opening the
			// management centre.
			username = usernameEdit.getText().toString().trim();
			ManagementCenterActivity.start(activity, false, username);
		} else if (id == ResUtil.getId(activity, "cmge_find_password_tv")) {
			activity.switchView(new FindPasswordView(activity));
		} else if (id == ResUtil.getId(activity, "cmge_login_contact_tv")) {
			activity.switchView(new CustomerServicesView(activity, true));
		} else if (id == ResUtil.getId(activity, "cmge_login_down_container")) {
			// The list is rebuilt before the show-or-hide decision. A tap on an open popup closes
			// it, and an empty list never opens one.
			refreshAccountList();
			if (accountPopup.isShowing() || accountItems.size() == 0) {
				dismissAccountPopup();
			} else {
				showAccountPopup();
			}
		} else if (id == ResUtil.getId(activity, "cmge_reg_txt_protocal")) {
			activity.switchView(new TermsView(getContext(), activity));
		} else if(id == ResUtil.getId(activity, "cmge_g_sign_in_button")){
			
		}
	}

	@Override
	protected void onDetachedFromWindow() {

		// Sets the common theme on every detach, whether or not attach applied the dialog theme.
		activity.setTheme(ResUtil.getStyleId(activity, "cmge_commonTheme"));
		// This mirrors onAttachedToWindow. With flagNetwork 0, detaching also reports View.GONE with
		// an empty message.
		if (PermissionMask.flagNetwork == 0) {
			activity.setLogoBarVisibility(View.GONE);
			activity.setTitleBarVisible(false);
			activity.showTitleDesc(View.GONE, "");
		} else {
			activity.setLogoBarVisibility(View.GONE);
			activity.setTitleBarVisible(false);
		}
		super.onDetachedFromWindow();
	}


	/**
	 * Set in initViews like the other plugin fields. They stay null when the plugin's id is empty
	 * or its manager returns none.
	 */
	private ICmgeThirdLogin lineLogin = null;
	private ICmgeThirdLogin twitterLogin = null;
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		// position indexes accountItems, the list the adapter shows. The chosen entry fills both
		// fields and closes the popup without logging in.
		AccountInfo item = accountItems.get(position);

		usernameEdit.setText(item.username);
		passwordEdit.setText(item.password);
		dismissAccountPopup();
	}

	
}
