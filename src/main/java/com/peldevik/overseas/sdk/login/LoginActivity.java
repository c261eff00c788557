/*
 * Runs the SDK login flow. A static entry point either shows a quick auto-login dialog over the
 * caller's activity or launches this activity, which initializes the SDK behind a spinner and then
 * shows a stack of login pages. startLogin stores the caller's callback and the direct-login flag
 * in static fields before the activity starts, and onCreate reads them, so that order matters.
 * Without direct login, the start view runs SdkInitHelper.initSdk on an ActivityTask; on success
 * the prepared root layout replaces the start view and a LoginView is pushed. Pages live in
 * viewStack: switchView pushes and shows one, back pops and shows the previous one, and emptying
 * the stack reports USER_QUIT to the callback.
 */
package com.peldevik.overseas.sdk.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevik.overseas.sdk.ILoginCallback;
import com.peldevik.overseas.sdk.InitResult;
import com.peldevik.overseas.sdk.LoginResult;
import com.peldevik.overseas.sdk.SdkInitHelper;
import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.config.PermissionMask;
import com.peldevik.overseas.sdk.common.info.AccountInfo;
import com.peldevik.overseas.sdk.common.info.ContactInfo;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.dialog.LoadingDialog;
import com.peldevik.overseas.sdk.login.request.AccountStore;
import com.peldevik.overseas.sdk.login.request.AccountValidator;
import com.peldevik.overseas.sdk.login.thirdlogin.ThirdLoginManager;
import com.peldevik.overseas.sdk.login.views.AutoLoginView;
import com.peldevik.overseas.sdk.login.views.FindPasswordView;
import com.peldevik.overseas.sdk.login.views.LoginView;
import com.peldevik.overseas.sdk.utils.ResUtil;
import com.peldevik.reflex.tools.ICmgeThirdLogin;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Serves two layouts in turn: the start view while the SDK initializes, then rootView with a title
 * bar and a scrollable content area. The content area shows the top of viewStack.
 */
public class LoginActivity extends BaseActivity implements OnClickListener {

	/**
	 * login Callback method required by merchants
	 */
	private static ILoginCallback loginCallback;

	/**
	 * the layoutInflater
	 */
	private LayoutInflater layoutInflater;
	/**
	 * the PackageManager
	 */
	PackageManager packageManager;
	/**
	 * Set to the base context in onCreate; every resource lookup through ResUtil in this class
	 * uses it.
	 */
	Context appContext = null;

	/**
	 * Looked up by initLoginViews, so this stays null until rootView is the content view;
	 * setTitleBarVisible checks for that.
	 */
	private LinearLayout titleBar;
	private LinearLayout logoBar;
	private ScrollView contentScroll;
	// the backbutton
	ImageView backButton;
	// Sub-page of the title
	private TextView titleDesc;
	private LinearLayout titleSteps;
	private Button step1Button;
	private Button step2Button;
	private Button step3Button;

	private TextView startDisplayText;
	private TextView phoneText;
	private TextView emailText;
	private Button confirmButton;
	/**
	 * the thread execute the init
	 */
	ActivityTask<InitResult> initTask;

	/**
	 * Navigation history of login pages; the top entry is the page shown in contentScroll. Step
	 * buttons, back handling and the loading dialog's cancel action all act on the top entry.
	 */
	private Stack<BaseView> viewStack = new Stack<BaseView>();
	/**
	 * Shared layout params that make each page fill the scroll view; reused by every updateContent
	 * call.
	 */
	private FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * Whether the login page is opened directly, skipping the initialization
	 */
	public static boolean isDirectLogin = false;
	/**
	 * Whether the transparent theme was requested
	 */
	private boolean themeFlag = false;

	/**
	 * Intent extra key that carries the theme flag from startLogin to onCreate.
	 */
	private static final String themeExtraKey = "THEME";

	private ImageView rotateImage = null;
	private RotateAnimation rotateAnimation = null;

	String emailAddress = "";
	String hotlinePhone = "";
	private View rootView = null;
	/**
	 * Set to true once the SDK is initialized or login is direct; the delayed contact-info thread
	 * reads it to decide whether to show phone and email.
	 */
	private boolean initDone = false;

	/***
	 *  Loading spinner
	 */
	private LoadingDialog loadingDialog = null;


