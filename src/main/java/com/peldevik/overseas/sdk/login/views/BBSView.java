/*
 * Shows a web page in a WebView inside a BaseActivity, with a progress bar, and changes the
 * activity's window and title bar while the view is attached. The constructor builds and
 * configures the WebView. It installs a WebViewClient that keeps navigation in place and sends
 * tel: links out, then loads the URL if a network is present. File inputs on the page go through
 * FileChooserChromeClient, which stores a pending callback and starts a chooser for a result.
 * onActivityResult later gives the picked URIs to that callback and clears it. Detaching restores
 * the window, wipes the WebView's cache and destroys the WebView.
 */
package com.peldevik.overseas.sdk.login.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.ManagementCenterActivity;
import com.peldevik.overseas.sdk.utils.ResUtil;

/** 用户中心项目中的论坛页面*/
@SuppressLint("NewApi")
public class BBSView extends BaseView {
	public WebView webView;
	public LinearLayout rootView;
	LayoutInflater inflater;
	private String url;
	private int screenHeight = 1300;
	/**
	 * Overwritten by the constructor; only VIEW_BBS changes the title, title bar and orientation
	 * in onAttachedToWindow.
	 */
	private int type = ManagementCenterActivity.VIEW_BBS;
	public ProgressBar progressBar;
	BaseActivity activity;

	/**
	 * Both callback styles share this one request code, so onActivityResult tells them apart by
	 * which callback is non-null, not by the code.
	 */
	public static final int FILE_CHOOSER_REQUEST_CODE = 298801;
	/**
	 * Pending array callback from onShowFileChooser; it is non-null only while a chooser result is
	 * awaited and is set back to null once answered.
	 */
	public ValueCallback<Uri[]> filePathCallback;
	/**
	 * Pending single-Uri callback from the openFileChooser overloads; onActivityResult uses it
	 * only when filePathCallback is null.
	 */
	private ValueCallback<Uri> fileUploadCallback;

