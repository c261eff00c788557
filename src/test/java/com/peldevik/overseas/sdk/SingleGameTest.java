/*
 * Drives CmgeSdkManager's single-game login, pay, quit and switch-account calls on a MainActivity
 * that Host starts, and then the buttons of the CmgeSdkDemo screen. Each test records callback
 * results as strings in got. It lets Host settle queued work and run the clock past the ad
 * countdown, then checks the collected strings and the requests BackendServer logged under each
 * kind number. The splash ad is turned on per test through two system properties set before the
 * activity starts, and noAd clears them after every test. The slow-network tests swap the
 * AsyncTask executor for a paused one, so the ad download can be held back behind the 3 s
 * countdown.
 */
package com.peldevik.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;

import backend.BackendServer;
import com.jalneto.cpch.gg.MainActivity;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.login.LoginActivity;
import com.peldevik.overseas.sdk.payment.CmgePayListener;
import com.peldevik.overseas.sdk.payment.PayActivity;
import host.Host;
import host.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The single-game API of CmgeSdkManager with its splash ad, and the CmgeSdkDemo screen. */
@RunWith(HostRunner.class)
public class SingleGameTest {
    /**
     * One Host per test instance, since JUnit builds a fresh instance for each test method.
     */
    private final Host host = new Host();
    private final CmgeSdkManager sdk = CmgeSdkManager.getInstance();
    private Activity game;
    /** What the callbacks got, in order: login "code name-or-desc", pay "pay code desc", "quit". */
    private final List<String> got = new ArrayList<>();
    /**
     * Records the code, then userName when a result object arrives and desc when it does not. A
     * success reads like "0 user12" and a failure like "1 Account user12 does not exist", the two
     * forms the tests match against.
     */
    private final ILoginCallback login = (code, desc, r) -> got.add(code + " " + (r != null ? r.userName : desc));

    /** The game, with the GAME_LOGIN reply carrying the splash ad (the stand-in's PNG) or not. */
    private void start(boolean ad) {
        // Without ad the properties stay unset, so the login reply carries no splash ad.
        if (ad) {
            System.setProperty("sdk.server.aq", "ad.png");
            System.setProperty("sdk.server.aq.b", "promo");
        }
        // Started after the properties are set, so the launch and everything after it sees them.
        game = host.start(MainActivity.class);
    }

    /**
     * JUnit runs this even when a test fails, so a test that turned the ad on cannot leave it on
     * for the next one.
     */
    @After
    public void noAd() {
        System.clearProperty("sdk.server.aq");
        System.clearProperty("sdk.server.aq.b");
    }

