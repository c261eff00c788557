/*
 * A payment screen that asks the server for a charge order and loads the returned pay page into an
 * embedded WebView. The constructor inflates the layout, configures the WebView and, when the
 * network is up, calls getDataAndDoTrans, which shows a cancelable waiting dialog and runs an
 * ActivityTask. The task builds a PayRequest from paymentParams and the chosen ChargeList and
 * sends it through LoginApiClient; handleResult then either loads the page URL from the response
 * or hands a failed PayCallbackInfo to the PayActivity. orderId, dataTask and loadingDialog are
 * shared between the task, the dialog listener and the teardown code.
 */
package com.peldevik.overseas.sdk.payment.common.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.util.JsonParser;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.common.views.LoadingDialog;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.payment.PayActivity;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeList;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeRequest;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResponse;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResultInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayParams;
import com.peldevik.overseas.sdk.payment.common.entity.PayRequest;
import com.peldevik.overseas.sdk.utils.ResUtil;

@SuppressLint("NewApi")
public class CmgeWebView extends BaseView {
	/**
	 * Used for dialogs, toasts, string resources, the title bar and, when it is a PayActivity, for
	 * reporting the pay result.
	 */
	private BaseActivity activity = null;
	private PayParams paymentParams = null;
	private Dialog loadingDialog;
	/**
	 * Kept in a field so the waiting dialog's cancel listener and finalize can mark the running
	 * task cancelled.
	 */
	private ActivityTask<String> dataTask = null;
	public ProgressBar progressBar;
	public LinearLayout container;
	public WebView webView;
	LayoutInflater inflater;
	public static final int VIEW_TYPE_PAY = 1;

	/**
	 * Its payment id goes into the PayRequest sent to the server.
	 */
	private ChargeList payment = null;
	/**
	 * Null until a response with code 0 and a parsed ChargeResponse sets it from getTradeNo.
	 */
	private String orderId = null;
	private PayRequest payRequest;

