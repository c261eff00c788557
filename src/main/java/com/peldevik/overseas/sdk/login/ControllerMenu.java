/*
 * Builds a sideways-scrolling menu of entries from an inflated layout, shows it as its own overlay
 * window and routes entry taps to the management screen or to a support email. measureMenu decides
 * which entries are visible and stores the layout's natural size in menuWidth and menuHeight. The
 * floating icon reads that size to place the menu beside itself before it calls show. show and
 * hide add and remove this view as a window, guarded by the static menuShowing flag, which the
 * shake handler also reads. A tap on any entry first takes the menu off screen, then opens the
 * chosen destination.
 */
package com.peldevik.overseas.sdk.login;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevik.overseas.sdk.CmgeSdkManager;
import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.IntentUtil;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.ScreenUtils;
import com.peldevik.overseas.sdk.common.util.StringUtil;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.util.Locale;

public class ControllerMenu extends HorizontalScrollView implements View.OnClickListener {

	LinearLayout bbsLayout;
	LinearLayout bindLayout;
	LinearLayout accountLayout;
	LinearLayout servicesLayout;
	LinearLayout moreGameLayout;

	TextView servicesText;
	TextView bindText;
	TextView accountText;
	TextView bbsText;
	TextView moreGameText;

	ImageView bindImage;
	ImageView servicesImage;
	ImageView accountImage;
	ImageView bbsImage;
	ImageView moreGameImage;

	/**
	 * Height in dp of the scrolling strip; DragonControllerView.showMenu also uses it to centre
	 * the menu vertically against the 40 dp icon.
	 */
	public static int menuItemHeight = 40;

	/**
	 * Static, so every menu instance shares it and it can be read without an instance; show and
	 * hide keep it in step with this view being in the window.
	 */
	public static boolean menuShowing = false;

	/**
	 * Natural pixel size of menuLayout from the last measureMenu call.
	 */
	public int menuWidth, menuHeight;
	public LinearLayout menuLayout;
	/**
	 * Reused across show calls until setWMParams swaps in another object.
	 */
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

	Context context;
	WindowManager windowManager;

	/**
	 * Set only when the constructing view is a FloatControlView; onClick asks it to drop the menu
	 * before leaving.
	 */
	private FloatControlView floatControlView = null;

	/**
	 * Builds and measures the menu at once; the view joins a window only when show is called.
	 */
	public ControllerMenu(Context context, WindowManager windowManager,
			AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		this.windowManager = windowManager;

		initViews();
	}

	public ControllerMenu(View v, WindowManager windowManager) {
		super(v.getContext());

		if (v instanceof FloatControlView) {
			floatControlView = (FloatControlView) v;
		}

		this.context = v.getContext();
		this.windowManager = windowManager;

		initViews();
	}

