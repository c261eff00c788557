/*
 * Thin wrappers that read a string or color resource through the given Context.
 */
package com.peldevik.overseas.sdk.common.util;

import android.content.Context;

public class ResourceUtil {

	public static String getString(Context context, int id){
		return context.getString(id);
	}

	public static int getColor(Context context, int id){
		return context.getResources().getColor(id);
	}

}
