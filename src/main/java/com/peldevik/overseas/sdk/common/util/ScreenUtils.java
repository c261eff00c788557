/*
 * Reads the metrics of the default display through WindowManager to give screen width, dp and
 * pixel conversion, a diagonal-size report and a large-screen check. Each method fetches fresh
 * metrics, so results follow the current rotation.
 */
package com.peldevik.overseas.sdk.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
	
	// 获取屏幕宽度
	public static int getScreenWidth(Context context) {

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}
	
	//dp转像素
    public static int dpToPx(Context context, int dp) {
        WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);  
        float density = outMetrics.density;  
        // Adding 0.5 before truncating rounds to the nearest pixel; for example 3 dp at density
        // 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * density + 0.5f);  
    }  
      
    //像素转dp
    public static int pxToDp(Context context, int px) {  
    	 WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
        final float scale = outMetrics.density;  
        // Example: 5 px at density 1.5 gives 3.33 + 0.5, which truncates to 3 dp.
        return (int) (px / scale + 0.5f);  
    }  

	public static String getScreenInfo(Context c){
		Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		// The diagonal is found by Pythagoras on width/xdpi and height/ydpi, so x and y hold
		// squared inches; for example 1080 px at 400 dpi gives 2.7 inches, so x is about 7.29.
		double x = Math.pow((dm.widthPixels + 0.01) / dm.xdpi, 2);
		double y = Math.pow((dm.heightPixels + 0.01) / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸
		
		return "screen size:"+screenInches+" inches\n widthPixels:"+dm.widthPixels+" xdpi:"+dm.xdpi+"\n heightPixels:"+dm.heightPixels+" ydpi:"+dm.ydpi+"\n density="+dm.density+"\n x(inches)="+x+" y(inches)="+y;
	}
	
	public static boolean isLargeScreen(Context context){
		// Masks out the size bucket, so both large and xlarge layouts return true.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Returns true when the computed diagonal is at least 7 inches; for example 1200 x 1920 px at
	 * 240 dpi gives 5 and 8 inches, a diagonal of 9.43, so true.
	 */
	private static boolean isTablet(Context c){
		Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = Math.pow(dm.widthPixels/ dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels/ dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸 
		Log.e("screen size:", "screen size:"+screenInches+" inches");
		return screenInches >= 7.0;
	}
}
