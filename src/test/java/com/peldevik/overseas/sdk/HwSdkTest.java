/*
 * Robolectric tests of CmgeHwSdkManager driven from the CmgeHwSdkDemo activity against the
 * BackendServer fake. BackendServer.requests(n) lists the JSON bodies recorded under number n, and
 * the assertions count and inspect them. Every callback appends its arguments to got, and took()
 * settles the host, then returns and clears them. Guest login, provider binding and queries,
 * unbinding, role reporting, payment and the demo's buttons are each checked against the answers
 * and the bodies sent.
 */
package com.peldevik.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import backend.BackendServer;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.login.request.AccountStore;
import com.peldevik.overseas.sdk.payment.PayActivity;
import host.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The second facade, CmgeHwSdkManager, on the CmgeHwSdkDemo screen that uses it. */
@RunWith(RobolectricTestRunner.class)
public class HwSdkTest {
    private final Host host = new Host();
    private final CmgeHwSdkManager sdk = CmgeHwSdkManager.getInstance();
    private CmgeHwSdkDemo demo;
    /** The arguments of the callbacks, in order. */
    private final List<Object> got = new ArrayList<>();
    private LoginResult result;

    /**
     * Each callback flattens its arguments into got; the query callback keeps only ok, code and
     * names, so its expected lists have three items.
     */
    private final ICallback init = (ok, code, msg) -> got.addAll(Arrays.asList(ok, code, msg));
    /**
     * Also keeps the LoginResult so tests can read userName and isNewAccount.
     */
    private final ILoginCallback login = (code, msg, r) -> {
        got.addAll(Arrays.asList(code, msg));
        result = r;
    };
    private final IBindThirdCallback bind = (ok, code, msg, extra) -> got.addAll(Arrays.asList(ok, code, msg, extra));
    private final IOperationThirdCallback query = (ok, code, msg, names, extra) -> got.addAll(Arrays.asList(ok, code, names));

    @Before
    public void startDemo() {
        demo = host.start(CmgeHwSdkDemo.class);
    }

    /**
     * Settles first so background work and posted callbacks finish, then copies and clears, so
     * each assertion sees only the callbacks since the previous took().
     */
    private List<Object> took() {
        host.settle();
        List<Object> out = new ArrayList<>(got);
        got.clear();
        return out;
    }

    /**
     * The newest body recorded under r; it throws if none was sent.
     */
    private JSONObject last(int r) throws Exception {
        List<JSONObject> sent = BackendServer.requests(r);
        return sent.get(sent.size() - 1);
    }

    /** A new guest account, logged in. */
    private String guest() {
        // Asserts the guest login succeeded and returns the new account name.
        sdk.generateAccountLogin(demo, login);
        assertEquals(Arrays.asList(0, "SUCCEEDED"), took());
        return result.userName;
    }

    /** The provider answers its sign-in with this id, as the demo forwards it to the manager. */
    private void signIn(String id, String token) {
        // host.result delivers a RESULT_OK answer carrying the id and token, as the provider
        // would.
        host.result(Activity.RESULT_OK, id, token);
    }

