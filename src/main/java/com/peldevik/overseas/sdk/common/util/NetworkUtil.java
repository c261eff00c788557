/*
 * Reads the active network from ConnectivityManager. Every check fetches it again and treats a
 * missing manager or no active network as offline, and the three connectivity methods are the same
 * check under different names.
 */
package com.peldevik.overseas.sdk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks (needs ACCESS_NETWORK_STATE).
 */
public class NetworkUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** An active, connected network exists. */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkConnected(context);
    }

    /** Type and subtype of the active network, or null without one. */
    public static String getNetworkInfo(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Joins the type and subtype names with an underscore, so an LTE mobile network gives
        // "MOBILE_LTE".
        return info == null ? null : info.getTypeName() + "_" + info.getSubtypeName();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Checks only the network type and not isConnected, so an active Wi-Fi network that is
        // still connecting counts as well.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
