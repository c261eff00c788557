/*
 * Passes a web page's JavaScript callback to native code. `callback` packs the code and message
 * into a `Message` carrying the `what` given at construction, sends it to the Handler, then
 * finishes the owning activity. `WebViewActivity` registers it under the name `JsAndroid`.
 */
package com.peldevik.overseas.sdk.payment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.peldevik.overseas.sdk.common.util.Logger;

/**
 * JS回调接口
 * 
 */
public class PayCbJsInterface {
    Handler handler;
    int what;
    WebViewActivity act;

    /**
     * 回调接口构造方法
     * 
     * @param activity
     *            回调后关闭的activity
     * @param messageHandler
     *            activity传参Handler
     * @param messageWhat
     *            activity传参的what
     */
    public PayCbJsInterface(WebViewActivity activity, Handler messageHandler, int messageWhat) {
        handler = messageHandler;
        what = messageWhat;
        this.act = activity;
    }

    /**
     * js调用的callback
     * 
     * @param code
     *            返回值
     */
    @JavascriptInterface
    public void callback(String code, String message) {
		Logger.logWithTag("JS callback", "js call back executed");
        // The `resultCode` and `resultDes` keys match those `WebViewActivity.onBackPressed` sends,
        // so the handler reads both outcomes the same way.
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle b = new Bundle();
        b.putString("resultCode", code);
        b.putString("resultDes", message);
        msg.setData(b);
        handler.sendMessage(msg);
        act.finish();
    }

}
