/*
 * Tracks whether the app is in the background and tells Unity through SetBackGroud on
 * "__SingletonGlobal__". It sends "1" when an activity resumes after a background event, and "0"
 * when the screen turns off or the app's UI is hidden. The isBackground flag is shared by the
 * lifecycle callbacks, the screen-off receiver and onTrimMemory. It starts true, so the first
 * resumed activity sends "1". Both listeners are registered once, in onCreate.
 */
package com.jalneto.cpch.gg;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.peldevik.overseas.sdk.Application;
import com.unity3d.player.UnityPlayer;

/**
 * APP 初始化
 */
public class MyApplication extends Application {

    public MyApplication() {

    }

    private boolean isBackground = true;
    private String TAG = "unity";
    private void showLog(String m) {
        Log.i(TAG, "showLog: " + m);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listenForForeground();
        listenForScreenTurningOff();
    }

    private void listenForScreenTurningOff() {
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_OFF");

        // SCREEN_OFF reaches only receivers registered at runtime, so it is registered here; it is
        // never unregistered and lives as long as the application.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                isBackground = true;
                notifyBackground();
            }
        }, intentFilter);
    }

    private void listenForForeground() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The flag check makes only the first resume after a background event report "1";
                // moving between activities while in front sends nothing.
                if (isBackground) {
                    isBackground = false;
                    showLog("qiantai");
                    UnityPlayer.UnitySendMessage("__SingletonGlobal__", "SetBackGroud", "1");
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI leaves the screen, e.g. on
        // pressing home; other trim levels leave the flag alone.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            isBackground = true;
            notifyBackground();
        }
    }

    private void notifyForeground() {

    }

    private void notifyBackground() {
        // Sends "0" without checking the flag, so a screen-off followed by UI hidden sends it
        // twice.
        showLog("houtai");
        UnityPlayer.UnitySendMessage("__SingletonGlobal__", "SetBackGroud", "0");
    }

    public boolean isBackground() {
        return isBackground;
    }

}
