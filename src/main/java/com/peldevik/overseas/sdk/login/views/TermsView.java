/*
 * Shows the terms page in a WebView that fills the view, loading the URL stored in SdkPrefs when
 * the network is up and toasting a no-network message otherwise. The host's loading indicator is
 * shown before the load and hidden when progress reaches 100. Attaching shows the host's logo bar,
 * title bar and title text, and detaching hides them again. Detaching also clears the web caches
 * and destroys the WebView.
 */
package com.peldevik.overseas.sdk.login.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.common.views.ViewCallbacks;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class TermsView extends BaseView {

	Context context;
	
	WebView webView;
	
	ViewCallbacks host;
	
	LayoutInflater inflater;
	
	 LinearLayout lineAndShadow;
	 
	public TermsView(Context context,ViewCallbacks host) {
		super(context);
		this.context=context;
		this.host=host;
		this.inflater = LayoutInflater.from(context);  
		lineAndShadow = (LinearLayout)inflater.inflate(ResUtil.getLayoutId(this.context, "cmge_line_and_shadow"), null);
		
		// Created in code from this view's context and handed to BaseView as the main view.
		webView=new WebView(getContext());
		webView.setBackgroundColor(Color.parseColor("#fff2ebdc"));
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Loading every requested link into this same WebView keeps navigation inside the view
        // instead of passing it on to another app.
        webView.setWebViewClient(new WebViewClient() {  
        	@Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
        		 view.loadUrl(url);
	            return true;  
	        }  
        });  
        
        webView.setWebChromeClient(new WebChromeClient(){
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		 // This fires whenever any page, including one reached by a link, reaches 100, so
        		 // host.dismissLoading() can run more than once.
        		 if(newProgress == 100){
        			host.dismissLoading();
                 }
        		super.onProgressChanged(view, newProgress);
        	}
        });
		setMainViewAsWebView(webView);
		// The network is checked only once, at construction, so nothing reloads if the connection
		// comes back later.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			host.showToast(ResourceUtil.getString(getContext(), ResUtil.getStringId(this.context, "cmge_no_netwrok_connected")));
		} else{
			// Nothing loads and no loading indicator appears when the stored URL is null or empty.
			String url = SdkPrefs.getSeventhValue(this.context);
			if(url!=null&&!"".equals(url)){
				host.showLoading();
				webView.loadUrl(url);
			}
		}
	}

	@Override  
	public void onClick(View v) {
	}

	@Override
	public void setBusy(boolean busy) {
		// The busy flag is ignored, so every call just hides the host's loading indicator.
		host.dismissLoading();
	}
	
	@Override
	protected void onAttachedToWindow() {
		// The VISIBLE values sent here are matched by the GONE values sent in onDetachedFromWindow.
		host.setLogoBarVisibility(View.VISIBLE);
		host.setTitleBarVisible(true);
		host.showTitleDesc(View.VISIBLE,ResourceUtil.getString(getContext(), ResUtil.getStringId(context, "cmge_terms_title")));
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		Logger.logMessage("BBSView onDetachedFromWindow() called");
		// The cache and the two WebView databases are cleared before destroy(), because a
		// destroyed WebView can no longer be called.
		webView.clearCache(true);
		getContext().deleteDatabase("webview.db");
		getContext().deleteDatabase("webviewCache.db");
		webView.destroy();
		host.setLogoBarVisibility(View.GONE);
		host.setTitleBarVisible(false);
		host.showTitleDesc(View.GONE,"");
		super.onDetachedFromWindow();
	}
}
