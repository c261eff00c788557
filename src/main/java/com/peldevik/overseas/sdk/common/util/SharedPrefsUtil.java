/*
 * Reads and writes single values in a named private SharedPreferences file, opening it by name on
 * every call. Writes use commit, which saves synchronously on the calling thread; its success
 * result is ignored.
 */
package com.peldevik.overseas.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtil {

	public static int getInt(Context context, String name, String key){
		SharedPreferences prefs = getPrefs(context, name);
		// Integer.MIN_VALUE marks a missing key, so it cannot be told apart from a stored
		// MIN_VALUE.
		return prefs.getInt(key, Integer.MIN_VALUE);
	}

	public static SharedPreferences getPrefs(Context context, String name){
		SharedPreferences prefs = context.getSharedPreferences(name,  Context.MODE_PRIVATE);
		return prefs;
	}

	public static void putInt(Context context, String name, String key, int value){
		SharedPreferences prefs = getPrefs(context, name);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void putString(Context context, String name, String key, String value){
		SharedPreferences prefs = getPrefs(context, name);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void putBoolean(Context context, String name, String key, boolean value){
		SharedPreferences prefs = getPrefs(context, name);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static String getString(Context context, String name, String key){
		SharedPreferences prefs = getPrefs(context, name);
		// Missing string keys read as "", and missing boolean keys below read as false.
		return prefs.getString(key, "");
	}

	public static boolean getBoolean(Context context, String name, String key){
		SharedPreferences prefs = getPrefs(context, name);
		return prefs.getBoolean(key, false);
	}
}
