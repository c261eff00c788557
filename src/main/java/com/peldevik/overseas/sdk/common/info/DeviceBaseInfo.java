/*
 * Gathers device, SIM, app, network and locale facts once, at construction, and serializes them as
 * the "DevBase" object under one-letter keys; parseJson does nothing. Telephony fields are read
 * only when READ_PHONE_STATE is granted. They fall back to empty strings, with hasPhoneRadio set
 * to 1, when that permission is missing or any telephony call throws. refreshFirstImsi re-reads
 * only firstImsi from DeviceStore, so every other field keeps its constructor value for the life
 * of the object. The constructor ends by logging toString.
 */
package com.peldevik.overseas.sdk.common.info;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.config.PermissionMask;
import com.peldevik.overseas.sdk.common.config.ServerUrls;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;

@SuppressLint("NewApi")
public class DeviceBaseInfo implements JsonPayload {
	public static final String SHORT_NAME = "DevBase";

	private final String firstImsiKey = "a";// firstImsi
	private final String imeiKey = "b";// imei
	private final String gameVerNameKey = "c";// gameVerName
	private final String gameVerCodeKey = "d";// gameVerCode
	private final String networkInfoKey = "e";// networkInfo
	private final String projectIdKey = "f";// projectId
	private final String packageNameKey = "g";// packageName
	private final String sdkVersionKey = "h";// sdkVersion
	private final String deviceParamsKey = "i";// deviceParams, deviceParams = Md5(mac+imei);
	private final String currentImsiKey = "j";// currentImsi
	private final String iccIdKey = "k";// iccId
	private final String macKey = "l";// macAddress
	private final String phoneModelKey = "n";// phoneModel
	private final String osKey = "o";// os
	private final String devEnvKey = "p";// devEnv
	private final String gameNameKey = "q";// game name
	private final String devLangKey = "r";// dev language
	private final String hasPhoneRadioKey = "s";// has phone radio
	private final String androidBindKey = "v";// android bind User
	private final int androidBindFlag = 1;// android bind User

	/**
	 * Integer.MIN_VALUE is only a placeholder: every path through the constructor sets it to 0 or
	 * 1 before returning.
	 */
	private int hasPhoneRadio = Integer.MIN_VALUE;
	private String firstImsi = "";
	private String imei = "";
	private String gameVerName = "";
	private int gameVerCode = 0;
	private String networkInfo = "";
	private String projectId = "";
	private String packageName = "";
	private int sdkVersion = 0;
	private String deviceParams = "";
	private String currentImsi = "";
	private String iccId = "";
	private String mac = "";
	private String phoneModel = "";
	private String os = "";
	private int devEnv;
	private String gameName = "";
	private String devLang = "";

	@SuppressLint("NewApi")
	public DeviceBaseInfo(Context appContext) {
		// This flag becomes true only after every telephony call has succeeded. An exception
		// partway through therefore resets all four telephony fields in the fallback block,
		// including those already read.
		boolean phoneStateRead = false;
		if (DeviceStore.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
			try {
				// 保存当前的imsi
				TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
				currentImsi = telephonyManager.getSubscriberId();
				// Null and empty are both turned into "", so the later checks and buildJson never
				// see null here.
				if (currentImsi == null || currentImsi.equals("")) {
					currentImsi = "";
				}
				// 保存imei
				imei = telephonyManager.getDeviceId();
				if (imei == null || imei.equals("")) {
					imei = "";
				}
				iccId = telephonyManager.getSimSerialNumber();
				// PHONE_TYPE_NONE, as on a Wi-Fi-only tablet, gives 0; a GSM, CDMA or SIP radio
				// gives 1.
				if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
					hasPhoneRadio = 0;
				} else {
					hasPhoneRadio = 1;
				}
				phoneStateRead = true;
			} catch (Exception e) {
			}
		}
		// 无权限或读取失败时使用默认值
		if (!phoneStateRead) {
			currentImsi = "";
			imei = "";
			iccId = "";
			// When the telephony data could not be read, the device is assumed to have a radio.
			hasPhoneRadio = 1;
		}
		// 保存firstImsi
		firstImsi = DeviceStore.getImsi(appContext);
		// firstImsi comes from DeviceStore, not from TelephonyManager, so it is read even without
		// the phone-state permission.
		if (firstImsi == null || firstImsi.equals("")) {
			firstImsi = "";
		}

		// getSimSerialNumber's result is not null-checked inside the try, so it is normalized
		// here, after the fallback block.
		if (iccId == null || iccId.equals("")) {
			iccId = "";
		}

		// 保存包名
		packageName = appContext.getPackageName();
		if (packageName == null || packageName.equals("")) {
			packageName = "";
		}

		// 保存当前ApiVersion
		sdkVersion = ServerUrls.apiVersion;

