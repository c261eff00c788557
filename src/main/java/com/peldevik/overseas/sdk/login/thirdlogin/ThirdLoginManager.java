/*
 * Holds one lazily created shared instance. On the first init call with a non-null Application, it
 * asks CmgeCallTool.init for five ICmgeThirdLogin helpers and keeps them for its getters. Each
 * getter returns null until init has run.
 */
package com.peldevik.overseas.sdk.login.thirdlogin;

import android.app.Application;

import com.peldevik.reflex.tools.CmgeCallTool;
import com.peldevik.reflex.tools.ICmgeThirdLogin;

/**
 * 第三方登录管理工具类
 *
 */
public class ThirdLoginManager {
	private static ThirdLoginManager instance = null;
	
	private ICmgeThirdLogin fbLogin = null;
	private ICmgeThirdLogin gsLogin = null;
	//VK登录
	private ICmgeThirdLogin vkLogin = null;
	//Twitter登录
	private ICmgeThirdLogin twLogin = null;
	//Line登录
	private ICmgeThirdLogin lineLogin = null;

	private Application application = null;
	
	/**
	 * Creation happens under the class lock; init must still be called separately before the
	 * getters return anything.
	 */
	public static synchronized ThirdLoginManager getInstance(){
		if(instance == null){
			instance = new ThirdLoginManager();
		}
		return instance;
	}
	
	public void init(Application application){
		// Runs at most once: after an application is kept, later calls are ignored even with a
		// different Application, and a null argument changes nothing.
		if(this.application == null && application != null){
			this.application = application;
			// Facebook
			fbLogin = CmgeCallTool.init(
					CmgeCallTool.THIRD_LOGIN_TYPE.FB_LOGIN_UTIL, null,
					application);
			gsLogin = CmgeCallTool.init(
					CmgeCallTool.THIRD_LOGIN_TYPE.GS_LOGIN_UTIL, null,
					application);

			vkLogin = CmgeCallTool.init(
					CmgeCallTool.THIRD_LOGIN_TYPE.VK_LOGIN_UTIL, null,
					application);

			twLogin = CmgeCallTool.init(
					CmgeCallTool.THIRD_LOGIN_TYPE.TW_LOGIN_UTIL, null,
					application);
			
			lineLogin = CmgeCallTool.init(
					CmgeCallTool.THIRD_LOGIN_TYPE.LINE_LOGIN_UTIL, null,
					application);
		}
	}

	public ICmgeThirdLogin getFbLogin() {
		return fbLogin;
	}

	public ICmgeThirdLogin getGsLogin() {
		return gsLogin;
	}

	public ICmgeThirdLogin getVkLogin() {
		return vkLogin;
	}

	public ICmgeThirdLogin getTwLogin() {
		return twLogin;
	}

	public ICmgeThirdLogin getLineLogin() {
		return lineLogin;
	}
}
