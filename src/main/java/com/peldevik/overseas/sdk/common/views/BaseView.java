/*
 * An abstract LinearLayout that hosts one content view in mainView, built by one of several
 * constructors. One wraps a given view and one inflates a layout id, both filling the parent. Two
 * inflate a layout and pad its top so it sits vertically centred against the screen height. One
 * stacks a header above the content. After construction, the WebView setters can add a web page as
 * the main content. Subclasses must supply onClick, and they may override canGoBack and setBusy,
 * whose defaults return false and do nothing.
 */
package com.peldevik.overseas.sdk.common.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.ScreenUtils;

public abstract class BaseView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Set only by the constructors that inflate a layout id; null otherwise.
	 */
	LayoutInflater inflater;
	public View mainView;
	/**
	 * Leaves mainView null and adds no child.
	 */
	public BaseView(Context context) {
		super(context);
	}
	
	public BaseView(Context context, View view) {
		super(context);
		mainView = view;
		mainView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(mainView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	public BaseView(Context context, int layoutResId) {
		super(context);
		inflater = LayoutInflater.from(context);
		// The null root means the inflated view's own layout params are not applied, so
		// FILL_PARENT params are set explicitly.
		mainView = inflater.inflate(layoutResId, null);
		mainView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(mainView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
	}
	
	/**
	 * Measuring with UNSPECIFIED specs gives the view's natural size. Top padding then centres it:
	 * with a 1920 px screen and an 800 px measured height, direction 0 pads (1920 - 800) / 2 =
	 * 560. Direction 1 uses the requested height instead, and other values add no padding.
	 */
	public BaseView(Context context, int layoutResId, int width, int height, int direction) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(layoutResId, null);
		mainView.setLayoutParams(new LayoutParams(width, height));
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mainView.measure(widthMeasureSpec, heightMeasureSpec);
		int viewHeight = mainView.getMeasuredHeight();
		int viewWidth = mainView.getMeasuredWidth();
		WindowManager wmManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wmManager.getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		Log.e("real view data", width + "   .....   " + height);
		Log.e("measure data", viewWidth + "   :   " + viewHeight);
		if (screenHeight > viewHeight) {
			// 0 centres on the measured height, 1 on the requested height
			if(direction == 0){
				setPadding(0, (screenHeight - viewHeight) / 2, 0, 0);
			}else if(direction == 1){
				setPadding(0, (screenHeight - height) / 2, 0, 0);
			}
		}
		Logger.logMessage("loginView - width=" + viewWidth + ",height=" + viewHeight);

		addView(mainView);
		
	}
	
	/**
	 * Like the centring constructor above, but always uses the measured height and sets no layout
	 * params on mainView. With a 1280 px screen and a 1400 px view, no padding is added.
	 */
	public BaseView(Context context, int layoutResId, int width) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		inflater = LayoutInflater.from(context);
		mainView = inflater.inflate(layoutResId, null);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mainView.measure(widthMeasureSpec, heightMeasureSpec);
		int viewHeight = mainView.getMeasuredHeight();
		int viewWidth = mainView.getMeasuredWidth();
		WindowManager wmManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wmManager.getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		Log.e("measure data", viewWidth + "   :   " + viewHeight);
		if (screenHeight > viewHeight) {
			setPadding(0, (screenHeight - viewHeight) / 2, 0, 0);
		}
		Logger.logMessage("loginView - width=" + viewWidth + ",height=" + viewHeight);

		addView(mainView);
	}
	
	/**
	 * The header is added first with WRAP_CONTENT height, so the content fills whatever space
	 * remains below it.
	 */
	public BaseView(Context context, View headerView, View mainView) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		addView(headerView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		this.mainView = mainView;
		this.mainView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(this.mainView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
	}

	/**
	 * The progress bar is 2 dp tall, and it and the WebView are appended after any children
	 * already present.
	 */
	public void setContentWithProgress(ProgressBar progressBar, WebView webView) {
		setOrientation(LinearLayout.VERTICAL);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtils.dpToPx(getContext(), 2)));
		mainView = webView;
		addView(mainView);
	}
	
	public void setMainViewAsWebView(WebView webView) {
		setOrientation(LinearLayout.VERTICAL);
		mainView = webView;
		addView(mainView);
	}
	
	/**
	 * Default for subclasses; false means there is no inner page to go back to.
	 */
	public boolean canGoBack() {
		return false;
	}

	public void setBusy(boolean isBusy) {
	}
}
