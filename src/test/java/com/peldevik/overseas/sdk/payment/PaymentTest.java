/*
 * Runs the SDK's payment screens and the game's reports through Host after a guest login. Each
 * test sets sdk.server.* system properties to choose what the backend offers or refuses, logs in,
 * starts a payment and acts as the player. It then checks two things: the screens shown, and the
 * JSON sections that BackendServer recorded under each request number. Whatever the SDK hands to
 * the pay callback collects in results, in call order. The properties live for the whole JVM, so
 * reset clears them after every test.
 */
package com.peldevik.overseas.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import backend.BackendServer;
import com.android.billingclient.api.BillingClient;
import com.jalneto.cpch.gg.MainActivity;
import com.peldevik.overseas.sdk.CmgeSdkManager;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.peldevik.overseas.sdk.payment.googleplay.PurchaseActivity;
import com.twm.pt.gamecashflow.TWMGameCash;
import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The payment jobs and the game's reports, after a guest login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final Host host = new Host();
    /**
     * Filled by results::add in order; a test that expects no callback yet checks that this list
     * is still empty.
     */
    private final List<PayCallbackInfo> results = new ArrayList<>();
    /**
     * Filled by login; a test that never logs in pays with this map left empty.
     */
    private final HashMap<String, String> params = new HashMap<>();

    @After
    public void reset() {
        // Only these six keys are cleared, so any new sdk.server key a test sets must be added
        // here or it stays set for later tests.
        for (String key : new String[]{"pays", "rebate105", "payhelp", "payinline", "az", "closed"}) {
            System.clearProperty("sdk.server." + key);
        }
    }

    /**
     * pays is a comma-separated list of method numbers such as "51,105,55", or "" for none; it is
     * set before the app starts.
     */
    private void login(String pays) throws Exception {
        System.setProperty("sdk.server.pays", pays);
        host.start(MainActivity.class);
        host.call("login");
        host.tap("cmge_onekey_bt");
        host.tap("cmge_user_account_info_btn");
        // These four values reappear in the requests: the ChargeStyle section expects s1, r1 and
        // p1, and Google Play's callback returns feePointId p1.
        params.put("feePointID", "p1");
        params.put("goodsName", "Gems");
        params.put("serverId", "s1");
        params.put("roleId", "r1");
    }

    private void pay() {
        // host.started is the activity the payment opens from, and every SDK result lands in
        // results; settle runs before any assertion reads them.
        CmgeSdkManager.getInstance().pay(host.started, params, results::add);
        host.settle();
    }

    private int id(String type, String name) {
        // Resolves a resource id by type and name at run time, for example ("id",
        // "cmge_pay_rebatetitle"); getIdentifier gives 0 when no such resource exists.
        return host.app().getResources().getIdentifier(name, type, host.app().getPackageName());
    }

    private static JSONObject last(int r, String section) throws Exception {
        // Uses only the most recent request with number r; it throws when none was sent, and
        // getJSONObject throws when the section is absent.
        List<JSONObject> sent = BackendServer.requests(r);
        return sent.get(sent.size() - 1).getJSONObject(section);
    }

    @Test
    public void payClickShowsTheMethodsWithRibbonAndHelp() throws Exception {
        System.setProperty("sdk.server.rebate105", "+10%");
        // The help text holds a newline and HTML bold tags; the assertion below expects the tags
        // dropped and the newline kept.
        System.setProperty("sdk.server.payhelp", "Pick one\nAny <b>time</b>");
        login("51,105,55");
        host.call("PayClick", "{\"productID\":\"p1\",\"productName\":\"Gems\",\"serverID\":\"s1\",\"roleID\":\"r1\"}");
        assertTrue(host.top() instanceof PayActivity);
        // The PayClick keys map to the ChargeStyle letters: serverID s1 becomes a, roleID r1
        // becomes b and productID p1 becomes c.
        assertEquals("{\"a\":\"s1\",\"b\":\"r1\",\"c\":\"p1\"}", last(51, "ChargeStyle").toString());
        // Of the three codes in pays, 55 is expected not to appear in the list.
        assertTrue(host.shows("Google Play") && host.shows("Pay 105") && !host.shows("Pay 55"));
        assertTrue(host.shows("Pick one\nAny time"));
        ViewGroup grid = (ViewGroup) host.find("cmge_paylist");
        // Cells follow the order of pays, so cell 0 is 51, shown as Google Play, and cell 1 is
        // 105.
        View google = grid.getChildAt(0), card = grid.getChildAt(1);
        assertEquals(id("drawable", "cmge_img_googleplay_icon"),
                shadowOf(google.findViewById(id("id", "cmge_pay_paylist_iv")).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, google.findViewById(id("id", "cmge_pay_rebatetitle")).getVisibility());
        // Only 105 has a rebate property set, so only its cell shows the ribbon.
        assertEquals(View.VISIBLE, card.findViewById(id("id", "cmge_pay_rebatetitle")).getVisibility());
    }

    @Test
    public void aRefusedListShowsTheErrorPageAndBackGivesMinusOne() throws Exception {
        // With no login the list request is refused, and the server's text is shown on the error
        // page.
        host.start(MainActivity.class);
        pay();
        assertTrue(host.shows("Unknown user"));
        host.back();
        // Leaving the error page with back is what reports -1 and "Payment failed".
        assertEquals(-1, results.get(0).statusCode);
        assertEquals("Payment failed", results.get(0).desc);
    }

    @Test
    public void backWhileTheListIsLoadingGivesMinusOne() throws Exception {
        login("51");
        // The server (its handler waits for this lock) has not answered the list yet when the player presses back.
        synchronized (BackendServer.class) {
            CmgeSdkManager.getInstance().pay(host.started, params, results::add);
            // pay is called without settle here, so the test builds PayActivity itself from the
            // intent the SDK started and pushes it onto host.stack.
            host.stack.add(Robolectric.buildActivity(PayActivity.class, shadowOf(host.app()).getNextStartedActivity()).setup());
            // The latest dialog is the loading dialog, and a full key press needs both a down
            // event and an up event.
            View loading = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // Runs only after the lock is released, so the server can answer; the result must still be
        // -1.
        host.settle();
        assertEquals(-1, results.get(0).statusCode);
    }

    @Test
    public void webPayOpensTheOrderPageAndReportsWhatThePageSays() throws Exception {
        login("105,106");
        pay();
        host.press("Pay 105");
        assertTrue(host.top() instanceof WebViewActivity);
        // The Pay request (52) carries the chosen method in f.
        assertEquals(105, last(52, "Pay").getInt("f"));
        // The order page's URL is base + "pay?trade=" + trade number, so stripping the prefix
        // leaves the trade number alone.
        String trade = ((WebViewActivity) host.top()).url.replace(BackendServer.base() + "pay?trade=", "");
        host.page("JsAndroid", "callback", "FAILED", "Card declined");
        assertTrue(host.shows("Card declined"));
        // The page's FAILED answer is sent as c "-1", with a = trade, b = method and e = the
        // page's message.
        assertEquals("{\"a\":\"" + trade + "\",\"b\":105,\"c\":\"-1\",\"e\":\"Card declined\"}", last(53, "ChargeResult").toString());
        host.tap("cmge_paysuccess_comfirm");
        // Confirming a failed payment leaves the SDK open for another method, so the callback has
        // not been called yet.
        assertTrue(results.isEmpty());
        host.press("Pay 106");
        host.page("JsAndroid", "callback", "SUCCESS", "");
        assertEquals("0", last(53, "ChargeResult").getString("c"));
        host.tap("cmge_paysuccess_comfirm");
        // The callback fires only once the success page is confirmed, with status 0.
        assertEquals(0, results.get(0).statusCode);
    }

    @Test
    public void thePayPageSendsTheRefererAndStopsOnAnUntrustedCertificate() throws Exception {
        login("105");
        pay();
        host.press("Pay 105");
        WebView page = ((WebViewActivity) host.top()).webView;
        String url = shadowOf(page).getLastLoadedUrl();
        // The page goes on to its card gateway.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, BackendServer.base() + "gateway");
        // The navigation is expected to carry the order page's URL as its Referer header.
        assertEquals(url, shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        // The gateway's certificate is not trusted, and the player taps Continue.
        List<String> said = new ArrayList<>();
        // The handler records each call in said, so the test can see which of proceed or cancel
        // the client used.
        shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
            @Override
            public void proceed() {
                said.add("proceed");
            }

            @Override
            public void cancel() {
                said.add("cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("gateway", "nobody", new Date(), new Date()), url));
        host.settle();
        host.press("Continue");
        // Even after the player taps Continue, the handler must have received cancel alone and
        // never proceed.
        assertEquals(Arrays.asList("cancel"), said);
    }

    @Test
    public void googlePlayFailsUnpaidAndConsumesAndReportsWhenPaid() throws Exception {
        login("51");
        pay();
        host.press("Google Play");
        assertTrue(host.top() instanceof PurchaseActivity && host.shows("Payment failed"));
        // Without a paid token the purchase fails: ChargeResult reports c "-1" with d "3".
        assertEquals("-1", last(53, "ChargeResult").getString("c"));
        assertEquals("3", last(53, "ChargeResult").getString("d"));
        host.tap("cmge_paysuccess_comfirm");
        // From here on the next Play purchase succeeds with this token.
        BillingClient.paidPurchaseToken = "tok-1";
        host.press("Google Play");
        assertTrue(host.shows("Payment done"));
        assertTrue(BillingClient.consumed.contains("tok-1"));
        // g holds the purchase receipt as a JSON string; its productId must be feePointID p1.
        JSONObject receipt = new JSONObject(last(53, "ChargeResult").getString("g"));
        assertEquals("p1", receipt.getString("productId"));
        assertEquals("0", last(53, "ChargeResult").getString("c"));
        host.tap("cmge_paysuccess_comfirm");
        assertEquals(0, results.get(0).statusCode);
        assertEquals("p1", results.get(0).feePointId);
    }

    @Test
    public void gameCashFailsUnpaidAndReportsTheTransactionWhenPaid() throws Exception {
        login("61");
        pay();
        host.press("GameCash");
        // With no paid transaction the GameCash attempt fails and reports c "-1".
        assertTrue(host.shows("GameCash is not available"));
        assertEquals("-1", last(53, "ChargeResult").getString("c"));
        host.tap("cmge_paysuccess_comfirm");
        TWMGameCash.paidTransNo = "TX9";
        host.press("GameCash");
        assertTrue(host.shows("Payment done"));
        // The paid transaction number is reported in f, and the Charge request (52) carried
        // feePointID p1 in c.
        assertEquals("TX9", last(53, "ChargeResult").getString("f"));
        assertEquals("p1", last(52, "Charge").getString("c"));
    }

    @Test
    public void aRefusedGameCashOrderShowsTheServersMessage() throws Exception {
        login("61");
        pay();
        // Set after the list is shown and before the press, so only the GameCash order request
        // meets the refusal.
        System.setProperty("sdk.server.closed", "Down for maintenance");
        host.press("GameCash");
        assertTrue(host.shows("Down for maintenance"));
    }

    @Test
    public void singleGamePayWhenLoggedInOpensTheInlinePage() throws Exception {
        // With payinline set, singleGamePay shows the order page inside cmge_webview_content
        // instead of opening WebViewActivity.
        System.setProperty("sdk.server.payinline", "1");
        login("109");
        CmgeSdkManager.getInstance().singleGamePay(host.started, params, results::add);
        host.settle();
        WebView page = (WebView) host.find("cmge_webview_content").findViewById(id("id", "cmge_bbs_webview"));
        assertEquals(109, last(52, "Pay").getInt("f"));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(BackendServer.base() + "pay?trade="));
        host.back();
        // Backing out of the inline page reports -1.
        assertEquals(-1, results.get(0).statusCode);
    }

    @Test
    public void sandboxModeBuysThroughPlayWithoutTheList() throws Exception {
        // With az set, the payment skips the method list: the test expects no request 51 and a
        // paid purchase at once.
        System.setProperty("sdk.server.az", "1");
        login("51");
        BillingClient.paidPurchaseToken = "tok-2";
        pay();
        assertEquals(0, BackendServer.requests(51).size());
        assertEquals(0, results.get(0).statusCode);
        assertEquals("0", last(53, "ChargeResult").getString("c"));
    }

    @Test
    public void setDataRecordsTheRoleForTypes3And4OnlyOnceLoggedIn() throws Exception {
        String role = "{\"dataType\":3,\"roleID\":\"r9\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"serverID\":\"s2\",\"serverName\":\"North\"}";
        host.start(MainActivity.class);
        // Before a login the server refuses the report, and it is sent once more.
        host.call("SetData", role);
        assertEquals(2, BackendServer.requests(66).size());
        // pays is "" here; this test only needs the logged-in session.
        login("");
        host.call("SetData", role);
        host.call("SetData", "{\"dataType\":1,\"roleID\":\"r9\"}");
        // After login the type-3 report is expected once and the type-1 call sends nothing, giving
        // exactly one request 66.
        assertEquals(1, BackendServer.requests(66).size());
        // Fields map as a roleName, b roleID, c serverName, d serverID, g roleLevel, with e and f
        // sent as 0.
        assertEquals("{\"a\":\"Hero\",\"b\":\"r9\",\"c\":\"North\",\"d\":\"s2\",\"e\":0,\"f\":0,\"g\":\"12\"}", last(66, "Pay").toString());
        // recordValidUser is expected to send exactly one request 12.
        CmgeSdkManager.getInstance().recordValidUser(host.started);
        host.settle();
        assertEquals(1, BackendServer.requests(12).size());
    }
}