    private void offline() {
        // A null active NetworkInfo makes the connectivity check find no network; the offline
        // branches of pay and quit depend on it.
        shadowOf((ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private List<String> took() {
        // Settles first so callbacks still queued land in got before the copy, then clears got so
        // each call returns only what came since the previous one. For example, after pastAd it
        // may return ["0 user12"], and a second call with nothing new returns [].
        host.settle();
        List<String> out = new ArrayList<>(got);
        got.clear();
        return out;
    }

    /** The ad's 3 s countdown runs out. */
    private void pastAd() {
        // Settle lets the ad appear and its countdown begin; the next 3000 ms of clock then runs
        // the countdown out and fires whatever waited behind the ad.
        host.settle();
        host.waitFor(3000);
    }

    private int sent(int r) {
        // How many requests BackendServer logged under kind r so far.
        return BackendServer.requests(r).size();
    }

    private int adDownloads() {
        int n = 0;
        // Kind 0 entries carry a "path"; only those for /ad.png are counted, so other downloads
        // never raise the figure.
        for (JSONObject get : BackendServer.requests(0)) {
            n += get.optString("path").equals("/ad.png") ? 1 : 0;
        }
        return n;
    }

    private boolean shown(String id) {
        try {
            // An IllegalArgumentException from find is read as "not shown", the same as a null
            // result.
            return host.find(id) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private String adReport() throws Exception {
        // Reads only the first AdSplashPic report and joins its fields a and b with a space,
        // giving strings such as "1 -1" that the tests compare whole.
        JSONObject ad = BackendServer.requests(71).get(0).getJSONObject("AdSplashPic");
        return ad.getString("a") + " " + ad.getString("b");
    }

    @Test
    public void buttonRunsInitAdOneKeyLoginAndThenTheSavedAccountAtOnce() throws Exception {
        start(true);
        // The SDK hooks this button; the assertion that follows shows nothing of kind 1 is sent
        // until it is clicked.
        Button button = new Button(game);
        sdk.singleGameLunchLogin(game, button, true, login);
        host.settle();
        assertEquals(0, sent(1));
        button.performClick();
        host.settle();
        // The ad is up with its countdown; the login waits for it.
        assertTrue(host.shows("Skip (2)"));
        // After the click there is one kind 1 request and no kind 5 request yet, because the login
        // is still waiting behind the ad.
        assertEquals(Arrays.asList(1, 0), Arrays.asList(sent(1), sent(5)));
        pastAd();
        assertFalse(host.shows("Skip"));
        String guest = took().get(0);
        // A guest login reports code 0 and a generated name of the form userN.
        assertTrue(guest, guest.matches("0 user\\d+"));
        assertEquals("1 -1", adReport());

        // Next launch: the saved account logs in without a tap, after the ad from the cache.
        sdk.singleGameLunchLogin(game, new Button(game), true, login);
        pastAd();
        assertEquals(Arrays.asList(guest), took());
        JSONObject again = BackendServer.requests(3).get(0).getJSONObject("UserLogin");
        // substring(2) drops the "0 " prefix, so field a of UserLogin must equal the guest's name,
        // and c must be 1.
        assertEquals(guest.substring(2) + " 1", again.getString("a") + " " + again.getInt("c"));
        // Totals over both launches: one ad download, so the second launch reused the ad; kind 5
        // only from the first launch; kind 1 twice; one ad report.
        assertEquals(Arrays.asList(1, 1, 2, 1), Arrays.asList(adDownloads(), sent(5), sent(1), sent(71)));
    }

    @Test
    public void nextRunShowsTheAdFromDiskAndARejectedSavedAccountIsReportedOrOpensTheLoginPage() throws Exception {
        start(true);
        sdk.singleGameLunchLogin(game, login);
        pastAd();
        assertEquals("0", took().get(0).substring(0, 1));
        // The game runs again; the server has forgotten its accounts.
        start(true);
        sdk.singleGameLunchLogin(game, login);
        host.settle();
        assertTrue(host.shows("Skip (2)"));
        pastAd();
        // The rejected saved account reaches the callback as code 1 with the server's message.
        assertTrue(took().get(0).matches("1 Account user\\d+ does not exist"));
        // No ad download and no ad report after the second start, so the ad shown this time came
        // without a download.
        assertEquals(Arrays.asList(0, 0), Arrays.asList(adDownloads(), sent(71)));
        // With a button and true, the same rejection opens LoginActivity instead, and no callback
        // runs.
        sdk.singleGameLunchLogin(game, new Button(game), true, login);
        pastAd();
        assertEquals(Arrays.asList(), took());
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void payLogsInFirstThenOpensPayAndOfflineFails() throws Exception {
        start(false);
        // Records every pay result as "pay statusCode desc".
        CmgePayListener pay = info -> got.add("pay " + info.statusCode + " " + info.desc);
        HashMap<String, String> params = new HashMap<>();
        params.put(CmgeSdkManager.EXTRA_FEEPOINTID, "p1");
        // Not logged in yet: the call first causes the kind 5 request, then opens PayActivity.
        sdk.singleGamePay(game, params, pay);
        host.settle();
        assertTrue(host.top() instanceof PayActivity);
        assertEquals(1, sent(5));
        host.top().finish();
        took();
        // Logged in: straight to the pay page.
        sdk.singleGamePay(game, params, pay);
        host.settle();
        assertTrue(host.top() instanceof PayActivity);
        // The second pay sends neither a new kind 1 nor a new kind 5 request; both totals stay at
        // 1.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(sent(1), sent(5)));
        host.top().finish();
        took();
        offline();
        sdk.singleGamePay(game, params, pay);
        // Offline, the listener gets -1 "No network" at once, and no pay page is asked for.
        assertEquals(Arrays.asList("pay -1 No network"), took());
    }

    @Test
    public void quitShowsTheAdThenQuitsAndOfflineQuitsAtOnce() throws Exception {
        start(true);
        sdk.singleGameLunchLogin(game, login);
        pastAd();
        took();
        // The user type is read when the callback runs, so the recorded value shows the state
        // after quitting.
        sdk.singleGameQuit(game, () -> got.add("quit " + SessionCache.getUserType(game)));
        // From the memory cache the ad is up at once, before its first tick.
        assertTrue(host.shows("Skip (3)"));
        // The quit callback waits for the ad, like the login.
        assertEquals(Arrays.asList(), took());
        pastAd();
        // The callback runs once after the countdown, and by then getUserType reads
        // Integer.MIN_VALUE.
        assertEquals(Arrays.asList("quit " + Integer.MIN_VALUE), took());
        // Still one download in total: the quit ad reused the one the login fetched.
        assertEquals(1, adDownloads());
        offline();
        sdk.singleGameQuit(game, () -> got.add("quit"));
        // Offline, quit calls back at once and shows no ad.
        assertEquals(Arrays.asList("quit"), took());
        assertFalse(host.shows("Skip"));
    }

    /** A slow network: the downloads (the ad's) wait until the returned service runs them. */
    private PausedExecutorService slowNetwork() {
        PausedExecutorService network = new PausedExecutorService();
        // From here on, AsyncTask work goes to the paused service, and it runs nothing until
        // runAll or a similar call.
        ShadowPausedAsyncTask.overrideExecutor(network);
        return network;
    }

    @Test
    public void anAdDownloadPastThreeSecondsFailsOnceAndTheLoginGoesOnOnce() throws Exception {
        start(true);
        slowNetwork();
        sdk.singleGameLunchLogin(game, login);
        // The downloads stay held, yet the countdown still runs out.
        pastAd();
        // Exactly one callback: the timed-out download must not start the login a second time.
        assertEquals(1, took().size());
        assertEquals(1, sent(5));
        assertEquals("-1 -1", adReport());
    }

    @Test
    public void aQuitWhileTheLoginAdDownloadsShowsBothAdsAndCallsEachOnce() throws Exception {
        start(true);
        PausedExecutorService network = slowNetwork();
        sdk.singleGameLunchLogin(game, login);
        host.settle();
        // The quit starts while the login's ad download is still held.
        sdk.singleGameQuit(game, () -> got.add("quit"));
        // Releases the held download, so both waiting flows can show their ad.
        network.runAll();
        pastAd();
        List<String> calls = took();
        // The order of the two callbacks is not fixed, so the list is sorted; "0 user…" sorts
        // before "quit" because '0' comes before 'q'.
        Collections.sort(calls);
        assertEquals(calls.toString(), 2, calls.size());
        assertTrue(calls.get(0).matches("0 user\\d+") && calls.get(1).equals("quit"));
    }

    @Test
    public void tappingTheAdOpensItsLinkAndReportsTheClick() throws Exception {
        start(true);
        sdk.singleGameLunchLogin(game, login);
        host.settle();
        host.tap("slyx_singlegame_ad");
        // host.outside records intents that leave the app; the link is the server base plus the
        // "promo" value set through sdk.server.aq.b.
        assertEquals(BackendServer.base() + "promo", host.outside.get(0).getDataString());
        assertEquals("1 1", adReport());
        pastAd();
        // The tap does not cancel the waiting login: one callback and one kind 5 request follow
        // the countdown.
        assertEquals(1, took().size());
        assertEquals(1, sent(5));
    }

    @Test
    public void switchAccountOpensTheLoginPage() {
        start(false);
        sdk.singleGameSwitchLoginAccount(game, login);
        host.settle();
        assertTrue(host.top() instanceof LoginActivity);
        // Opening the login page sends none of the kind 1, 3 or 5 requests.
        assertEquals(0, sent(1) + sent(3) + sent(5));
    }

    @Test
    public void demoButtonsMakeTheirCalls() throws Exception {
        CmgeSdkDemo demo = host.start(CmgeSdkDemo.class);
        // Pairs of button id and the simple class name of the activity each button must bring to
        // the top.
        String[][] pages = {{"Button01", "LoginActivity"}, {"bindMBtn", "LoginActivity"},
                {"singleChangebuttom", "LoginActivity"}, {"openMBtn", "ManagementCenterActivity"}};
        for (String[] page : pages) {
            host.tap(page[0]);
            // The button id is the failure message, so a broken pair names itself.
            assertEquals(page[0], page[1], host.top().getClass().getSimpleName());
            host.back();
            assertEquals(demo, host.top());
        }
        // Login with role report; the controller comes up.
        BackendServer.account("demo", "secret1", "", "");
        host.tap("testLoginModuleBtn");
        // The first tap leaves the guest screen for the account form; the second one submits.
        host.tap("cmge_login_submit_bt");
        host.type("cmge_login_username_et", "demo");
        host.type("cmge_login_password_et", "secret1");
        host.tap("cmge_login_submit_bt");
        assertEquals(demo, host.top());
        // The role report goes out as a kind 66 request whose Pay section carries b = "r1233".
        assertEquals("r1233", BackendServer.requests(66).get(0).getJSONObject("Pay").getString("b"));
        host.tap("closefloat");
        // closefloat removes the icon; shown reports false through a null result or the caught
        // exception.
        assertFalse(shown("cmge_dragon_icon"));
        host.tap("openfloat");
        assertTrue(shown("cmge_dragon_icon"));
        host.tap("singleLoginModuleBtn");
        // singleLoginModuleBtn logs in through the single-game call, and its toast names the
        // logged-in account.
        assertTrue(host.lastToast().startsWith("Demo: [demo]"));
        for (String button : new String[]{"paymentBtnOne", "paymentBtnOneF", "paymentBtnTwo"}) {
            host.tap(button);
            // All three pay buttons must open PayActivity; back returns to the demo before the
            // next one.
            assertTrue(button, host.top() instanceof PayActivity);
            host.back();
        }
        host.tap("netgameout");
        // netgameout resets the user type to Integer.MIN_VALUE and removes the controller, but
        // does not exit; exitStatus stays null.
        assertEquals(Integer.MIN_VALUE, SessionCache.getUserType(demo));
        assertFalse(shown("cmge_dragon_icon"));
        assertNull(host.exitStatus());
        host.tap("singlegameout");
        // singlegameout ends the app with exit status 0.
        assertEquals(Integer.valueOf(0), host.exitStatus());
    }

    @Test
    public void demoRefusesAnAmountThatIsNoWholeNumber() {
        CmgeSdkDemo demo = host.start(CmgeSdkDemo.class);
        host.tap("singleLoginModuleBtn");
        host.type("slyx_demo_money", "1.5");
        host.tap("paymentBtnOne");
        // The demo stays on top, so no pay page opened for 1.5.
        assertEquals(demo, host.top());
        assertEquals("Demo: 金额须为整数", host.lastToast());
    }
}
