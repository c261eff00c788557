/*
 * Sets up the third-party login manager once, when the process starts, before any activity.
 */
package com.peldevik.overseas.sdk;

import com.peldevik.overseas.sdk.login.thirdlogin.ThirdLoginManager;

public class Application extends android.app.Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化第三方登录平台
		ThirdLoginManager.getInstance().init(this);
	}
}
