package com.peldevik.overseas.sdk.common.views;

import android.app.Activity;

/**
 * Implements every ViewCallbacks method as an empty body, so calling any of them on a plain
 * BaseActivity does nothing; subclasses override what they need.
 */
public class BaseActivity extends Activity implements ViewCallbacks {

	@Override
	public void setSize(int width, int height) {
	}

	@Override
	public void showTitle(String title) {

	}

	@Override
	public void onProgress(int percentage, int progress) {
		
	}

	@Override
	public void setLoading(boolean loading) {
		
	}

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
	public void goBack() {

	}

	@Override
	public void showMessageRes(int stringResId) {

	}

	@Override
	public void showInfo(String str) {

	}

	@Override
	public void finishPage() {

	}

	@Override
	public void hideLoading() {

	}

	@Override
	public void onResultCode(int resultCode, String resultContent) {

	}

	@Override
	public void showDialog(String message) {

	}
	
}