	/**
	 * url may be null or empty, and then nothing is loaded; with no network a toast is shown
	 * instead and the page stays blank.
	 */
	public BBSView(BaseActivity activity, final String url, int type) {
		super(activity);
		this.type = type;
		this.activity = activity;
		this.url = url;
		inflater = LayoutInflater.from(getContext());
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		rootView = (LinearLayout) inflater.inflate(ResUtil.getLayoutId(
				getContext(), "cmge_bbs_view"), null);
		webView = (WebView) rootView.findViewById(ResUtil.getId(getContext(),
				"cmge_bbs_webview"));
		webView.setBackgroundColor(Color.parseColor("#fff2ebdc"));
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		progressBar = (ProgressBar) rootView.findViewById(ResUtil.getId(
				getContext(), "cmge_bbs_pbar"));
		// This detaches webView and progressBar from the inflated layout after they are looked up;
		// Android will not add a view that still has a parent, so it must come before
		// setContentWithProgress places them.
		rootView.removeAllViews();
		webView.getSettings().setJavaScriptEnabled(true);// 设置webview支持javascript脚本
		// 图满窗口调整
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);

		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.requestFocus();// 触摸屏，获得焦点
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Any URL not caught below is loaded into this same WebView and true is returned, so
			// it does not open in a separate browser.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Inside ManagementCenterActivity this link clears history and closes the page
				// instead of opening; returning true keeps the WebView from loading it. In other
				// activities it falls through and is loaded here.
				if (url.contains("kf.example/wap")) {
					if (BBSView.this.activity instanceof ManagementCenterActivity) {
						webView.clearHistory();
						((ManagementCenterActivity)BBSView.this.activity).onBackPressed();
						return true;
					}
				} else if (url.startsWith("tel:")) {
					// A tel: link goes to whatever app handles ACTION_VIEW for it; returning true
					// stops the WebView from trying to load the scheme itself.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
					try {
						BBSView.this.activity.startActivity(intent); 
					} catch (ActivityNotFoundException e) {
						// No app on the device dials (a tablet): the link does nothing.
					}
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new FileChooserChromeClient());
		setContentWithProgress(progressBar, webView);
		if (!NetworkUtil.isNetworkConnected(getContext())) {
			activity.showToast(ResourceUtil.getString(getContext(),
					ResUtil.getStringId(getContext(), "slyx_no_netwrok_connected")));
		} else {
			if (url != null && !"".equals(url)) {
				webView.loadUrl(url);
			}
		}
	}

    /**
     * Builds the array for the array-style callback. With RESULT_OK and data, a ClipData of 3
     * items gives an array of 3, but a non-null data string then replaces it with a one-element
     * array; a cancel or no data sends null. The callback is cleared afterwards so the next
     * chooser starts fresh.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); ++i) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
    }

    /**
     * Other request codes are ignored, and so is a result with no pending callback. The array
     * callback is served first; otherwise the single-Uri callback gets data.getData() on
     * RESULT_OK, or null, and is then cleared.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            if(null == fileUploadCallback && null == filePathCallback){
                return;
            }
            Uri result = null;
            if (data != null && resultCode == Activity.RESULT_OK){
                result = data.getData();
            }
            if (filePathCallback != null) {
                handleFileResult(requestCode, resultCode, data);
            }else if (null != fileUploadCallback) {
            	fileUploadCallback.onReceiveValue(result);
				fileUploadCallback = null;
			}
        }
    }

	/**
	 * Links the page's file inputs to the activity's chooser and drives progressBar from load
	 * progress.
	 */
	class FileChooserChromeClient extends WebChromeClient {
		/**
		 * Each openFileChooser overload stores the single-Uri callback and opens a chooser for
		 * images only, whatever acceptType says; the answer comes back through onActivityResult
		 * with FILE_CHOOSER_REQUEST_CODE.
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			fileUploadCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_REQUEST_CODE);
		}
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
			fileUploadCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
		}
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			fileUploadCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");
			activity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_REQUEST_CODE);
		}

		public void showSslErrorDialog(WebView view, final SslErrorHandler handler, SslError error) {
			error.getCertificate();

			AlertDialog.Builder alert = new AlertDialog.Builder(activity);
			String title = ResourceUtil.getString(getContext(),
					ResUtil.getStringId(getContext(), "cmge_ssl_err_title"));
			String content = ResourceUtil.getString(getContext(),
					ResUtil.getStringId(getContext(), "cmge_ssl_err_content"));
			String positiveButton = ResourceUtil.getString(getContext(),
					ResUtil.getStringId(getContext(), "cmge_continue"));
			String negativeButton = ResourceUtil.getString(getContext(),
					ResUtil.getStringId(getContext(), "cmge_cancel"));

			alert.setTitle(title);
			alert.setMessage(content);

			alert.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					handler.proceed();
				}
			});
			alert.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					handler.cancel();
				}
			});

			alert.create().show();
		}
		/**
		 * The bar is shown on every update and hidden at 100; at progress 1 the WebView height is
		 * set to MATCH_PARENT so the page fills its container as a load begins.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(newProgress);
			if (1 == newProgress) {
				ViewGroup.LayoutParams  layoutParams = webView.getLayoutParams();
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
				webView.setLayoutParams(layoutParams);
			}
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}

		/**
		 * A callback still pending is answered with null before it is replaced, so each earlier
		 * request gets one reply. The intent comes from the page's FileChooserParams. If no app
		 * can handle it, the callback is dropped and false is returned, which tells the WebView
		 * the callback will not be called.
		 */
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		@SuppressLint("NewApi")
		@Override
		public boolean onShowFileChooser(WebView mWebView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			if (BBSView.this.filePathCallback != null) {
				BBSView.this.filePathCallback.onReceiveValue(null);
				BBSView.this.filePathCallback = null;
			}
			BBSView.this.filePathCallback = filePathCallback;
			Intent intent = fileChooserParams.createIntent();
			try {
				activity.startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
			} catch (ActivityNotFoundException e) {
				BBSView.this.filePathCallback = null;
				Toast.makeText(activity.getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
				return false;
			}
			return true;
		}
		
	}

	public int getType() {
		return type;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onAttachedToWindow() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setTitleBarVisible(true);

		String title = null;
		switch (type) {
		case ManagementCenterActivity.VIEW_BBS:
			title = ResourceUtil.getString(getContext(), ResUtil.getStringId(getContext(), "cmge_dragon_cust"));
			if (url != null && (url.contains("http://") || url.contains("https://"))) {
				activity.setTitleBarVisible(false);
			}
			if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}
			break;

		default:
			break;
		}
		activity.showTitleDesc(View.VISIBLE, title);
		super.onAttachedToWindow();
	}

	/**
	 * Reverses the window changes made in onAttachedToWindow, then clears the WebView cache and
	 * its database files and destroys the WebView. The WebView can't be used after that, so this
	 * view should not be attached again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		Logger.logMessage("BBSView onDetachedFromWindow() called");
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setTitleBarVisible(false);
		activity.showTitleDesc(View.GONE, "");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// setDisplayZoomControls exists only from API 11, hence the check; pinch zoom stays on
		// while the on-screen buttons are hidden.
		if (Build.VERSION.SDK_INT >= 11)
			webView.getSettings().setDisplayZoomControls(false);
		webView.clearCache(true);
		getContext().deleteDatabase("webview.db");
		getContext().deleteDatabase("webviewCache.db");
		webView.destroy();
		super.onDetachedFromWindow();
	}
}