		// 保存gameVerName, gameVerCode
		PackageManager pm = appContext.getPackageManager();
		// A failed package lookup resets the version name, the version code and the label
		// together.
		try {
			PackageInfo packageInfo = pm.getPackageInfo(appContext.getPackageName(), 0);
			gameVerName = packageInfo.versionName;
			gameVerCode = packageInfo.versionCode;
			gameName = (String) pm.getApplicationLabel(pm.getApplicationInfo(appContext.getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e) {
			gameVerName = "";
			gameVerCode = 0;
			gameName = "";
		}
		// versionName can be null in PackageInfo even when the lookup succeeds; this check covers
		// that case.
		if (null == gameVerName || "".equals(gameVerName)) {
			gameVerName = "";
		}

		// 保存networkInfo
		networkInfo = NetworkUtil.getNetworkInfo(appContext);
		// A null network description becomes "unknown". Otherwise a Wi-Fi connection gets a
		// prefix, so a description "X" is sent as "wifi_X".
		if (networkInfo == null) {
			networkInfo = "unknown";
		} else {
			if (NetworkUtil.isWifi(appContext))
				networkInfo = "wifi_" + networkInfo;
		}

		// 保存projectId
		projectId = DeviceStore.getProjectId(appContext);

		// 保存phoneModel
		phoneModel = Build.MODEL;
		if (phoneModel == null || "".equals(phoneModel)) {
			phoneModel = "";
		}

		// os
		os = "Android_" + Build.VERSION.RELEASE;

		// 保存mac地址
		String macAddress = "";
		WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		macAddress = info.getMacAddress();
		if (macAddress == null || "".equals(macAddress))
			macAddress = "";

		mac = macAddress;

		// devParams
		String strDevParams = "";
		// mac and imei are never null at this point. deviceParams is the MD5 of mac followed by
		// imei only when both are non-empty; if either one is empty, it stays "".
		if (mac == null || "".equals(mac) || (imei == null || "".equals(imei))) {
			strDevParams = "";
		} else {
			strDevParams = DeviceStore.md5(mac + imei);
		}
		deviceParams = strDevParams;

		// 获取当前设备的语言
		Locale locale = null;
		// On API 24 and later, the first entry of the user's locale list is used; older versions
		// use the JVM default locale.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			locale = LocaleList.getDefault().get(0);
		} else {
			locale = Locale.getDefault();
		}
		// For example, language "en" and country "US" give "EN_US". Upper-casing with a fixed
		// Locale keeps the result independent of the device's own case rules.
		devLang = (locale.getLanguage() + "_" + locale.getCountry()).toUpperCase(Locale.CHINA);
		if (devLang == null || "".equals(devLang)) {
			devLang = (Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry()).toUpperCase(Locale.CHINA);
		}
		if (devLang == null || "".equals(devLang)) {
			devLang = "";
		}
		// 记录一下权限各种情况
		devEnv = PermissionMask.getFlagMask();
		Logger.logMessage(toString());
	}

	// 重新获取firstImsi值
	public void refreshFirstImsi(Context appContext) {
		// 保存firstImsi
		firstImsi = DeviceStore.getImsi(appContext);
		if (firstImsi == null || firstImsi.equals("")) {
			firstImsi = "";
		}
	}

	@Override
	public JSONObject buildJson() {
		// On JSONException this returns null, so callers must handle a null object.
		try {
			JSONObject objDevBase = new JSONObject();
			objDevBase.put(firstImsiKey, firstImsi);
			objDevBase.put(imeiKey, imei);
			objDevBase.put(gameVerNameKey, gameVerName);
			objDevBase.put(gameVerCodeKey, gameVerCode);
			objDevBase.put(networkInfoKey, networkInfo);
			// If getProjectId returned null, JSONObject.put removes key "f" rather than sending an
			// empty string, so the key is simply missing.
			objDevBase.put(projectIdKey, projectId);
			objDevBase.put(packageNameKey, packageName);
			objDevBase.put(sdkVersionKey, sdkVersion);
			objDevBase.put(deviceParamsKey, deviceParams);
			objDevBase.put(currentImsiKey, currentImsi);
			objDevBase.put(iccIdKey, iccId);
			objDevBase.put(macKey, mac);
			objDevBase.put(phoneModelKey, phoneModel);
			objDevBase.put(osKey, os);
			objDevBase.put(devEnvKey, devEnv);
			objDevBase.put(gameNameKey, gameName);
			objDevBase.put(devLangKey, devLang);
			objDevBase.put(hasPhoneRadioKey, hasPhoneRadio);
			// Key "v" always carries the constant 1, whatever the device state.
			objDevBase.put(androidBindKey, androidBindFlag);
			return objDevBase;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void parseJson(JSONObject json) {

	}

	@Override
	public String getShortName() {
		return SHORT_NAME;
	}

	@Override
	public String toString() {
		// Lists the same fields as buildJson under readable names; the constructor uses it for its
		// log line.
		StringBuilder sb = new StringBuilder();
		sb.append("DevBase [firstImsi=" + firstImsi);
		sb.append(", imei=" + imei);
		sb.append(", gameVerName=" + gameVerName);
		sb.append(", gameVerCode=" + gameVerCode);
		sb.append(", networkInfo=" + networkInfo);
		sb.append(", projectId=" + projectId);
		sb.append(", packageName=" + packageName);
		sb.append(",gameName=" + gameName);
		sb.append(", sdkVersion=" + sdkVersion);
		sb.append(", deviceParams=" + deviceParams);
		sb.append(", currentImsi=" + currentImsi);
		sb.append(", iccId=" + iccId);
		sb.append(", mac=" + mac);
		sb.append(", phoneMod=" + phoneModel);
		sb.append(", os=" + os);
		sb.append(",devEnv=" + devEnv);
		sb.append(",devLang=" + devLang);
		sb.append(",hasPhoneRadio=" + hasPhoneRadio);
		sb.append(", androidBind =" + androidBindFlag + "]");
		return sb.toString();
	}

}
