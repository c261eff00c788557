/*
 * Captures the default display's density and pixel size once, at construction, and sends them as
 * the "DevExt" object under keys a, b and c; parsing does nothing.
 */
package com.peldevik.overseas.sdk.common.info;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 获取设备屏幕的密度dpi和宽高px值
 *
 */
public class DeviceDisplayInfo implements JsonPayload {

	public static final String SHORT_NAME = "DevExt";

	private final String densityKey = "a";
	private final String widthKey = "b";
	private final String heightKey = "c";

	public int densityDpi = 0;
	public int widthPixels = 0;
	public int heightPixels = 0;

	public DeviceDisplayInfo(Context appContext) {
		WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// The values reflect the display at construction time. A later rotation or resize is not
		// picked up, because nothing reads the metrics again.
		wm.getDefaultDisplay().getMetrics(metrics);
		densityDpi = metrics.densityDpi;
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
	}

	@Override
	public JSONObject buildJson() {
		try {
			JSONObject json = new JSONObject();
			json.put(densityKey, densityDpi);
			json.put(widthKey, widthPixels);
			json.put(heightKey, heightPixels);
			return json;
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

}
