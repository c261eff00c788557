/*
 * Writes log lines to Android's log, but only while LogConfig reports logging enabled, which is
 * checked on every call. logDebug and logError format the same way and differ only in priority, d
 * versus e. The other methods are aliases that end in logWithTag, which logs at error priority.
 */
package com.peldevik.overseas.sdk.common.util;

import android.util.Log;

import java.lang.reflect.Array;

/**
 * 日志工具类。
 * <p>
 * 提供可开关的调试 / 错误日志输出，由 {@link LogConfig}
 * 的是否开启日志开关控制。默认 TAG: "cmge_sdk"。
 * </p>
 */
public class Logger {

    private final static String TAG = "cmge_sdk";

    /**
     * 调试输出（仅在开关开启时生效）。
     * @param obj 任意对象(将通过 toString / 数组展开)
     */
    public static void logDebug(Object obj) {
        if (LogConfig.getInstance().isLogEnabled()) {
            String msg = "";

            if (obj == null) {
                msg = "null";
            }
            else {
                Class<?> objClass = obj.getClass();
                // 如果对象类是数组
                if (objClass.isArray()) {
                    // Arrays are expanded one level: an int[] {1, 2} prints as "int[] [ 1, 2 ]",
                    // while nested arrays inside print with their default toString.
                    StringBuilder objMsg = new StringBuilder(objClass.getSimpleName());
                    objMsg.append(" [ ");
                    for (int i = 0, length = Array.getLength(obj); i < length; i++) {
                        if (i != 0) {
                            objMsg.append(", ");
                        }
                        objMsg.append(Array.get(obj, i));
                    }
                    objMsg.append(" ]");

                    msg = objMsg.toString();
                }
                else {
                    msg += obj;
                }
            }

            Log.d(TAG, msg);
        }
    }


    /**
     * Goes through logWithTag, so even plain messages are written at error priority under TAG.
     */
    public static void logMessage(String msg) {
        logWithTag(TAG, msg);
    }


    public static void log(String tag, String msg) {
        logWithTag(tag, msg);
    }

    public static void log(String msg) {
        logMessage(msg);
    }

    public static void d(Object obj) {
        logDebug(obj);
    }

    public static void logWithTag(String tag, String msg) {
        if (LogConfig.getInstance().isLogEnabled()) {
            // Prefixing "" turns a null msg into the text "null".
            Log.e(tag, "" + msg);
        }
    }

    public static void logError(Object obj) {
        // Same formatting as logDebug, written at error priority under the fixed TAG.
        if (LogConfig.getInstance().isLogEnabled()) {
            String msg = "";

            if (obj == null) {
                msg = "null";
            }
            else {
                Class<?> objClass = obj.getClass();
                // 如果对象类是数组
                if (objClass.isArray()) {
                    StringBuilder objMsg = new StringBuilder(objClass.getSimpleName());
                    objMsg.append(" [ ");
                    for (int i = 0, length = Array.getLength(obj); i < length; i++) {
                        if (i != 0) {
                            objMsg.append(", ");
                        }
                        objMsg.append(Array.get(obj, i));
                    }
                    objMsg.append(" ]");

                    msg = objMsg.toString();
                }
                else {
                    msg += obj;
                }
            }

            Log.e(TAG, msg);
        }
    }
}
