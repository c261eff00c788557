/*
 * Draws a view into an ARGB_8888 bitmap of the view's current size and writes it as a PNG into the
 * app's external Pictures folder. The file name uses the current time in milliseconds, so each
 * save makes a new file. Any failure is logged and swallowed, so callers never get an exception.
 */
package com.peldevik.overseas.sdk.login.request;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.peldevik.overseas.sdk.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves a picture of a view, so a guest keeps the card with the new account and password.
 */
public class MediaUtils {

	public static void saveViewScreenshot(Activity activity, View view) {
		try {
			// A view that has not been laid out yet has width or height 0, and createBitmap then
			// throws; the catch below logs it and no file is written.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
					"account_" + System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Logger.logMessage("account card saved to " + file);
		} catch (Exception e) {
			Logger.logError(e);
		}
	}
}
