/*
 * UI actions a hosting screen offers to its views and helpers, such as switching pages, titles and
 * tabs, toasts, dialogs and a loading indicator.
 */
package com.peldevik.overseas.sdk.common.views;

public interface ViewCallbacks {
	void refreshPage();
	void switchView(BaseView baseView);
	void dismissLoading();
	void showTitleDesc(int visibility, String desc);
	void showMenuTabs(int visibility, int step);
	void showToast(String str);
	void showInfo(String str);
	void showDialog(String str);
	void showTitle(String str);
	void showSteps(int visibility, int step);
	void finishPage();
	void setTitleBarVisible(boolean visible);
	void setLogoBarVisibility(int visibility);
	void showLoading();
}
