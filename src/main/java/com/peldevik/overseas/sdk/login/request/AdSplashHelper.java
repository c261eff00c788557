/*
 * Reports an ad outcome to the server at most once per calendar day. showAdSplash builds a day key
 * and compares it with the key saved in shared preferences. When they differ, it saves the new key
 * and sends the two status strings through an ActivityTask whose background step calls
 * fetchSplashAd. AdStatus supplies the "1" and "-1" codes that callers pass in.
 */
package com.peldevik.overseas.sdk.login.request;

import android.app.Activity;
import android.content.Context;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.SharedPrefsUtil;

import java.util.Calendar;

public class AdSplashHelper {

	/**
	 * Synchronized on the class, so two threads cannot both read the old day key and both send a
	 * report.
	 */
	public static synchronized void showAdSplash(final Activity context,
			final String advertismentStatus,final String advertismentType) {
		final Context ctx = context.getApplicationContext();
		Calendar calendar = Calendar.getInstance();  
		// The year and the day of the year, so a day of another month or year differs.
		int day=calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);  
		// 每天最多上报一次广告状态
		if (day != SharedPrefsUtil.getInt(ctx, "THIRDSWITCH",
				"AD_OPEN_TIME")) {
			// The key is saved before the request runs, so a failed or cancelled report still uses
			// up that day's slot.
			SharedPrefsUtil.putInt(ctx, "THIRDSWITCH", "AD_OPEN_TIME", day);
			new ActivityTask() {
				@Override
				public Activity getActivity() {
					return context;
				}
				protected void handleResult(BaseResult result) {
					
				}
				@Override
				protected void onResult(Object result) {
					handleResult((BaseResult) result);
				}
				@Override
				protected Object doInBackground() {
					return fetchAdSplash();
				}
				
				@Override
				protected void onCancelled() {
				}
				
				protected BaseResult fetchAdSplash() {
					return LoginApiClient.getInstance(ctx).fetchSplashAd(advertismentStatus,advertismentType);
				}
			}.execute();
		}
	}
	
	public enum AdStatus{
		ADVERTISMENT_STATUS_FAIL("-1"),
		ADVERTISMENT_STATUS_SUCCESS("1");
		
		private String value;
		AdStatus(String value){
			this.value = value;
		}
		
		public String getValue() {
			return value;
		}
	}
}
