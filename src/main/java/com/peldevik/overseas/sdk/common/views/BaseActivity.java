/*
 * An Activity that implements every ViewCallbacks method with an empty body, so these calls do
 * nothing unless a subclass overrides them.
 */
package com.peldevik.overseas.sdk.common.views;

import android.app.Activity;

public class BaseActivity extends Activity implements ViewCallbacks {

	@Override
	public void showSteps(int visibility, int step) {
	}

	@Override
	public void showTitle(String title) {

	}

	@Override
	public void showMenuTabs(int visibility, int step) {
		
	}

	@Override
	public void setTitleBarVisible(boolean visible) {
		
	}

	/**
	 * VCodeSender reports validation, network and server messages only through this method, so
	 * here they are not shown.
	 */
	@Override
	public void showToast(String message) {

	}

	@Override
	public void switchView(BaseView baseView) {

	}

	@Override
	public void refreshPage() {

	}

	@Override
	public void dismissLoading() {

	}

	@Override
	public void setLogoBarVisibility(int visibility) {

	}

	@Override
	public void showInfo(String str) {

	}

	@Override
	public void finishPage() {

	}

	@Override
	public void showLoading() {

	}

	@Override
	public void showTitleDesc(int visibility, String desc) {

	}

	@Override
	public void showDialog(String message) {

	}
	
}
