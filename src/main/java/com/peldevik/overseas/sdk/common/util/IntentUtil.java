/*
 * Asks the package manager whether any activity matches an intent, so callers can test before
 * starting it. Both methods give the same answer.
 */
package com.peldevik.overseas.sdk.common.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtil {

    /** Some activity resolves the intent. */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isActivityAvailable(Context context, Intent intent) {
        return isIntentAvailable(context, intent);
    }
}