    @Test
    public void initAnswersAfterGameLoginOrOfflineAtOnce() {
        sdk.init(demo, init);
        assertEquals(Arrays.asList(true, "0", "SUCCEEDED"), took());
        // After one init, two bodies are recorded under 1. The closed-server init below adds one
        // more, making 3, and the offline init adds none, so the count stays 3.
        assertEquals(2, BackendServer.requests(1).size());
        // The property makes the backend answer as closed; it is cleared before the assertion so a
        // failure cannot leave it set for later tests.
        System.setProperty("sdk.server.closed", "Down for maintenance");
        sdk.init(demo, init);
        List<Object> closed = took();
        System.clearProperty("sdk.server.closed");
        assertEquals(Arrays.asList(false, "" + InitResult.INTT_FAILED, "Down for maintenance"), closed);

        guest();
        // Removing the active network makes the device look offline.
        shadowOf((ConnectivityManager) demo.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sdk.init(demo, init);
        // Read from got directly, without took(): the offline answer comes at once, with no
        // background work.
        assertEquals(Arrays.asList(false, "200000", "No network"), got);
        // The offline init also clears the logged-in account, even though guest() had just logged
        // one in.
        assertEquals("", SessionCache.getAccount(demo));
        assertEquals(3, BackendServer.requests(1).size());
    }

    @Test
    public void generateAccountLoginMakesAGuestAndKeepsIt() throws Exception {
        String name = guest();
        assertEquals(1, BackendServer.requests(5).size());
        assertEquals(name, SessionCache.getAccount(demo));
        // A newly made guest is marked with isNewAccount 1 and is also stored in AccountStore.
        assertEquals(1, result.isNewAccount);
        assertEquals(name, AccountStore.getDbLoginAccount(demo).username);
    }

    @Test
    public void autoLoginMakesAGuestFirstThenLogsInWithIt() throws Exception {
        // With no stored account, autoLogin first makes a guest, recording one body under 5.
        sdk.autoLogin(demo, login);
        assertEquals(Arrays.asList(0, "SUCCEEDED"), took());
        String name = result.userName;
        assertEquals(1, BackendServer.requests(5).size());

        sdk.autoLogin(demo, login);
        assertEquals(Arrays.asList(0, "SUCCEEDED"), took());
        assertEquals(name, result.userName);
        // The second autoLogin reuses the stored guest: still one body under 5, and a UserLogin
        // body carrying the name in "a" and 1 in "c".
        assertEquals(1, BackendServer.requests(5).size());
        JSONObject sent = last(3).getJSONObject("UserLogin");
        assertEquals(name, sent.getString("a"));
        assertEquals(1, sent.getInt("c"));
    }

    @Test
    public void bindSendsTheProviderIdForTheLoggedInAccount() throws Exception {
        String name = guest();
        // Binding starts the provider sign-in, and the answer from signIn completes it, sending a
        // ThirdLoginBind body.
        sdk.bindingThirdPartyWithType(demo, CmgeHwSdkManager.EnumThirdType.TGOOGLE.getValue(), bind);
        signIn("g-7", null);
        assertEquals(Arrays.asList(true, "0", "Bound", "g-7"), took());
        JSONObject sent = last(80).getJSONObject("ThirdLoginBind");
        // "a" is the provider type, "b" the provider id, "d" the account name, "f" 2 for binding
        // (unbinding sends 3) and "g" the stored password.
        assertEquals(1, sent.getInt("a"));
        assertEquals("g-7", sent.getString("b"));
        assertEquals(name, sent.getString("d"));
        assertEquals(2, sent.getInt("f"));
        assertEquals(AccountStore.getDbLoginAccount(demo).password, sent.getString("g"));

        // A cancelled sign-in sends nothing; an id bound to another account is refused.
        sdk.bindingThirdPartyWithType(demo, CmgeHwSdkManager.EnumThirdType.TFACE_BOOK.getValue(), bind);
        host.result(Activity.RESULT_CANCELED, null, null);
        assertEquals(false, took().get(0));
        assertEquals(1, BackendServer.requests(80).size());
        // A second guest is now logged in, so binding g-7 again clashes with the first account;
        // the answer is 435, naming that account, with a null extra.
        guest();
        sdk.bindingThirdPartyWithType(demo, 1, bind);
        signIn("g-7", null);
        assertEquals(Arrays.asList(false, "435", "Already bound to " + name, null), took());
    }

    @Test
    public void boundIdsComeFromTheProviderAnswerAndLogIn() throws Exception {
        String name = guest();
        sdk.bindingThirdPartyWithType(demo, 2, bind);
        signIn("fb-1", "fbtok");
        took();
        sdk.init(demo, init);
        took();

        sdk.getBindingUserIdsWithType(demo, 2, query);
        signIn("fb-1", "fbtok");
        // The query also goes through a provider sign-in and answers with the accounts bound to
        // that id; its body carries the provider token in "c".
        assertEquals(Arrays.asList(true, "0", Arrays.asList(name)), took());
        assertEquals("fbtok", last(80).getJSONObject("ThirdLoginBind").getString("c"));
        // loginWithUserId logs in the named account and sends a UserLogin body with that name in
        // "a".
        sdk.loginWithUserId(demo, name, login);
        assertEquals(Arrays.asList(0, "SUCCEEDED"), took());
        assertEquals(name, SessionCache.getAccount(demo));
        assertEquals(name, last(3).getJSONObject("UserLogin").getString("a"));
    }

    @Test
    public void unbindRemovesTheBinding() throws Exception {
        guest();
        sdk.bindingThirdPartyWithType(demo, 1, bind);
        signIn("g-9", null);
        took();
        sdk.unBindingThirdPartyWithType(demo, 1, bind);
        // Unbinding needs no provider sign-in; it answers Unbound, and its body carries 3 in "f".
        assertEquals(Arrays.asList(true, "0", "Unbound", null), took());
        assertEquals(3, last(80).getJSONObject("ThirdLoginBind").getInt("f"));

        sdk.getBindingUserIdsWithType(demo, 1, query);
        signIn("g-9", null);
        // After unbinding, the same id maps to an empty list.
        assertEquals(Arrays.asList(true, "0", Arrays.asList()), took());
    }

    @Test
    public void payOpensThePaymentPageAndRolesAreRecorded() throws Exception {
        guest();
        // Role info goes out as a Pay body under 66, with the role name in "a" and the last
        // argument in "g".
        sdk.commitUserRoleInfo(demo, "s1", "101", "r9", "Hero", "12");
        host.settle();
        JSONObject role = last(66).getJSONObject("Pay");
        assertEquals("Hero", role.getString("a"));
        assertEquals("12", role.getString("g"));

        HashMap<String, String> order = new HashMap<>();
        order.put(CmgeHwSdkManager.EXTRA_FEEPOINTID, "p1");
        order.put(CmgeHwSdkManager.EXTRA_GOODSNAME, "Gems");
        // The pay listener just records the PayCallbackInfo; the test only checks that PayActivity
        // opens and shows GameCash.
        sdk.pay(demo, order, info -> got.add(info));
        host.settle();
        assertTrue(host.top() instanceof PayActivity);
        assertTrue(host.shows("GameCash"));
    }

    @Test
    public void demoButtonsDriveTheManager() throws Exception {
        // Demo buttons are tapped by id name, and each result shows as a toast of the form
        // errCode:N,msg:TEXT.
        host.tap("gacountlogin");
        assertEquals("errCode:0,msg:SUCCEEDED", host.lastToast());
        host.tap("bindfb");
        signIn("fb-5", "t5");
        assertEquals("errCode:0,msg:Bound", host.lastToast());
        host.tap("sfblogin");
        signIn("fb-5", "t5");
        host.tap("useridlogin");
        assertEquals("errCode:0,msg:SUCCEEDED", host.lastToast());
        // Across all these taps, only one body is recorded under 3, and it comes after the userid
        // login.
        assertEquals(1, BackendServer.requests(3).size());

        host.tap("cb_facebook");
        // The provider check boxes exclude each other, so checking Facebook unchecks Google.
        assertFalse(((android.widget.CheckBox) host.find("cb_google")).isChecked());
        host.tap("unbind");
        // The unbind toast adds ",issuccess:true" after the message.
        assertEquals("errCode:0,msg:Unbound ,issuccess:true", host.lastToast());
        // The unbind used type 2, the one chosen by the checked Facebook box.
        assertEquals(2, last(80).getJSONObject("ThirdLoginBind").getInt("a"));
        host.tap("pay");
        assertTrue(host.top() instanceof PayActivity);
    }
}
