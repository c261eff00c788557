/*
 * Robolectric tests that start MainActivity through the Host harness and check the messages it
 * sends to Unity. Each host.unityMessages() call returns the messages sent since the previous
 * call, which is why some tests call it once to throw away the start-up message. host.call runs
 * one of the activity's Unity-facing calls and returns its answer.
 */
package com.jalneto.cpch.gg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;

import host.Host;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the Unity shell that need no server, through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Host host = new Host();
    private MainActivity activity;

    @Before
    public void startApp() {
        // Each test gets a newly started activity from its own Host.
        activity = host.start(MainActivity.class);
    }

    @Test
    public void firstResumeReportsForegroundAndUnityCallsAnswer() throws Exception {
        // The first resume alone sends the foreground flag 1.
        assertEquals(Arrays.asList("__SingletonGlobal__ SetBackGroud 1"), host.unityMessages());
        // These answer with "StartUp InitGame 1" and "LogOutResult 0", in the order they are
        // called.
        host.call("DetectionUpdate");
        host.call("logout");
        assertEquals(Arrays.asList("StartUp InitGame 1", "__SingletonGlobal__ LogOutResult 0"), host.unityMessages());
        // AppName returns the app_name string resource, and ChannelId returns "0".
        assertEquals(activity.getString(R_string("app_name")), host.call("AppName"));
        assertEquals("0", host.call("ChannelId"));
    }

    /**
     * Resolves a string id by name in the activity's package, as ResUtil does.
     */
    private int R_string(String name) {
        return activity.getResources().getIdentifier(name, "string", activity.getPackageName());
    }

    @Test
    public void getMetaAnswersTheManifestValueOrNull() throws Exception {
        // Drops the start-up foreground message so only the two getMeta answers remain.
        host.unityMessages();
        host.call("getMeta", "SERVICES_EMAIL");
        host.call("getMeta", "NO_SUCH_KEY");
        // 128 is PackageManager.GET_META_DATA; without it metaData is not filled in.
        String email = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 128).metaData.getString("SERVICES_EMAIL");
        assertTrue(email.contains("@"));
        // A key missing from the manifest is answered with the literal text "null".
        assertEquals(Arrays.asList("__SingletonGlobal__ ResultMeta " + email, "__SingletonGlobal__ ResultMeta null"), host.unityMessages());
    }

    @Test
    public void copyTextPutsItOnTheClipboard() throws Exception {
        host.call("CopyTextToClipboard", "gift-123");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift-123", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void joinQQGroupStartsTheQQIntentOrReportsFailure() throws Exception {
        host.unityMessages();
        host.call("joinQQGroup", "k1");
        // The first call fails because no app handles the QQ link, and the failure message starts
        // with JoinShiBai.
        assertTrue(host.unityMessages().get(0).startsWith("__SingletonGlobal__ JoinShiBai "));
        // With activity checking off, startActivity goes through and Host records the intent in
        // host.outside.
        shadowOf(host.app()).checkActivities(false);
        host.call("joinQQGroup", "k1");
        Intent sent = host.outside.get(0);
        assertTrue(sent.getData().toString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        // The group key is appended to the end of the link's url parameter.
        assertTrue(sent.getData().toString().endsWith("k1"));
    }

    @Test
    public void backgroundSignalsReportToUnity() {
        host.unityMessages();
        host.app().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // settle delivers the broadcast; hiding the UI and turning the screen off each report
        // background 0.
        host.settle();
        assertEquals(Arrays.asList("__SingletonGlobal__ SetBackGroud 0", "__SingletonGlobal__ SetBackGroud 0"), host.unityMessages());
    }
}