	public CmgeWebView(BaseActivity activity, PayParams paymentParams,
			int type, ChargeList payment) {
		super(activity);
		this.payment = payment;
		this.activity = activity;
		this.paymentParams = paymentParams;

		inflater = LayoutInflater.from(getContext());
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		container = (LinearLayout) inflater.inflate(
				ResUtil.getLayoutId(getContext(), "cmge_bbs_view"), null);
		webView = (WebView) container.findViewById(ResUtil.getId(getContext(),
				"cmge_bbs_webview"));
		webView.setBackgroundColor(Color.parseColor("#fff2ebdc"));
		// LOAD_NO_CACHE sends every load to the network, so a pay page is never served from the
		// WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		progressBar = (ProgressBar) container.findViewById(ResUtil.getId(
				getContext(), "cmge_bbs_pbar"));

		// The children are detached from the inflated container because Android refuses to add a
		// view that already has a parent, and setContentWithProgress adds progressBar and webView
		// again.
		container.removeAllViews();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.requestFocus();
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// Returning true after loading the URL into the same view keeps every navigation
			// inside this WebView instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					ChargeResultInfo chargeResultInfo = new ChargeResultInfo();
					chargeResultInfo.setOrderId(orderId);
					chargeResultInfo.setPaymentId(payment.getPaymentId());
					view.loadUrl(url);
					return true;
				}
		});

		webView.setWebChromeClient(new SslChromeClient());
		setContentWithProgress(progressBar, webView);

		// With no network only a toast is shown and no request is made, so the WebView stays
		// empty.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			activity.showToast(ResourceUtil.getString(getContext(),
					ResUtil.getStringId(getContext(), "slyx_no_netwrok_connected")));
		} else {
			getDataAndDoTrans();
		}
	}

	/**
	 * Tracks page load progress on progressBar; showSslErrorDialog asks the user with localized
	 * strings whether to go on, calling proceed or cancel on the handler it is given.
	 */
	class SslChromeClient extends WebChromeClient {
		public void showSslErrorDialog(final WebView webView,
				final SslErrorHandler sslErrorHandler, SslError sslError) {
			sslError.getCertificate();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			String title = ResourceUtil.getString(getContext(),
					ResUtil.getStringId(getContext(), "cmge_ssl_err_title"));
			String ssl_err_content = ResourceUtil.getString(getContext(),
					ResUtil.getStringId(getContext(), "cmge_ssl_err_content"));
			String continue_txt = ResourceUtil.getString(getContext(),
					ResUtil.getStringId(getContext(), "cmge_continue"));
			String cancel = ResourceUtil.getString(getContext(),
					ResUtil.getStringId(getContext(), "cmge_cancel"));
			builder.setTitle(title);
			builder.setMessage(ssl_err_content);
			builder.setPositiveButton(continue_txt,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sslErrorHandler.proceed();
						}
					});

			builder.setNegativeButton(cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sslErrorHandler.cancel();
						}
					});
			AlertDialog dialogA = builder.create();
			dialogA.show();
		}

		@Override
		public void onProgressChanged(WebView webView, int progress) {
			progressBar.setVisibility(VISIBLE);
			progressBar.setProgress(progress);

			if (1 == progress) {
				ViewGroup.LayoutParams para = CmgeWebView.this.webView
						.getLayoutParams();
				para.height = ViewGroup.LayoutParams.MATCH_PARENT;
				CmgeWebView.this.webView.setLayoutParams(para);
			}
			if (progress == 100) {
				progressBar.setVisibility(GONE);
			}
			super.onProgressChanged(webView, progress);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (dataTask != null) {
			dataTask.setCancelled(true);
		}
		super.finalize();
	}

	/**
	 * Each call replaces dataTask with a new task; the waiting dialog is created before execute so
	 * that handleResult finds it and can close it.
	 */
	public void getDataAndDoTrans() {
		dataTask = new ActivityTask() {

			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			protected void onResult(Object result) {
				handleResult((String) result);
			}

			// Failure is the default outcome: errorMessage starts as the localized
			// purchase-failure text and is replaced only by a non-empty server message.
			protected void handleResult(String resultStr) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				String errorMessage = activity
						.getResources()
						.getString(
								ResUtil.getStringId(activity,
										"cmge_pay_purchase_failure"));

				// Success needs a non-empty response, a parsed BaseResult with code 0, a parsed
				// ChargeResponse and a non-empty note; only then is the page loaded and the method
				// returns early. Example: code 0 with an empty note falls through and reports
				// statusCode -1 with the default text.
				if (resultStr != null && !resultStr.equals("")) {
					Logger.logMessage(resultStr);
					BaseResult chargeResult = JsonParser
							.parseObject(BaseResult.class, resultStr);
					if (chargeResult != null) {
						if (chargeResult.code == 0) {
							ChargeResponse resp = JsonParser.parseNamedObject(
									ChargeResponse.class, resultStr);
							Logger.logMessage(chargeResult.message);
							if (resp != null) {
								// orderId is stored even when the note then turns out to be empty.
								orderId = resp.getTradeNo();
								String payUrl = resp.getNote();
								if (payUrl != null && !"".equals(payUrl)) {
									webView.loadUrl(payUrl);
									return;
								}
							}
						} else {
							if (chargeResult.message != null
									&& !"".equals(chargeResult.message)) {
								errorMessage = chargeResult.message;
							}
						}
					}
				}
				// Each path that did not return above reports failure with statusCode -1; nothing
				// is reported when the activity is not a PayActivity.
				PayCallbackInfo payCallbackInfo = new PayCallbackInfo();
				payCallbackInfo.statusCode = -1;
				payCallbackInfo.desc = errorMessage;
				if (activity instanceof PayActivity) {
					((PayActivity) activity).handlePayResult(payCallbackInfo);
				}
			}

			@Override
			protected Object doInBackground() {
				return this.requestPayOrder();
			}

			// Called from doInBackground; a fresh PayRequest is built on each call so fields from
			// an earlier attempt are not carried over. The ChargeRequest carries only the fee
			// point id as pay channel, and the server's reply string goes unchanged to
			// handleResult.
			protected String requestPayOrder() {
				if (payRequest != null) {
					payRequest = null;
				}
				payRequest = new PayRequest();
				payRequest.setRole(paymentParams.getRole());
				payRequest.setRoleId(paymentParams.getRoleId());
				payRequest.setServer(paymentParams.getServer());
				payRequest.setServerId(paymentParams.getServerId());
				payRequest.setGoodsName(paymentParams.getGoodsName());
				payRequest.setGoodsDesc(paymentParams.getGoodsDes());
				payRequest.setPaymentId(payment.getPaymentId());
				payRequest.setCallBackInfo(paymentParams.getCallBackInfo());
				ChargeRequest chargeRequest = new ChargeRequest();
				chargeRequest.setPayChannel(paymentParams.getFeePointId());
				LoginApiClient apiClient = LoginApiClient
						.getInstance(activity);
				return apiClient.requestChargeOrder(payRequest, chargeRequest);
			}

			@Override
			protected void onCancelled() {

			}
		};
		// Cancelling the waiting dialog marks the task cancelled through the shared dataTask
		// field.
		loadingDialog = LoadingDialog.showWaitingDialog(activity,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (dataTask != null)
							dataTask.setCancelled(true);
					}
				});
		dataTask.execute();
	}

	@Override
	protected void onAttachedToWindow() {
		activity.setTitleBarVisible(true);
		activity.showTitleDesc(View.VISIBLE, null);
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDetachedFromWindow() {

		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setTitleBarVisible(false);
		activity.showTitleDesc(View.GONE, "");
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// setDisplayZoomControls exists from API 11; it hides the on-screen zoom buttons while
		// pinch zoom stays enabled.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.getSettings().setDisplayZoomControls(false);
		}
		webView.clearCache(true);
		getContext().deleteDatabase("webview.db");
		getContext().deleteDatabase("webviewCache.db");
		webView.destroy();
		super.onDetachedFromWindow();
	}

}
