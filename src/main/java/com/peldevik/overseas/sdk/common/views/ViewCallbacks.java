package com.peldevik.overseas.sdk.common.views;

/**
 * Page operations that a view's host provides. BaseActivity implements each one as an empty
 * method.
 */
public interface ViewCallbacks {
	void refreshPage();
	void switchView(BaseView baseView);
	void goBack();
	void onResultCode(int resultCode, String resultContent);
	void onProgress(int index, int total);
	void showToast(String str);
	void showInfo(String str);
	void showDialog(String str);
	void showTitle(String str);
	void setSize(int width, int height);
	void finishPage();
	void setLoading(boolean loading);
	void showMessageRes(int valueRes);
	void hideLoading();
}