	/**
	 * get application's signature KeyHash
	 */
	public static String getSignatureHash(Context context)
	{
		// Stays empty if the package has no signatures. If any exception occurs it is replaced by
		// that exception's message, so callers may get error text instead of a hash.
		String keyhash = "";
		try {
			final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Each signature is hashed with SHA and Base64 encoded, and keyhash is overwritten on
			// each pass, so with several signatures only the last one's hash is returned.
			for (Signature signature : info.signatures) {
				final MessageDigest msgDigest = MessageDigest.getInstance("SHA");
				msgDigest.update(signature.toByteArray());
				keyhash = Base64.encodeToString(msgDigest.digest(), Base64.DEFAULT);
				Log.e("getKeyHashes()", "keyhashes:" + keyhash);
			}
		} catch (Exception e) {
			keyhash = e.getLocalizedMessage();
			e.printStackTrace();
		}

		return keyhash;
	}

	/**
	 * Open the login page interface
	 *
	 * @param directLogin
	 *            Whether it is a direct login
	 * @param callback
	 *            Login callback interface for the merchants to achieve
	 * @param theme
	 *            Whether to use the transparent theme
	 */
	public static synchronized void login(final Activity activity, final boolean directLogin,
										  final ILoginCallback callback, final boolean theme) {
		// The auto-login choice is read from DeviceStore here, so callers of login don't pass it.
		startLogin(activity, directLogin, callback, theme, DeviceStore.isAutoLogin(activity));
	}

	/**
	 *
	 * @param activity
	 *            activity
	 * @param directLogin
	 *            Whether it is a direct login
	 * @param callback
	 *            Login callback interface for the merchants to achieve
	 * @param theme
	 *            Whether to use the transparent theme
	 * @param autoLogin
	 *            Whether the quick landing
	 */
	public static synchronized void startLogin(final Activity activity, final boolean directLogin,
											   final ILoginCallback callback, final boolean theme, final boolean autoLogin) {
		// Without a host activity or a callback nothing is launched and nothing is reported.
		if(activity == null || callback == null) {
			return;
		}
		Context appContext = activity.getBaseContext();
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra(themeExtraKey, theme);
		// Static state read later by onCreate and onUserQuit. A new call overwrites the flag and
		// the callback of any earlier call.
		isDirectLogin = directLogin;
		LoginActivity.loginCallback = callback;

		// It is determined whether the quick landing.
		if (!isDirectLogin && autoLogin && NetworkUtil.isNetworkAvailable(appContext)) {
			// Whether to support quick landing
			int savedLogType = SdkPrefs.getLoginType(appContext);
			// Account login gets the quick dialog only when a last account was saved, its username
			// passes either the non-empty or the format check, and its password is not empty.
			if (AppSignature.accountLoginType == savedLogType) {
				AccountInfo info = AccountStore.getLastLoginAccount(appContext);
				if ((info != null)
						&& (
						(AccountValidator.RESULT_OK == AccountValidator
								.checkUsernameNotEmpty(
										info.username,
										activity))
								|| (AccountValidator.RESULT_OK == AccountValidator
								.checkUsernameFormat(
										info.username,
										activity)))
						&& AccountValidator.RESULT_OK == AccountValidator
						.checkPasswordNotEmpty(
								info.password,
								activity)) {
					showAutoLoginDialog(activity, directLogin, info, callback, theme, savedLogType);
					return;
				}
			} else {
				// Any saved login type other than accountLoginType reaches auto login only when it
				// equals AppSignature.logLevel or LOG_LEVEL_DEBUG and stored Facebook info is
				// non-empty.
				if(AppSignature.logLevel == savedLogType || AppSignature.LOG_LEVEL_DEBUG == savedLogType) {
					// The stored map supplies the open id as the first AccountInfo argument and
					// the group id as the second; the third argument is 0.
					Map<String, String> facebookinfo = SdkPrefs.getFacebookInfo(appContext);
					if (facebookinfo != null && (!facebookinfo.isEmpty())) {
						String facebookopenid = facebookinfo.get("SDK_EXT_FACEBOOK_OPENID");
						String username = facebookinfo.get("SDK_EXT_FACEBOOK_GROUPID");
						// Returning here means the login activity is not started; the auto-login
						// dialog takes over on the caller's activity.
						showAutoLoginDialog(activity, isDirectLogin, new AccountInfo(facebookopenid, username, 0), callback, theme, savedLogType);
						return;
					}
				}
			}
		}
		// NEW_TASK is needed because the start call goes through the application context rather
		// than through the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.getApplicationContext().startActivity(intent);
	}

