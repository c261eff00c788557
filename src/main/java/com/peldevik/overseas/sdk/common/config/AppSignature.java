/*
 * Holds process-wide static SDK settings, such as third-party app ids, the log level, URLs and
 * debug flags, and computes the digest of the app's signing certificate. Every field except
 * LOG_LEVEL_INFO and SUPPORT_URL is a mutable static that any class can change at run time;
 * CmgeSdkManager.onGameQuit, for example, resets debugEnabled to false.
 */
package com.peldevik.overseas.sdk.common.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

public class AppSignature {

    public static int accountLoginType = 1;
    public static String vkAppId;
    public static String lineChannelId;
    public static String facebookAppId;
    public static String twitterClientId;
    public static String googleAppId;
    public static String twitterClientSecret;
    public static int logLevel = 4;
    public static final int LOG_LEVEL_INFO = 5;
    public static int LOG_LEVEL_WARN = 6;
    public static int LOG_LEVEL_ERROR = 9;
    public static int LOG_LEVEL_DEBUG = 10;
    public static int LOG_LEVEL_NONE = 13;
    public static String customerServiceUrl = "";

    public static final String SUPPORT_URL = "kf.support.example/wap";
    public static String shareUrl = "";

    public static boolean sandboxMode = false;
    public static boolean debugEnabled = false;

    /**
     * Asks the package manager for the app's own signing certificates and hashes each one with SHA
     * (SHA-1). Each pass overwrites the result, so only the last certificate's digest is returned.
     * An empty array leaves the initial value, and any exception returns its localized message in
     * place of a digest.
     */
    public static String getAppSignature(Context context) {
        String signatureDigest = "";
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            int length = signatures.length;

            for (int index = 0; index < length; ++index) {
                Signature signature = signatures[index];
                MessageDigest msgDigest = MessageDigest.getInstance("SHA");
                msgDigest.update(signature.toByteArray());
                // Base64.DEFAULT appends a line terminator, which becomes part of the returned
                // string.
                signatureDigest = Base64.encodeToString(msgDigest.digest(), Base64.DEFAULT);
            }

            return signatureDigest;
        } catch (Exception e) {
            signatureDigest = e.getLocalizedMessage();
            return signatureDigest;
        }
    }
}
