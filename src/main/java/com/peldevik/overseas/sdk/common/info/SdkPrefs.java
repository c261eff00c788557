/*
 * Static helpers over one private SharedPreferences file, named by PREF_NAME, which LoginResponse
 * also writes. The lettered getters read the login fields saved there under one-letter keys. The
 * SDK_EXT_-prefixed keys hold customer-service settings, the last third-party login id and the
 * Facebook ids. Reads return "" or Integer.MIN_VALUE when the key is absent or the context is
 * null; writes need a non-null context and commit synchronously.
 */
package com.peldevik.overseas.sdk.common.info;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SdkPrefs {

	/**
	 * This is a mutable static. Changing it moves every later read and write, both here and in
	 * LoginResponse, to a different file.
	 */
	public static String PREF_NAME = "csdkbaseinfo";
	/**
	 * Held in memory only and never persisted; RuntimeInfo sends its current value as key "b" each
	 * time it builds.
	 */
	public static int extFlag = 0;

	public static String getFirstValue(Context context) {
		return getString(context, "a");
	}

	public static String getSecondValue(Context context) {
		return getString(context, "b");
	}

	public static String getThirdValue(Context context) {
		return getString(context, "c");
	}

	/**
	 * getHotline and getEmail are aliases that read the same slots as getThirdValue ("c") and
	 * getSecondValue ("b").
	 */
	public static String getHotline(Context context) {
		return getThirdValue(context);
	}

	public static String getEmail(Context context) {
		return getSecondValue(context);
	}

	public static String getFourthValue(Context context) {
		return getString(context, "d");
	}

	public static String getFifthValue(Context context) {
		return getString(context, "e");
	}

	public static String getSixthValue(Context context) {
		return getString(context, "f");
	}

	public static String getSeventhValue(Context context) {
		return getString(context, "g");
	}

	/**
	 * Returns Integer.MIN_VALUE until LoginResponse has saved loginCode under "h".
	 */
	public static int getEighthValue(Context context) {
		return getInt(context, "h");
	}

	public static String getMValue(Context context) {
		return getString(context, "m");
	}

	public static String getNValue(Context context) {
		return getString(context, "n");
	}

	public static String getOValue(Context context) {
		return getString(context, "o");
	}

	private static final String KEY_PREFIX = "SDK_EXT_";

	/**
	 * 登陆类型
	 */
	public static void setLoginType(Context context, int loginType) {
		saveInt(context, "logintype", loginType);

	}

	/**
	 * Returns Integer.MIN_VALUE until setLoginType has been called at least once.
	 */
	public static int getLoginType(Context context) {
		return getInt(context, "logintype");
	}

	/**
	 * 客服地址
	 */
	public static final String SERVICE_URL_KEY = KEY_PREFIX + "SERVICE_URL";

	public static void setServiceUrl(Context context, String url) {
		saveString(context, SERVICE_URL_KEY, url);
	}

	public static String getServiceUrl(Context context) {
		return getString(context, SERVICE_URL_KEY);
	}

	/**
	 * 客服邮箱地址
	 */
	public static final String SERVICE_EMAIL_ADDRESS_KEY = KEY_PREFIX + "SERVICE_EMAIL_ADDRESS";

	public static void setServiceEmailAddress(Context context, String email) {
		saveString(context, SERVICE_EMAIL_ADDRESS_KEY, email);
	}

	public static String getServiceEmailAddress(Context context) {
		return getString(context, SERVICE_EMAIL_ADDRESS_KEY);
	}

	/**
	 * 客服邮箱主题
	 */
	public static final String SERVICE_EMAIL_SUBJECT_KEY = KEY_PREFIX + "SERVICE_EMAIL_SUBJECT";

	public static void setServiceEmailSubject(Context context, String subject) {
		saveString(context, SERVICE_EMAIL_SUBJECT_KEY, subject);
	}

	public static String getServiceEmailSubject(Context context) {
		return getString(context, SERVICE_EMAIL_SUBJECT_KEY);
	}

	/**
	 * 客服模板
	 */
	public static final String SERVICE_EMAIL_CONTENT_KEY = KEY_PREFIX + "SERVICE_EMAIL_CONTENT";

	public static void setServiceEmailContent(Context context, String content) {
		saveString(context, SERVICE_EMAIL_CONTENT_KEY, content);
	}

	public static String getServiceEmailContent(Context context) {
		return getString(context, SERVICE_EMAIL_CONTENT_KEY);
	}

	/**
	 * 客服Tips
	 */
	public static final String SERVICE_EMAIL_TIPS_KEY = KEY_PREFIX + "SERVICE_EMAIL_TIPS";

	public static void setServiceEmailTips(Context context, String content) {
		saveString(context, SERVICE_EMAIL_TIPS_KEY, content);
	}

	public static String getServiceEmailTips(Context context) {
		return getString(context, SERVICE_EMAIL_TIPS_KEY);
	}

	// 记录上次第三方登录ID
	public static final String LAST_LOGIN_THIRD_ID_KEY = KEY_PREFIX + "LAST_LOGIN_FOR_THIRD_ID";

	public static void setLastLoginThirdId(Context context, String openId) {
		saveString(context, LAST_LOGIN_THIRD_ID_KEY, openId);
	}

	public static String getLastLoginThirdId(Context context) {
		return getString(context, LAST_LOGIN_THIRD_ID_KEY);
	}

	/**
	 * Facebook OpenId and Group Id
	 */
	public static final String FACEBOOK_OPENID_KEY = KEY_PREFIX + "FACEBOOK_OPENID";
	public static final String FACEBOOK_GROUPID_KEY = KEY_PREFIX + "FACEBOOK_GROUPID";

	public static void setFacebookInfo(Context context, String openid, String groupId) {
		saveString(context, FACEBOOK_OPENID_KEY, openid);
		saveString(context, FACEBOOK_GROUPID_KEY, groupId);
	}

	/**
	 * Only non-blank values are included, keyed by the full prefixed key names. For example,
	 * openid "  " with groupId "g1" yields a map holding only FACEBOOK_GROUPID_KEY. The map is
	 * empty, never null, when neither value is stored.
	 */
	public static Map<String, String> getFacebookInfo(Context context) {
		Map<String, String> facebookInfo = new HashMap<String, String>();
		String openid = getString(context, FACEBOOK_OPENID_KEY);
		String groupId = getString(context, FACEBOOK_GROUPID_KEY);
		if (openid != null && !"".equals(openid.trim()))
			facebookInfo.put(FACEBOOK_OPENID_KEY, openid);
		if (groupId != null && !"".equals(groupId.trim()))
			facebookInfo.put(FACEBOOK_GROUPID_KEY, groupId);
		return facebookInfo;
	}

	/**
	 * Unlike the getters, this has no null guard, so a null context throws a NullPointerException.
	 * commit blocks until the value has been written.
	 */
	public static void saveString(Context appContext, String key, String value) {
		SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void saveInt(Context appContext, String key, int value) {
		SharedPreferences prefs = appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (null == prefs)
			return;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static String getString(Context context, String key) {
		String v = "";
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			if(null != prefs) {
				// A missing key gives ""; a null context also gives "" without touching storage.
				v = prefs.getString(key, "");
			}
		}
		return v;
	}

	public static int getInt(Context context, String key) {
		int v = Integer.MIN_VALUE;
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			if(null != prefs) {
				// Integer.MIN_VALUE is the "not set" sentinel. SharedPreferences throws
				// ClassCastException if the key holds a non-int value.
				v = prefs.getInt(key, Integer.MIN_VALUE);
			}
		}
		return v;
	}
}