	/**
	 * Resolves the label resource from this package's application info; returns null if any step
	 * throws, for example when the label has no resource id.
	 */
	public static String getAppName(Context context) {
		String result = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			result = context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Looks up each entry by resource name through ResUtil and makes this view the click listener
	 * of all five entry rows; the image and text views are only kept as fields.
	 */
	private void initViews() {
		menuLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
				ResUtil.getLayoutId(context, "cmge_dragon_menu"), null);

		accountLayout = (LinearLayout) menuLayout.findViewById(ResUtil.getId(
				context, "cmge_dragon_item_account"));
		
		accountLayout.setOnClickListener(this);

		accountImage = (ImageView) menuLayout.findViewById(ResUtil.getId(
				context, "cmge_dragon_item_account_img"));
		accountText = (TextView) menuLayout.findViewById(ResUtil.getId(context,
				"cmge_dragon_item_account_text"));

		bindLayout = (LinearLayout) menuLayout.findViewById(ResUtil.getId(
				context, "cmge_dragon_item_bind"));
		bindLayout.setOnClickListener(this);
		bindImage = (ImageView) menuLayout.findViewById(ResUtil.getId(context,
				"cmge_dragon_item_bind_img"));
		bindText = (TextView) menuLayout.findViewById(ResUtil.getId(context,
				"cmge_dragon_item_bind_text"));

		bbsLayout = (LinearLayout) menuLayout.findViewById(ResUtil.getId(
				context, "cmge_dragon_item_bbs"));
		bbsLayout.setOnClickListener(this);
		bbsImage = (ImageView) menuLayout.findViewById(ResUtil.getId(context,
				"cmge_dragon_item_bbs_img"));
		bbsText = (TextView) menuLayout.findViewById(ResUtil.getId(context,
				"cmge_dragon_item_bbs_text"));

		servicesLayout = (LinearLayout) menuLayout.findViewById(ResUtil.getId(
				context, "cmge_dragon_item_services"));
		servicesLayout.setOnClickListener(this);
		servicesImage = (ImageView) menuLayout.findViewById(ResUtil.getId(
				context, "cmge_dragon_item_services_img"));
		servicesText = (TextView) menuLayout.findViewById(ResUtil.getId(
				context, "cmge_dragon_item_services_text"));

		moreGameLayout = (LinearLayout) menuLayout.findViewById(ResUtil.getId(
				context, "cmge_dragon_item_moregame"));		
		moreGameLayout.setOnClickListener(this);
		moreGameImage = (ImageView) menuLayout.findViewById(ResUtil.getId(
				context, "cmge_dragon_item_moregame_img"));
		moreGameText = (TextView) menuLayout.findViewById(ResUtil.getId(
				context, "cmge_dragon_item_moregame_text"));

		// The strip gets a fixed height of menuItemHeight dp in pixels, while its width follows
		// the content, so long menus scroll sideways.
		FrameLayout.LayoutParams menuLayoutParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				ScreenUtils.dpToPx(getContext(), menuItemHeight));
		addView(menuLayout, menuLayoutParams);
		// Measuring here fills menuWidth and menuHeight before any caller positions the menu.
		measureMenu();
	}

	/**
	 * Opens a mail app addressed to the configured service address with a prefilled subject and
	 * body; if nothing can handle the mailto intent, the stored fail text is shown in
	 * MultifunctionalActivity instead.
	 */
	private void sendFeedbackEmail() {
		String addr = SdkPrefs.getServiceEmailAddress(context).trim();
		String content = SdkPrefs.getServiceEmailContent(context).trim();
		String subject = SdkPrefs.getServiceEmailSubject(context).trim();
		String failText = SdkPrefs.getServiceEmailTips(context).trim();

		// Stored content may hold the two characters backslash and n; each pair becomes a real
		// line break.
		content = content.replace("\\n", "\n");

		// The subject joins locale, app name, epoch seconds and the configured subject, e.g.
		// en-US, Game, 123 and Help give [en-US][Game]123Help.
		String title = "[" + getLocale() + "][" + getAppName(context) + "]"
				+ getTime() + subject;

		Intent i = new Intent(Intent.ACTION_SENDTO);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse("mailto:" + addr));

		i.putExtra(Intent.EXTRA_SUBJECT, title);
		i.putExtra(Intent.EXTRA_TEXT, content);

		// Checked before starting, so the fallback screen is shown in place of an intent that
		// nothing can handle.
		boolean isIntentSafe = IntentUtil.isIntentAvailable(context, i);
		try {
			if (isIntentSafe) {
				context.startActivity(i);

				// After handing off to the mail app, the SDK manager is asked to show the floating
				// control again with 300, 300.
				CmgeSdkManager.getInstance().showDragonController(getContext(),
						300, 300);
			} else {
				MultifunctionalActivity.start(context, failText);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Joins language and country with a hyphen, e.g. en and US give en-US; an empty country leaves
	 * a trailing hyphen.
	 */
	@TargetApi(Build.VERSION_CODES.N)
	private String getLocale(){
		Locale locale = Locale.getDefault(); 
		return  locale.getLanguage()+"-"+locale.getCountry();
	}

	/**
	 * Recomputes which entries are visible and the natural size of the layout. The bind entry
	 * shows only when no nickname is cached and the login type equals accountLoginType. Run it again
	 * after any visibility or background change, since GONE entries add no width.
	 */
	public void measureMenu() {

		Logger.logMessage("doMeasure() is done");
		String nickname = SessionCache.getNickname(context);
		int loginType = SdkPrefs.getLoginType(context);
		// The nickname is trimmed first, so one made only of spaces counts as missing and still
		// lets the bind entry show.
		if ((nickname != null && !"".equals(nickname.trim()))
				|| loginType != AppSignature.accountLoginType) {
			bindLayout.setVisibility(View.GONE);
		} else {
			bindLayout.setVisibility(View.VISIBLE);
		}
		// 手机浮标去掉此功能
		bbsLayout.setVisibility(View.GONE);

		// UNSPECIFIED on both axes lets the layout report its full natural size, not one bounded
		// by the screen, so menuWidth can exceed the screen width.
		int measuredWidth = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int measuredHeight = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		menuLayout.measure(measuredWidth, measuredHeight);
		menuHeight = menuLayout.getMeasuredHeight();
		menuWidth = menuLayout.getMeasuredWidth();
		setHorizontalScrollBarEnabled(true);
		Logger.logMessage("Dragon Menu height = " + menuHeight);
		Logger.logMessage("Dragon Menu width = " + menuWidth);
	}

	public void show(int x, int y) {
		// The guard on the shared flag stops the view being added to the window a second time
		// without a hide in between.
		if (menuShowing)
			return;

		menuShowing = true;

		this.setVisibility(VISIBLE);

		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;

		// Window type is TYPE_APPLICATION_OVERLAY from API 26, TYPE_TOAST on API 21 to 24 when
		// SYSTEM_ALERT_WINDOW is not granted, and TYPE_PHONE otherwise, which covers API 25, API
		// below 21 and API 21 to 24 with the permission.
		if (Build.VERSION.SDK_INT >= 26) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 25
				&& ActivityCompat.checkSelfPermission(getContext(),
						Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
			layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		// Not focusable, so key input stays with the app below; not touch modal, so touches
		// outside the menu reach the windows behind it.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// 调整悬浮窗口至左上角
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.format = PixelFormat.RGBA_8888;

		// 以屏幕左上角为原点，设置x,y初始值
		layoutParams.x = x;
		layoutParams.y = y;

		menuShowing = true;

		windowManager.addView(this, layoutParams);
	}

	public void hide() {
		// Returns early when not showing, so repeated hide calls do nothing after the first.
		if (!menuShowing)
			return;

		menuShowing = false;

		this.setVisibility(GONE);

		if (windowManager != null) {
			windowManager.removeView(this);
		}
	}

	/**
	 * Whole seconds since the Unix epoch as a decimal string, used in the feedback subject.
	 */
	public String getTime() {
		long seconds = System.currentTimeMillis() / 1000;
		return String.valueOf(seconds);
	}

	public WindowManager.LayoutParams getWMParams() {
		return layoutParams;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity. Only the
		// account, bind and services entries add a view id, so any other entry opens the activity
		// without one.
		Intent intent = new Intent(getContext(), ManagementCenterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		int callingView = -1;
		int id = v.getId();

		// The menu is taken off screen before any branch runs, including the email branch that
		// returns early.
		if (floatControlView != null) {
			floatControlView.removeMenu();
		}
		this.setVisibility(GONE);

		if (id == ResUtil.getId(context, "cmge_dragon_item_account")) {
			callingView = ManagementCenterActivity.VIEW_ACCOUNT;

			intent.putExtra(ManagementCenterActivity.EXTRA_VIEW_ID, callingView);
		} else if (id == ResUtil.getId(context, "cmge_dragon_item_bind")) {
			callingView = ManagementCenterActivity.VIEW_BIND_EMAIL;

			intent.putExtra(ManagementCenterActivity.EXTRA_VIEW_ID, callingView);
		} else if (id == ResUtil.getId(context, "cmge_dragon_item_services")) {
			// A configured email address takes priority: the mail flow runs and the method returns
			// before the floating control is hidden and before the management screen opens.
			String emailAddr = SdkPrefs.getServiceEmailAddress(context).trim();
			boolean isAllBlank = StringUtil.isBlank(emailAddr);
			if (!isAllBlank) {
				sendFeedbackEmail();
				return;
			}

			String serviceUrl = SdkPrefs.getServiceUrl(context).trim();
			// A URL starting with http selects VIEW_BBS; a blank or other URL falls back to
			// VIEW_SERVICE.
			if ((serviceUrl != null) && (!serviceUrl.equals(""))
					&& (serviceUrl.startsWith("http"))) {
				callingView = ManagementCenterActivity.VIEW_BBS;
			} else {
				callingView = ManagementCenterActivity.VIEW_SERVICE;
			}
			intent.putExtra(ManagementCenterActivity.EXTRA_VIEW_ID, callingView);
		}
		// Hides the floating control before the management screen opens.
		CmgeSdkManager.getInstance().hideDragonController(getContext());
		getContext().startActivity(intent);
	}

	/**
	 * Replaces the params object and applies it at once, so the view must already be in the
	 * window.
	 */
	public void setWMParams(WindowManager.LayoutParams Params) {
		this.layoutParams = Params;
		windowManager.updateViewLayout(this, layoutParams);
	}

}
