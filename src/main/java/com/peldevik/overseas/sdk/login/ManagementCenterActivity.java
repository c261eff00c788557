/*
 * Hosts the personal center as a full-screen page that shows one BaseView at a time from a stack
 * of pages. showView picks a root page by view ID and clears the stack. Later pages are pushed
 * through switchView and drawn by updateContent, which puts BBSView pages in the web container and
 * every other page in the scroll view. A back press first lets a BBSView step back through its own
 * web history, then pops the stack and redraws the new top. When the stack empties, the dragon
 * controller is shown unless the open-source extra was set, and the activity closes.
 */
package com.peldevik.overseas.sdk.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevik.overseas.sdk.CmgeSdkManager;
import com.peldevik.overseas.sdk.StatusCallback;
import com.peldevik.overseas.sdk.common.config.PermissionMask;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.dialog.LoadingDialog;
import com.peldevik.overseas.sdk.login.views.AccountManagementView;
import com.peldevik.overseas.sdk.login.views.BBSView;
import com.peldevik.overseas.sdk.login.views.BindEmailView;
import com.peldevik.overseas.sdk.login.views.CustomerServicesView;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.util.Stack;

/**
 * @Description: 个人中心窗口
 */
public class ManagementCenterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * View IDs read from EXTRA_VIEW_ID and passed to showView; any other value makes showView
	 * leave the stack and the content as they are.
	 */
	public static final int VIEW_ACCOUNT = 1;
	public static final int VIEW_SERVICE = 2;
	public static final int VIEW_BIND_EMAIL = 4;
	public static final int VIEW_BBS = 6;

	public static final String EXTRA_OPEN_SOURCE = "mc_open_source";
	public static final String EXTRA_VIEW_ID = "mc_view_id";
	public static final String EXTRA_OPEN_FROM_LOGIN = "mc_open_from_login";
	public static final String EXTRA_UNAME_FROM_LOGIN = "mc_uname_from_login";
	public static final String EXTRA_OPEN_FOR_BIND = "mc_open_for_bind";

	/**
	 * Static, so the values read by the latest onCreate are shared by every instance;
	 * isOpenedFromButton set to true keeps the dragon controller hidden when the last page closes.
	 */
	public static boolean isOpenedFromButton = false;
	public static boolean openForBind = false;

	private Button acctMenuButton;
	private Button servMenuButton;
	private ImageView backView;
	private ScrollView contentScroll;

	private LinearLayout webContent;

	private LinearLayout logoBar;
	private LinearLayout titleBar;
	private TextView titleDesc;

	private LinearLayout menuItems;

	/**
	 * Root view ID; onCreate replaces it with the intent value before initViews shows it.
	 */
	private int viewId = VIEW_ACCOUNT;

	AsyncTask<?, ?, ?> loadTask = null;

	/**
	 * Pages in the order they were opened; the top one is on screen and back pops it.
	 */
	private Stack<BaseView> viewStack = new Stack<BaseView>();
	/**
	 * One layout-params object reused for every page placed in the scroll view.
	 */
	private FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	private LoadingDialog loadingDialog = null;

	private String unameFromLogin = "";
	/**
	 * Stays true when the extra is absent; it decides where BindEmailView gets its account name.
	 */
	private boolean openFromLogin = true;
	
	public static StatusCallback sdkCore = null;

	/**
	 * 启动个人中心
	 * 
	 * @param context
	 */
	public static void start(Context context, boolean openFromLogin,
							 String unameFromLogin) {
		// Always opens the account root with the open-source extra set to true, so closing a page
		// started here never shows the dragon controller; NEW_TASK lets a non-activity context
		// start it.
		Intent intent = new Intent(context, ManagementCenterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(ManagementCenterActivity.EXTRA_VIEW_ID,
				ManagementCenterActivity.VIEW_ACCOUNT);
		intent.putExtra(ManagementCenterActivity.EXTRA_OPEN_SOURCE, true);
		intent.putExtra(ManagementCenterActivity.EXTRA_OPEN_FROM_LOGIN,
				openFromLogin);
		intent.putExtra(ManagementCenterActivity.EXTRA_UNAME_FROM_LOGIN,
				unameFromLogin);
		context.startActivity(intent);
	}

	/**
	 * Replaces the whole stack with a root page; for example VIEW_BIND_EMAIL leaves the stack as
	 * [account, bind email], so one back press returns to the account page instead of closing.
	 */
	private void showView(int viewId) {
		this.viewId = viewId;
		BaseView view = null;
		switch (viewId) {
		case VIEW_ACCOUNT:
			viewStack.clear();
			view = new AccountManagementView(this, openFromLogin,
					unameFromLogin);
			break;
		case VIEW_BIND_EMAIL:
			viewStack.clear();
			switchView(new AccountManagementView(this, openFromLogin,
					unameFromLogin));
			// From login the account name comes from the session cache, otherwise from the name
			// passed in the intent.
			if (openFromLogin) {
				view = new BindEmailView(this, SessionCache.getAccount(this),
						openFromLogin);
			} else {
				view = new BindEmailView(this, unameFromLogin, openFromLogin);
			}
			break;
		case VIEW_SERVICE:
			viewStack.clear();

			// A service URL that does not start with http falls back to the native customer
			// services page; an http URL is opened in a BBSView.
			String url = SdkPrefs.getServiceUrl(getBaseContext()).trim();

			if (url == null || url.equals("") || !url.startsWith("http")) {
				view = new CustomerServicesView(this, false);
			} else {
				view = new BBSView(this, SdkPrefs.getServiceUrl(this),
						VIEW_BBS);
			}
			break;

		case VIEW_BBS:
			viewStack.clear();

			view = new BBSView(this, SdkPrefs.getServiceUrl(this), VIEW_BBS);
			break;
		default:
			break;
		}
		// An unknown viewId leaves view null, so the current page stays on screen.
		if (view != null)
			this.switchView(view);
	}

	/**
	 * 处理按键，区分显示网页内容还是其他内容
	 */
	private void handleBack() {
		try {

			// Pops the current page first; if any page remains, the new top is drawn again.
			finishPage();
			if (viewStack.size() > 0)

				updateContent(viewStack.peek());
			else {
				if (!isOpenedFromButton) {
					CmgeSdkManager.getInstance().showDragonController(
							getBaseContext(), 300, 300);
				}
				// The stack is empty here, so the framework back handling closes the activity;
				// calling this class's own override would lead back into this path.
				super.onBackPressed();
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void showLoading() {
		// Any earlier dialog is closed first, so only one loading dialog is tracked.
		dismissLoading();
		loadingDialog = new LoadingDialog(this,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// When the user cancels the dialog, a toast reports the cancel and the
						// page on top gets setBusy(true).
						if (viewStack.size() > 0) {
							showToast(ResourceUtil
									.getString(
											ManagementCenterActivity.this
													.getBaseContext(),
											ResUtil.getStringId(
													ManagementCenterActivity.this
															.getBaseContext(),
													"cmge_operate_cancelled")));
							viewStack.peek().setBusy(true);
						}
					}
				});
		loadingDialog.showLoading();
	}

	@Override
	public void setLogoBarVisibility(int visibility) {
		// A storage flag of 0 keeps the logo bar hidden whatever visibility is.
		if (logoBar != null)
			if (PermissionMask.flagStorage == 0) {
				logoBar.setVisibility(View.GONE);
			} else
				logoBar.setVisibility(visibility);
	}

	@Override
	public void showMenuTabs(int visibility, int step) {

		menuItems.setVisibility(visibility);
		// Step 1 selects the account tab and step 2 the service tab; any other step changes only
		// the visibility and keeps the current selection.
		if (step == 1) {
			acctMenuButton.setSelected(true);
			servMenuButton.setSelected(false);
		} else if (step == 2) {
			acctMenuButton.setSelected(false);
			servMenuButton.setSelected(true);
		}

	}

	@Override
	public void showTitleDesc(int visibility, String desc) {

		titleDesc.setVisibility(visibility);
		// A null desc changes only the visibility and keeps the previous text.
		if (desc != null)
			titleDesc.setText(desc);

	}

	@Override
	public synchronized void switchView(BaseView view) {
		viewStack.push(view);
		updateContent(view);
	}

	@Override
	public void setTitleBarVisible(boolean visible) {
		if (!visible && titleBar != null)
			titleBar.setVisibility(View.GONE);
		else {
			if (titleBar != null)
				titleBar.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void dismissLoading() {

		if (loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismissLoading();
		// The reference is dropped even when the dialog was already hidden, so showLoading always
		// builds a new one.
		loadingDialog = null;
	}

	public void setContentVisible(boolean b) {

	}

	@Override
	public void showInfo(String msg) {

	}

	@Override
	public void showSteps(int visibility, int step) {

	}

	@Override
	public void finishPage() {
		// On an empty stack this does nothing; callers check the size afterwards to decide what to
		// show.
		if (viewStack.size() > 0)
			viewStack.pop();

	}

	@Override
	public void showToast(final String msg) {
		// Posted to the UI thread so that background work can call it.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ManagementCenterActivity.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void showTitle(String title) {

	}

	@Override
	public void refreshPage() {

		// Refresh works as a back press, so it leaves the current page rather than rebuilding it.
		onBackPressed();

	}

	public void initViews() {

		// IDs are looked up by name at run time; the logo bar, buttons and back view are used at
		// once, so their names must resolve in this layout.
		webContent = (LinearLayout) findViewById(ResUtil.getId(
				this.getBaseContext(), "cmge_webview_content"));

		logoBar = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(),
				"cmge_logo_bar"));
		// The same storage-flag rule as setLogoBarVisibility, applied once at start.
		if (PermissionMask.flagStorage == 0) {
			logoBar.setVisibility(View.GONE);
		} else
			logoBar.setVisibility(View.VISIBLE);

		titleBar = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(),
				"cmge_title_bar"));
		titleDesc = (TextView) findViewById(ResUtil.getId(getBaseContext(),
				"cmge_title_desc"));

		menuItems = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(),
				"cmge_menu_items"));

		acctMenuButton = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"cmge_menu_acct"));
		acctMenuButton.setOnClickListener(this);
		servMenuButton = (Button) findViewById(ResUtil.getId(getBaseContext(),
				"cmge_menu_serv"));
		servMenuButton.setOnClickListener(this);
		backView = (ImageView) findViewById(ResUtil.getId(getBaseContext(),
				"cmge_back"));
		backView.setOnClickListener(this);

		contentScroll = (ScrollView) findViewById(ResUtil.getId(
				getBaseContext(), "cmge_m_content"));

		// Runs last because the root page needs the containers found above.
		showView(viewId);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Chooser results are passed on only when a BBSView is the page on top.
		if (BBSView.FILE_CHOOSER_REQUEST_CODE == requestCode) {
			if(viewStack.peek() instanceof BBSView) {			
				BBSView v = (BBSView) viewStack.peek();
				v.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackPressed() {
		synchronized (this) {

			if (viewStack.size() > 0) {
				if (viewStack.peek() instanceof BBSView) {
					BBSView v = (BBSView) viewStack.peek();
					try
					{
						// If the web page has history, it steps back inside the BBSView and the
						// page stays on the stack; otherwise the web container is emptied and the
						// scroll view is restored before the pop.
						if (v.webView != null && v.webView.canGoBack()) {
							v.webView.goBack();
						} else {
							webContent.setVisibility(View.GONE);
							webContent.removeAllViews();
							contentScroll.setVisibility(View.VISIBLE);

							handleBack();
						}
					}
					catch (Exception e)
					{
						// On an error the page is still popped, so the back press still leaves it.
						e.printStackTrace();
						handleBack();
					}
				} else {
					handleBack();
				}

			} else {
				if (!isOpenedFromButton) {
					CmgeSdkManager.getInstance().showDragonController(
							getBaseContext(), 300, 300);
				}
				super.onBackPressed();

			}
		}
	}

	@Override
	public void onClick(View v) {
		// IDs are resolved by name on each click, matching the names bound in initViews.
		if (v.getId() == ResUtil.getId(getBaseContext(), "cmge_back")) {
			onBackPressed();
		} else if (v.getId() == ResUtil.getId(getBaseContext(),
				"cmge_menu_acct")) {
			showView(VIEW_ACCOUNT);
		} else if (v.getId() == ResUtil.getId(getBaseContext(),
				"cmge_menu_serv")) {
			showView(VIEW_SERVICE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is needed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(ResUtil.getLayoutId(getBaseContext(),
				"cmge_management_center_activity"));

		if (getIntent() != null) {
			// A missing view ID falls back to the account root, and missing flags fall back to not
			// opened from the button, not for binding, and opened from login.
			viewId = getIntent().getIntExtra(EXTRA_VIEW_ID, VIEW_ACCOUNT);
			isOpenedFromButton = getIntent().getBooleanExtra(EXTRA_OPEN_SOURCE,
					false);
			openForBind = getIntent().getBooleanExtra(EXTRA_OPEN_FOR_BIND,
					false);
			openFromLogin = getIntent().getBooleanExtra(EXTRA_OPEN_FROM_LOGIN,
					true);
			// Null when the extra is absent; start always supplies it.
			unameFromLogin = getIntent().getStringExtra(EXTRA_UNAME_FROM_LOGIN);

			Logger.logMessage("ManagementCenterActivity Opened with viewid="
					+ viewId + " isOpenedFromButton=" + isOpenedFromButton);
		}

		initViews();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void updateContent(View v) {
		if (v instanceof BBSView) {
			// The page is added only when the web container is empty, so a view already in it is
			// not added a second time.
			if (webContent.getChildCount() <= 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT);
				webContent.addView(v, params);
			}
			webContent.setVisibility(View.VISIBLE);
			contentScroll.removeAllViews();
			contentScroll.setVisibility(View.GONE);

		} else {
			// Trace: with a stack of [account, BBSView] and no web history, back empties the web
			// container, pops the BBSView, and this branch puts the account page back in the
			// scroll view.
			contentScroll.setVisibility(View.VISIBLE);
			webContent.setVisibility(View.GONE);
			webContent.removeAllViews();
			contentScroll.removeAllViews();
			contentScroll.addView(v, contentParams);
		}
	}
}