	/**
	 * Quick landing window
	 *
	 * @param activity
	 *            activity display window
	 * @param directLogin
	 *            Whether it is a direct login
	 * @param loginInfo
	 *            Quick login required information
	 * @param callback
	 *            Login callback functions
	 * @param theme
	 *            Interface theme
	 * @param type
	 *            Logon type
	 */
	public static synchronized void showAutoLoginDialog(final Activity activity,
														boolean directLogin, final AccountInfo loginInfo,
														final ILoginCallback callback, final boolean theme,
														final int type) {

		// The dialog is built and shown only when the caller's window has a decor view; otherwise
		// this returns silently and no callback fires.
		View activityRootView = activity.getWindow().getDecorView();
		final Dialog dialog = new Dialog(activity, ResUtil.getStyleId(activity, "slyx_quick_login_dialog"));
		final AutoLoginView loginView = new AutoLoginView(activity, dialog, loginInfo, callback, type, theme);
		loginView.setFocusable(true);
		loginView.setFocusableInTouchMode(true);
		if(activityRootView != null) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(loginView);

			Window win = dialog.getWindow();
			win.getDecorView().setPadding(0, 0, 0, 0);
			// The dialog window sits at the top, spans the full width, wraps its height and is
			// drawn at 70 percent opacity.
			WindowManager.LayoutParams wl = win.getAttributes();
			win.setGravity(Gravity.TOP);
			wl.x = 0;
			wl.y = 0;
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

			wl.alpha = 0.7f;

			win.setAttributes(wl);
			dialog.show();
			// Focus moves to the view after show so it can receive input at once.
			loginView.requestFocus();
		}
	}

	/**
	 * Adds the permission to the list when it is not granted; returns false when no rationale should be shown
	 */
	private boolean checkPermission(List<String> permissionList, String permission) {
		// A granted permission leaves the list untouched and returns true. Example:
		// READ_PHONE_STATE not granted and no rationale due → added to the list, returns false.
		int hasPermission = ContextCompat.checkSelfPermission(this, permission);
		if (hasPermission != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(permission);
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				return false;
			}
		}
		return true;
	}

	private void setContactVisibility(final int visibility) {
		// Posted to the UI thread because the delayed thread in initStartView calls this from the
		// background.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				phoneText.setVisibility(visibility);
				emailText.setVisibility(visibility);
			}
		});
	}

	/**
	 * Display Initialize the loading interface
	 */
	private void initStartView() {
		// Clears the session before initialization starts, so each start-view pass begins without
		// one.
		SessionCache.clearSession(appContext);
		setContentView(ResUtil.getLayoutId(appContext, "cmge_start_view"));
		startDisplayText = (TextView) findViewById(ResUtil.getId(appContext, "cmge_start_display_tv"));
		rotateImage = (ImageView) findViewById(ResUtil.getId(appContext, "cmge_start_img_rotate"));
		phoneText = (TextView) findViewById(ResUtil.getId(appContext, "cmge_start_phone_tv"));
		emailText = (TextView) findViewById(ResUtil.getId(appContext, "cmge_start_email_tv"));
		confirmButton = (Button) findViewById(ResUtil.getId(appContext, "cmge_start_confirm_btn"));
		confirmButton.setOnClickListener(this);
		// The hotline comes from DeviceStore contact info. When that is missing or empty, the
		// SERVICES_PHONE manifest meta-data is used instead.
		packageManager = getPackageManager();
		// Customer service phone contact information
		ContactInfo contactInfo = DeviceStore.getContactsInfo(appContext);
		if (contactInfo == null || contactInfo.hotline == null || "".equals(contactInfo.hotline)) {
			try {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				// If metaData is null, the get call throws; the catch logs it and hotlinePhone
				// stays as it was.
				Bundle bundle = appInfo.metaData;
				String phone = (bundle.get("SERVICES_PHONE") != null) ? bundle.get("SERVICES_PHONE").toString() : "";
				if (phone != null && !"".equals(phone)) {
					// The cmge_hotline template has every lowercase "x" replaced. For example, a
					// template "Tel: x" with phone 123 gives "Tel: 123", and any other "x" in the
					// template is replaced too.
					hotlinePhone = ResourceUtil.getString(getBaseContext(),
							ResUtil.getStringId(appContext, "cmge_hotline")).replace("x", phone);
				}
			} catch (Exception e) {
				Logger.logMessage(e.getMessage());
			}

		} else {
			// Contact info from DeviceStore takes priority over manifest meta-data.
			hotlinePhone = ResourceUtil
					.getString(getBaseContext(), ResUtil.getStringId(appContext, "cmge_hotline"))
					.replace("x", contactInfo.hotline);
		}

		// Customer service mailbox contact information
		if (contactInfo == null || contactInfo.email == null || "".equals(contactInfo.email)) {

			try {
				ApplicationInfo appInfo = packageManager.getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				Bundle bundle = appInfo.metaData;
				// Same lookup as the phone number, using the SERVICES_EMAIL meta-data key and the
				// cmge_email template.
				String email = (bundle.get("SERVICES_EMAIL") != null) ? bundle.get("SERVICES_EMAIL").toString() : "";

				if (email != null && !"".equals(email)) {
					emailAddress = ResourceUtil.getString(getBaseContext(),
							ResUtil.getStringId(appContext, "cmge_email")).replace("x", email);
				}
			} catch (Exception e) {
				Logger.logMessage(e.getMessage());
			}

		} else {
			emailAddress = ResourceUtil
					.getString(getBaseContext(), ResUtil.getStringId(appContext, "cmge_email"))
					.replace("x", contactInfo.email);
		}

		phoneText.setText(hotlinePhone);
		emailText.setText(emailAddress);

		// Phone and email start hidden. A background thread shows them after 3000 ms, but only if
		// initialization has not succeeded by then.
		initDone = false;
		setContactVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!initDone && phoneText != null && emailText != null) {
					setContactVisibility(View.VISIBLE);
				}
			}
		}.start();

		// Runs after the contact texts are set, because the failure paths in startInit make them
		// visible.
		startInit();
	}

	private RotateAnimation getRotateAnimation(){
		// Built once and reused: a full turn around the view's center every 1500 ms, repeating
		// without end at constant speed.
		if (rotateAnimation == null){
			rotateAnimation = new RotateAnimation(0, 360,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(1500);
			rotateAnimation.setRepeatMode(Animation.RESTART);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
		}
		return rotateAnimation;
	}

	/**
	 * Also the retry path: the confirm button calls this again after a failure. It first hides the
	 * button and message and restarts the spinner.
	 */
	private void startInit() {
		confirmButton.setVisibility(View.GONE);
		startDisplayText.setVisibility(View.GONE);
		rotateImage.setVisibility(View.VISIBLE);
		rotateImage.startAnimation(getRotateAnimation());

		// Whether the network connection
		if (!NetworkUtil.isNetworkAvailable(getBaseContext())) {
			setContactVisibility(View.VISIBLE);
			showToast(ResourceUtil.getString(getBaseContext(),
					ResUtil.getStringId(appContext, "cmge_no_netwrok_connected")));
			rotateImage.clearAnimation();
			rotateImage.setVisibility(View.GONE);
			startDisplayText.setText(ResourceUtil.getString(
					getBaseContext(), ResUtil.getStringId(appContext,
							"cmge_sdk_init_local_network_error")));
			startDisplayText.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
		} else {
			// The task runs initSdk in the background and delivers the result to onResult;
			// initTask is kept so onDestroy can mark it cancelled.
			initTask = new ActivityTask<InitResult>() {

				@Override
				public Activity getActivity() {
					return LoginActivity.this;
				}

				@Override
				protected InitResult doInBackground() {
					return SdkInitHelper.initSdk(getBaseContext());
				}

				@Override
				protected void onResult(InitResult result) {
					// The spinner stops and contacts show for every result. A null result then
					// returns with nothing more shown.
					rotateImage.clearAnimation();
					rotateImage.setVisibility(View.GONE);
					setContactVisibility(View.VISIBLE);
					if (result == null) return;
					if (result.code == InitResult.INIT_SUCCEEDED) {
						Logger.logMessage("Sdk Initilization is done");
						initDone = true;
						// On success the start view is replaced by rootView, which must happen
						// before initLoginViews looks up its children.
						setContentView(rootView);
						initLoginViews();
						titleBar.setVisibility(View.GONE);

						switchView(new LoginView(LoginActivity.this, themeFlag));
					} else {
						// The network-or-server error code is matched ignoring case and shown as a
						// localized message; any other failure shows result.desc as it is.
						if (InitResult.INIT_NETWORK_OR_SERVER_ERROR.equalsIgnoreCase(result.desc)) {
							startDisplayText.setText(ResourceUtil.getString(
									getBaseContext(), ResUtil.getStringId(
											appContext,
											"cmge_sdk_init_network_server_error")));
						} else {
							startDisplayText.setText(result.desc);
						}

						confirmButton.setVisibility(View.VISIBLE);
						startDisplayText.setVisibility(View.VISIBLE);
					}

				}

				@Override
				protected void onCancelled() {
				}
			};
			initTask.execute();
		}
	}

	/**
	 * Must run after setContentView(rootView), since findViewById searches the current content
	 * view. It fills the fields that the page callbacks use.
	 */
	private void initLoginViews() {
		titleBar = (LinearLayout) findViewById(ResUtil.getId(appContext,
				"cmge_title_bar"));
		logoBar = (LinearLayout) findViewById(ResUtil.getId(appContext,
				"cmge_logo_bar"));
		// The logo bar is hidden whenever PermissionMask.flagStorage is 0.
		logoBar.setVisibility((PermissionMask.flagStorage == 0) ? View.GONE : View.VISIBLE);
		backButton = (ImageView) findViewById(ResUtil.getId(appContext,
				"cmge_back"));
		backButton.setOnClickListener(this);
		titleDesc = (TextView) findViewById(ResUtil.getId(appContext,
				"cmge_title_desc"));
		titleSteps = (LinearLayout) findViewById(ResUtil.getId(appContext,
				"cmge_title_steps"));
		step1Button = (Button) findViewById(ResUtil.getId(appContext, "cmge_step1"));
		step1Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The step buttons act only when the top page is a FindPasswordView; on other
				// pages a click does nothing.
				if (viewStack.peek() instanceof FindPasswordView) {
					((FindPasswordView)viewStack.peek()).showStepOne();
				}
			}
		});
		step2Button = (Button) findViewById(ResUtil.getId(appContext, "cmge_step2"));
		step2Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewStack.peek() instanceof FindPasswordView) {
					((FindPasswordView)viewStack.peek()).showStepTwo();
				}
			}
		});
		step3Button = (Button) findViewById(ResUtil.getId(appContext, "cmge_step3"));
		step3Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewStack.peek() instanceof FindPasswordView) {
					((FindPasswordView)viewStack.peek()).showStepThree();
				}
			}
		});

		contentScroll = (ScrollView) findViewById(ResUtil.getId(appContext,
				"cmge_login_content"));
	}

	/**
	 * Returns true only when both permissions are already granted. Otherwise it requests the
	 * missing ones with request code 0 and returns false, and onRequestPermissionsResult continues
	 * the start.
	 */
	private boolean requestPermissions() {
		List<String> permissionFails = new ArrayList<>();
		List<String> permissionNeedRequests = new ArrayList<>();
		if (!checkPermission(permissionNeedRequests, Manifest.permission.READ_PHONE_STATE)) {
			permissionFails.add("read phone");
		}

		if (!checkPermission(permissionNeedRequests, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			permissionFails.add("Read Tcard");
		}

		if (permissionNeedRequests.size() > 0) {
			String[] permissions = permissionNeedRequests.toArray(new String[permissionNeedRequests.size()]);
			ActivityCompat.requestPermissions(this, permissions, 0);
			return false;
		}
		return true;
	}

	/**
	 * Show loading
	 */
	@Override
	public void showLoading() {
		// Any earlier dialog is dismissed first, so at most one loading dialog is tracked.
		dismissLoading();
		if (!isFinishing()) {
			loadingDialog = new LoadingDialog(this, new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog shows a toast and calls setBusy(true) on the current
					// page, and only when a page exists.
					if (viewStack.size() > 0) {
						showToast(ResourceUtil.getString(getBaseContext(),
								ResUtil.getStringId(appContext, "cmge_operate_cancelled")));
						viewStack.peek().setBusy(true);
					}
				}
			});
			try {
				// Exceptions from showing the dialog are ignored, so a failed show leaves
				// loadingDialog set but not visible.
				loadingDialog.showLoading();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void setLogoBarVisibility(final int visibility) {
		if (logoBar != null) {
			// The logo bar stays hidden whenever flagStorage is 0.
			logoBar.setVisibility((PermissionMask.flagStorage == 0) ? View.GONE : visibility);
		}
	}

	@Override
	public void showMenuTabs(int visibility, int step) {

	}

	/**
	 * Title
	 */
	@Override
	public void showTitleDesc(int visibility, String desc) {
		// visibility goes straight to setVisibility, so it must be View.VISIBLE, INVISIBLE or GONE.
		titleDesc.setVisibility(visibility);
		if (desc != null) {
			titleDesc.setText(desc);
		}
	}

	/**
	 * Login Successful, closed APP
	 * @param loginResult
	 */
	public void onLoginSuccess(final LoginResult loginResult) {
		// Success reports code 0 with "SUCCEEDED" and sets AppSignature.debugEnabled to true
		// before the activity closes.
		if (loginCallback != null) {
			AppSignature.debugEnabled = true;
			loginCallback.callback(0, "SUCCEEDED", loginResult);
		} else {
			Logger.logMessage("logincallback is null");
		}
		finish();
		Logger.logMessage("LoginActivity Finished");
	}

	@Override
	public void switchView(BaseView view) {
		// The page is pushed before it is shown, so a later back press returns to the page below
		// it.
		viewStack.push(view);
		updateContent(view);
	}

	@Override
	public void showToast(final String msg) {
		// Posted to the UI thread so background tasks can call it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void setTitleBarVisible(boolean visible) {
		if(visible) {
			if (titleBar == null)
				return;
			titleBar.setVisibility(View.VISIBLE);
		} else {
			if (titleBar == null)
				return;
			titleBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void dismissLoading() {
		// The dialog is dismissed only while it is showing and the activity is not finishing. The
		// reference is cleared in every case.
		if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
			loadingDialog.dismissLoading();
		}
		loadingDialog = null;
	}

	@Override
	public void showSteps(int visibility, int step) {
		// A step outside 1 to 3 leaves the selection unchanged.
		titleSteps.setVisibility(visibility);
		// Exactly one of the three step buttons is selected for steps 1 to 3.
		if(step == 1) {
			step1Button.setSelected(true);
			step2Button.setSelected(false);
			step3Button.setSelected(false);
		} else if(step == 2) {
			step1Button.setSelected(false);
			step2Button.setSelected(true);
			step3Button.setSelected(false);
		} else if(step == 3) {
			step1Button.setSelected(false);
			step2Button.setSelected(false);
			step3Button.setSelected(true);
		}
	}

	@Override
	public void showInfo(String msg) {
		// Writes the message onto the first step button's label.
		step1Button.setText(msg);
	}

	public void setRememberLogin(boolean rememberLogin) {
	}

	@Override
	public void finishPage() {
		// Pops without redrawing; onBackPressed shows the new top page itself.
		if (viewStack.size() > 0) {
			viewStack.pop();
		}
	}

	@Override
	public void showTitle(String info) {
		// Writes the text onto the second step button's label.
		step2Button.setText(info);
	}

	@Override
	public void refreshPage() {
		// Behaves exactly like the back button.
		onBackPressed();
	}

	@Override
	public void showDialog(String okName) {
		// Writes the text onto the third step button's label.
		step3Button.setText(okName);
	}

	public void onUserQuit() {
		// AppSignature.debugEnabled is cleared only when login was not opened directly. The
		// callback then gets code -2 with "USER_QUIT".
		if (!isDirectLogin) {
			AppSignature.debugEnabled = false;
		}
		if (loginCallback != null) {
			loginCallback.callback(-2, "USER_QUIT", null);
		} else {
			Logger.logMessage("logincallback is null");
		}
		finish();
		Logger.logMessage("LoginActivity Finished");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		ICmgeThirdLogin tempLogin = null;
		// Each third-party login is matched by its own request code, in the order gs, vk, tw,
		// line. If none matches, a present fb login receives the result whatever the request code.
		if (ThirdLoginManager.getInstance().getGsLogin() != null && ThirdLoginManager.getInstance().getGsLogin().getRequestCode() == requestCode) {
			// gs
			tempLogin = ThirdLoginManager.getInstance().getGsLogin();
		} else if (ThirdLoginManager.getInstance().getVkLogin() != null && ThirdLoginManager.getInstance().getVkLogin().getRequestCode() == requestCode) {
			// vk
			tempLogin = ThirdLoginManager.getInstance().getVkLogin();
		} else if (ThirdLoginManager.getInstance().getTwLogin() != null && ThirdLoginManager.getInstance().getTwLogin().getRequestCode() == requestCode) {
			// tw
			tempLogin = ThirdLoginManager.getInstance().getTwLogin();
		} else if (ThirdLoginManager.getInstance().getLineLogin() != null && ThirdLoginManager.getInstance().getLineLogin().getRequestCode() == requestCode) {
			// line
			tempLogin = ThirdLoginManager.getInstance().getLineLogin();
		} else if (ThirdLoginManager.getInstance().getFbLogin() != null) {
			// fb
			tempLogin = ThirdLoginManager.getInstance().getFbLogin();
		}

		// No matching handler (and no fb login) means the result is dropped.
		if (tempLogin == null) {
			return;
		}

		tempLogin.setActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {

		// Synchronized so the peek, pop and redraw happen as one step.
		synchronized (this) {
			// A page whose canGoBack returns true is left on the stack, and nothing else happens.
			if (viewStack.size() > 0 && viewStack.peek().canGoBack()) {
				return;
			}

			finishPage();
			// If pages remain, the one below is shown. If the stack is now empty, the spinner
			// stops and the user-quit callback fires, which finishes the activity.
			if (viewStack.size() > 0) {
				// The last one view
				updateContent(viewStack.peek());
			} else {
				if (rotateImage != null) {
					rotateImage.clearAnimation();
				}
				onUserQuit();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Resource ids are resolved by name on each click; the back icon and the confirm button
		// share this listener.
		if (view.getId() == ResUtil.getId(appContext, "cmge_back")){
			onBackPressed();
		} else if (view.getId() == ResUtil.getId(appContext, "cmge_start_confirm_btn")) {
			startInit();
		}
	}

	/**
	 * override some activity method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to false when the extra is missing.
		themeFlag = getIntent().getBooleanExtra(themeExtraKey, false);
		// Set up a transparent theme
		if(Build.VERSION.SDK_INT == 26 && getApplicationInfo().targetSdkVersion > 26) {
			setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
			themeFlag = false;

		} else {
			setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);//Hide Title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//Hide the Bar
		appContext = getBaseContext();
		layoutInflater = LayoutInflater.from(getBaseContext());

		// Inflated once and kept. The start view is shown first, and rootView becomes the content
		// only after init succeeds or at once for direct login.
		rootView = layoutInflater.inflate(ResUtil.getLayoutId(appContext, "cmge_login_activity"), null);
		Logger.logMessage("APK KEYHASH = " + getSignatureHash(this));

		// Direct login skips permissions and SDK initialization and shows the login page straight
		// away.
		if (isDirectLogin) {
			initDone = true;
			setContentView(rootView);
			initLoginViews();
			titleBar.setVisibility(View.GONE);
			switchView(new LoginView(this, themeFlag));
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Android 6.0 and above: request runtime permissions first
				if (requestPermissions()) {
					initStartView();
				}
			} else {
				// < 6.0, just do it
				initStartView();
			}
		}

	}

	@Override
	public void onDestroy() {
		dismissLoading();
		// Cancel the initialization of the thread
		if (initTask != null) {
			// Only marks the task cancelled; the task's own code decides whether onResult is then
			// skipped.
			initTask.setCancelled(true);
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The start view is built whatever the user granted or denied.
		initStartView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void updateContent(View content) {
		// Only one page is in the scroll view at a time. The background is reset to the normal
		// color, and a LoginView under the translucent theme gets the translucent color.
		contentScroll.removeAllViews();
		rootView.setBackgroundColor(ResourceUtil.getColor(
				appContext, ResUtil.getColorId(appContext, "cmge_background_color")));
		if (content instanceof LoginView){
			if (themeFlag){
				rootView.setBackgroundColor(ResourceUtil.getColor(
						appContext, ResUtil.getColorId(appContext, "cmge_background_translant_color")));
			}
		}
		contentScroll.addView(content, contentLayoutParams);
	}

}
