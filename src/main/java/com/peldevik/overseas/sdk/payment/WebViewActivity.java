/*
 * Hosts a payment page in a WebView and reports its outcome through a Handler. `start` stores the
 * Handler and message id in static fields, then launches the activity with the URL and title as
 * extras. `onCreate` reads the extras, and `initView` configures the WebView, registers
 * `PayCbJsInterface` and loads the URL. The page's JavaScript callback sends the result and
 * finishes the activity, while back with no history left sends `OPERAT_CANCEL` instead.
 * `onDestroy` clears the static handler.
 */
package com.peldevik.overseas.sdk.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevik.overseas.sdk.common.config.PermissionMask;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.views.LoadingDialog;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用WebView实现的Activity的充值主屏
 *
 */
public class WebViewActivity extends Activity implements OnClickListener {
    /**
     * 记录充值结果的Handler
     */
    static Handler handler;

    /**
     * 记录充值结果的Handler对应的what
     */
    static int what;

    /**
     * 标题字段名
     */
    private static String TITLE = "title";

    /**
     * URL字段名
     */
    private static String URL = "url";

    String url;
    WebView webView;
    private TextView titleTv;
    /**
     * Waiting dialog shown for the first load. `onPageFinished` dismisses it, and cancelling it
     * finishes the activity without sending any message.
     */
    private Dialog dialog;

    private ImageView backIv;
    private LinearLayout cmgelogobarLl;

    /**
     * Must run after `onCreate` sets `webView` and `url`. The interface captures the static
     * handler and `what` as they are now, so `start` must have run first.
     */
    private void initView() {
        // With cache, database and DOM storage off, each load goes to the network and page scripts
        // get no web storage.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setDomStorageEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        
       
        //滚动条覆盖在内容区内
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Page scripts reach `PayCbJsInterface.callback` as `JsAndroid.callback(code, message)`.
        webView.addJavascriptInterface(new PayCbJsInterface(WebViewActivity.this, handler, what), "JsAndroid");
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // Fires after every page, but dismissing an already closed dialog is left
                        // to `LoadingDialog`.
                        super.onPageFinished(view, url);

                        // dismiss the dialog when the page is finished.
                        LoadingDialog.dismissDialog(dialog);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                    }

                    // Builds an `AlertDialog` from string resources looked up by name; the WebView
                    // waits for the handler to be called from a button.
                    @Override

                    public void onReceivedSslError(WebView view, final SslErrorHandler wh,SslError error){
                        error.getCertificate();
                        AlertDialog.Builder ab = new AlertDialog.Builder(
                            WebViewActivity.this);
						String title = ResourceUtil.getString(WebViewActivity.this,ResUtil.getStringId(WebViewActivity.this, "cmge_ssl_err_title"));
						String content = ResourceUtil.getString(WebViewActivity.this, ResUtil.getStringId(WebViewActivity.this, "cmge_ssl_err_content"));
						String _continue = ResourceUtil.getString(WebViewActivity.this, ResUtil.getStringId(WebViewActivity.this, "cmge_continue"));
						String cancel = ResourceUtil.getString(WebViewActivity.this, ResUtil.getStringId(WebViewActivity.this, "cmge_cancel"));
                        ab.setTitle(title);
                        ab.setMessage(content);
                        ab.setPositiveButton(_continue, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                wh.cancel();
                            }
                        });
                        ab.setNegativeButton(cancel,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                wh.cancel();
                            }
                        });
                        AlertDialog dialog = ab.create();
                        dialog.show();
                        return;
                    }

                    // Returning true in every case means the WebView never follows a link by
                    // itself. App schemes go to an external Intent, and everything else is
                    // reloaded here with a Referer header.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                        // 记录Referer请求头
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        // Skipped when the WebView has no current URL, so no null header value is
                        // sent.
                        if(view.getUrl()!=null){
                            extraHeaders.put("Referer", view.getUrl());
                        }

                        // 支付宝和微信充值
                        if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                            try {
                                Intent intent = new Intent("android.intent.action.VIEW",
                                    Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                if (url.startsWith("weixin://")) {
                                    Toast.makeText(WebViewActivity.this,
                                        ResUtil.getStringId(WebViewActivity.this,
                                            "PAY_WECHAT_NO_FIND"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            return true;
                        } else {
                            view.loadUrl(url, extraHeaders);
                        }

                        return true;
                    }
                });
        // Shown before `loadUrl` so that it covers the first load.
        dialog = LoadingDialog.showWaitingDialog(this, new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WebViewActivity.this.finish();
            }
        });

        // load the charge url
        webView.loadUrl(url);
    }

    /**
     * 激活WebViewActivity的接口
     *
     * @param context
     *            activity会话
     * @param messageHandler
     *            用于传充值结果的handler
     * @param messageWhat
     *            handler处理的对应消息id
     * @param url
     *            充值页面地址
     * @param title
     *            页面标题
     */
    public static void start(Context context, Handler messageHandler, int messageWhat,
        String url, String title) {
        // Stored statically for the next instance. `onBackPressed` reads these fields at press
        // time, while `PayCbJsInterface` keeps the values current when `initView` ran.
        handler = messageHandler;
        what = messageWhat;
        Intent intent = new Intent();
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, title);
        // Needed because `context` may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * Back first walks the WebView history. Only with none left does it send `OPERAT_CANCEL` with
     * the localized `cmge_operate_cancelled` text and close. For example, after pages A then B
     * then C, the first press shows B, the second A, and the third sends the cancel message.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // Skipped when the handler was never set or `onDestroy` cleared it; the activity still
            // finishes.
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = what;
                Bundle b = new Bundle();
                b.putString("resultCode", "OPERAT_CANCEL");
                b.putString("resultDes", getString(ResUtil.getStringId(this, "cmge_operate_cancelled")));
                msg.setData(b);
                handler.sendMessage(msg);
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The title bar back button goes through the same history and cancel logic as the system
        // back key.
        if (v.getId() == ResUtil.getId(this, "cmge_pay_back")) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede `setContentView` on the next line.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResUtil.getLayoutId(this, "cmge_pay_web_activity"));
        cmgelogobarLl =
            (LinearLayout) findViewById(ResUtil.getId(this, "cmge_logo_bar"));
        titleTv = (TextView) findViewById(ResUtil.getId(this, "cmge_pay_title"));
        backIv =
            (ImageView) findViewById(ResUtil.getId(this, "cmge_pay_back"));
        backIv.setOnClickListener(this);
        // The logo bar is hidden only when `flagStorage` is 0; otherwise it keeps the layout's own
        // visibility.
        if (PermissionMask.flagStorage == 0) {
            cmgelogobarLl.setVisibility(View.GONE);
        }

        backIv.setOnClickListener(this);
        webView = (WebView) findViewById(ResUtil.getId(this, "cmge_pay_wv"));

        Intent it = getIntent();
        url = it.getStringExtra(URL);
		Logger.logMessage("Loading Pay Website - URL:" + url);
        titleTv.setText(it.getStringExtra(TITLE));
        // `initView` needs `webView` and `url` already assigned, so it runs last.
        initView();
    }

    @Override
    protected void onDestroy() {
        // Clears the static handler so it is not held after this activity ends. A
        // `PayCbJsInterface` created earlier keeps its own reference.
        if (handler != null) {
            handler = null;
        }
        super.onDestroy();
    }
}
