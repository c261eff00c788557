/*
 * Covers init, account and guest login, registration, quick login, saved-account storage, password
 * recovery and the info pages, all reached by calling MainActivity's login, switchLogin and exit
 * through Host.call. Setup registers alice with a phone and an e-mail, then drains Unity messages
 * so each test sees only its own. assertLoggedIn checks the single Unity message, the sign
 * BackendServer computes from the token and timestamp, the session account and the controller
 * window together. The SDK ignores taps within 2 s of the previous one, so tests that submit more
 * than once call pause in between; reopenServer clears the closed-server property after every
 * test.
 */
package com.peldevik.overseas.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.webkit.WebView;

import backend.BackendServer;
import com.jalneto.cpch.gg.MainActivity;
import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.config.StorageKeys;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.StorageCipher;
import com.peldevik.overseas.sdk.login.request.AccountStore;
import host.Host;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The SDK's init and login screens, through LoginActivity as MainActivity.login() opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Host host = new Host();
    private MainActivity main;

    @Before
    public void startApp() {
        main = host.start(MainActivity.class);
        // The arguments are name, password, phone and e-mail; the phone is used by the recovery
        // test below.
        BackendServer.account("alice", "secret1", "91230001", "alice@mail.test");
        // Drains the messages sent during startup.
        host.unityMessages();
    }

    @After
    public void reopenServer() {
        System.clearProperty("sdk.server.closed");
    }

    private boolean controllerShown() {
        // True once any of Host's windows is the controller.
        for (View w : host.windows()) {
            if (w instanceof DragonControllerView) {
                return true;
            }
        }
        return false;
    }

    /** Opens the login page and logs in with the form. */
    private void formLogin(String name, String password) throws Exception {
        host.call("login");
        // The first tap switches from the guest screen to the account form; the second one, after
        // typing, submits.
        host.tap("cmge_login_submit_bt");
        host.type("cmge_login_username_et", name);
        host.type("cmge_login_password_et", password);
        host.tap("cmge_login_submit_bt");
    }

    /** The player waits before the next tap: the SDK ignores taps within 2 s of the last one. */
    private static void pause() throws InterruptedException {
        // 2100 ms keeps a 100 ms margin over the 2 s window.
        Thread.sleep(2100);
    }

    /** Unity got "userId#timestamp#sign": the session token, and a sign the game server can check. */
    private void assertLoggedIn(String name) {
        // The token is read from the session cache, and the message must carry the same one.
        String token = SessionCache.getToken(main);
        List<String> sent = host.unityMessages();
        // Exactly one message, so a second login report would fail here.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("__SingletonGlobal__ LoginSuecessResult " + token + "#"));
        // The third space-separated word is "token#timestamp#sign", and splitting on '#' gives the
        // three parts. For example, "t1#42#s" gives {"t1", "42", "s"}, and "s" must equal
        // sign("t1", 42).
        String[] login = sent.get(0).split(" ")[2].split("#");
        assertEquals(BackendServer.sign(token, Long.parseLong(login[1])), login[2]);
        assertEquals(name, SessionCache.getAccount(main));
        assertTrue(controllerShown());
    }

    @Test
    public void initFailureShowsTheServerMessageAndRetryWorks() throws Exception {
        System.setProperty("sdk.server.closed", "Down for maintenance");
        host.call("login");
        // The server's closing message is shown as it is, not replaced by a generic one.
        assertTrue(host.shows("Down for maintenance"));
        System.clearProperty("sdk.server.closed");
        host.tap("cmge_start_confirm_btn");
        assertTrue(host.find("cmge_onekey_bt").isShown());
        // The retry makes a second kind 1 request after the failed first one, and the guest button
        // then appears.
        assertEquals(2, BackendServer.requests(1).size());
    }

    @Test
    public void accountLoginReportsToUnityAndShowsTheController() throws Exception {
        host.call("login");
        host.tap("cmge_login_submit_bt");
        // With no saved account, back on the form returns to the guest button.
        host.back();
        assertTrue(host.find("cmge_onekey_bt").isShown());
        host.tap("cmge_login_submit_bt");
        host.tap("cmge_login_submit_bt");
        // An empty form is refused with a toast.
        assertEquals("Enter an account", host.lastToast());
        host.type("cmge_login_username_et", "alice");
        host.type("cmge_login_password_et", "wrong");
        // Waits out the 2 s window so the next submit is not ignored.
        pause();
        host.tap("cmge_login_submit_bt");
        assertEquals("Wrong password", host.lastToast());
        // A wrong password keeps the login page open.
        assertTrue(host.top() instanceof LoginActivity);
        host.type("cmge_login_password_et", "secret1");
        pause();
        host.tap("cmge_login_submit_bt");
        assertLoggedIn("alice");
        // Pausing the game activity removes the controller, and resuming it shows the controller
        // again.
        host.stack.get(0).pause();
        assertFalse(controllerShown());
        host.stack.get(0).resume();
        assertTrue(controllerShown());
    }

    @Test
    public void registerLogsTheNewAccountIn() throws Exception {
        host.call("login");
        host.tap("cmge_login_submit_bt");
        host.tap("cmge_register_btn");
        host.type("cmge_reg_account_et", "bob");
        host.type("cmge_reg_password_et", "pw2");
        host.type("cmge_reg_confirm_et", "pw2");
        host.type("cmge_reg_email_et", "bob@mail.test");
        host.tap("cmge_reg_submit_bt");
        JSONObject reg = BackendServer.requests(4).get(0).getJSONObject("UserReg");
        // The UserReg request carries account, password and e-mail in a, b and c.
        assertEquals(Arrays.asList("bob", "pw2", "bob@mail.test"), Arrays.asList(reg.get("a"), reg.get("b"), reg.get("c")));
        assertLoggedIn("bob");
    }

    @Test
    public void guestGetsTheAccountCardAndItsPicture() throws Exception {
        host.call("login");
        host.tap("cmge_onekey_bt");
        String name = SessionCache.getAccount(main);
        // The account card shows the new guest name and the password saved for it.
        assertTrue(host.shows(name) && host.shows(AccountStore.getLastLoginAccount(main).password));
        host.tap("cmge_user_account_info_btn");
        assertLoggedIn(name);
        // Exactly one picture file is in the app's external Pictures directory after the guest
        // login.
        assertEquals(1, main.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
    }

    @Test
    public void quickLoginLogsInAfterItsCountdownOrOpensTheLoginPage() throws Exception {
        formLogin("alice", "secret1");
        host.unityMessages();
        host.call("login");
        // A saved account brings a popup that names it instead of opening the form.
        assertTrue(host.shows("Logging in as alice"));
        host.waitFor(3000);
        assertLoggedIn("alice");
        // The password was changed elsewhere: the quick login fails and opens the login page.
        BackendServer.account("alice", "changed", "", "");
        host.call("login");
        host.waitFor(3000);
        // The quick login fails with the server's message, then falls back to the login page.
        assertEquals("Wrong password", host.lastToast());
        assertTrue(host.top() instanceof LoginActivity);
        host.back();
        host.call("login");
        // The popup's button skips the countdown and opens the login page with the saved name
        // filled in.
        host.tap("cmge_login_popuwind_bt");
        assertTrue(host.top() instanceof LoginActivity);
        assertEquals("alice", ((TextView) host.find("cmge_login_username_et")).getText().toString());
    }

    @Test
    public void quickLoginOfAFacebookAccountLogsInByItsTypeOrOpensTheLoginPage() throws Exception {
        // Kept from an earlier Facebook login: the plain type, with a stale business token beside the account.
        SdkPrefs.setLoginType(main, AppSignature.logLevel);
        SdkPrefs.setFacebookInfo(main, "fb-1", "biz-old");
        host.call("login");
        host.waitFor(3000);
        JSONObject login = BackendServer.requests(3).get(0).getJSONObject("UserLogin");
        // The login sends the saved Facebook id in a with c = 4.
        assertEquals("fb-1 4", login.get("a") + " " + login.get("c"));
        assertTrue(host.unityMessages().get(0).contains("LoginSuecessResult"));
        // The business-token type without its token: only the login page opens.
        SdkPrefs.setLoginType(main, AppSignature.LOG_LEVEL_DEBUG);
        SdkPrefs.setFacebookInfo(main, "fb-1", "");
        host.call("login");
        host.waitFor(3000);
        assertTrue(host.top() instanceof LoginActivity);
        // Still one UserLogin request: this time no login was sent at all.
        assertEquals(1, BackendServer.requests(3).size());
    }

    @Test
    public void savedAccountsDropDownFillsTheFormAndDeletes() throws Exception {
        AccountStore.saveAccount(main, "alice", "secret1", 1, 1000);
        // Saved with times 1000 and 2000; the drop-down lists the later one, carol, first.
        AccountStore.saveAccount(main, "carol", "pw3", 1, 2000);
        host.call("login");
        host.tap("cmge_login_down_container");
        // Each row shows "Del" followed by the account name.
        assertEquals(Arrays.asList("Del", "carol", "Del", "alice"), host.texts().subList(0, 4));
        host.tap("cmge_account_name");
        // 200 ms lets the drop-down close and fill the form before the fields are read.
        host.waitFor(200);
        assertEquals("carol", ((TextView) host.find("cmge_login_username_et")).getText().toString());
        assertEquals("pw3", ((TextView) host.find("cmge_login_password_et")).getText().toString());
        host.tap("cmge_login_down_container");
        // Deletes the first row, which is carol.
        host.tap("cmge_account_dele");
        assertEquals(Arrays.asList("Del", "alice", "Account centre"), host.texts().subList(0, 3));
        assertEquals(1, AccountStore.loadLocalAccounts(main, true).size());
    }

    private List<String> savedAccounts() {
        List<String> names = new ArrayList<>();
        for (AccountStore.LocalAccount a : AccountStore.loadLocalAccounts(main, true)) {
            names.add(a.username + " " + a.password);
        }
        return names;
    }

    @Test
    public void savedAccountsKeepAPasswordWithAColonAndAComma() throws Exception {
        BackendServer.account("bob", "pa:ss,1", "", "");
        formLogin("alice", "secret1");
        host.call("login");
        host.tap("cmge_login_popuwind_bt");
        host.type("cmge_login_username_et", "bob");
        host.type("cmge_login_password_et", "pa:ss,1");
        pause();
        host.tap("cmge_login_submit_bt");
        // The file's records are split by commas and fields by colons (see the next test), yet the
        // password with both characters must come back whole; the accounts are kept in the order
        // they were first saved.
        assertEquals(Arrays.asList("alice secret1", "bob pa:ss,1"), savedAccounts());
    }

    @Test
    public void aBrokenRecordInTheAccountsFileCostsNoOtherAccount() throws Exception {
        // An accounts file with one short record among good ones.
        File file = new File(Environment.getExternalStorageDirectory() + StorageKeys.YLCTS_CACHE_PATH);
        file.getParentFile().mkdirs();
        // Records are comma-separated, with fields joined by colons. "dave:pw4" has two fields
        // where the others have four, and the whole text is encrypted with StorageCipher as the
        // SDK stores it.
        Files.write(file.toPath(), StorageCipher.getInstance().encrypt("carol:pw3:1:1000,dave:pw4,erin:pw5:1:2000".getBytes("utf-8")));
        host.call("login");
        host.type("cmge_login_username_et", "alice");
        host.type("cmge_login_password_et", "secret1");
        host.tap("cmge_login_submit_bt");
        // Only the short record is lost; carol and erin stay, and the new alice is appended after
        // them.
        assertEquals(Arrays.asList("carol pw3", "erin pw5", "alice secret1"), savedAccounts());
    }

    @Test
    public void updatingASavedAccountLogsNoPassword() throws Exception {
        formLogin("alice", "secret1");
        // The quick login saves the account again, updating its stored record.
        host.call("login");
        host.waitFor(3000);
        // No log line written during either login may contain the password.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("secret1"));
        }
    }

    @Test
    public void findPasswordByMailAndByPhoneAndContact() throws Exception {
        host.call("login");
        host.tap("cmge_login_submit_bt");
        host.tap("cmge_find_password_tv");
        host.type("cmge_find_email_et", "alice.mail");
        host.tap("cmge_find_email_submit_bt");
        // "alice.mail" has no '@', so the dialog rejects it.
        assertTrue(host.shows("Invalid e-mail address"));
        host.tap("cmge_base_dialog_btn");
        pause();
        host.type("cmge_find_email_et", "alice@mail.test");
        host.tap("cmge_find_email_submit_bt");
        assertTrue(host.shows("A reset mail was sent."));
        // The reset mail is asked for with a BindInfo request whose d is 5.
        assertEquals(5, BackendServer.requests(8).get(0).getJSONObject("BindInfo").getInt("d"));
        host.tap("cmge_base_dialog_btn");
        host.tap("cmge_find_password_tv");
        host.tap("cmge_step2");
        host.type("cmge_bind_phonenumber_et", "91239999");
        pause();
        host.tap("cmge_get_verfiy_code_bt");
        // A number bound to no account is refused with the server's message.
        assertEquals("Phone 91239999 is not bound to any account", host.lastToast());
        pause();
        host.type("cmge_bind_phonenumber_et", "91230001");
        host.tap("cmge_get_verfiy_code_bt");
        String code = BackendServer.lastCode("91230001");
        host.type("cmge_user_account_info_vcode_et", code);
        host.type("cmge_modify_new_password_et", "newpw");
        host.type("cmge_modify_confirm_password_et", "newpw");
        host.tap("cmge_modify_submit_bt");
        JSONObject pwd = BackendServer.requests(7).get(0).getJSONObject("UpdatePwd");
        // Recovery by phone sends the phone in a, the code in d, the new password in c and e = 2;
        // the account-centre change sends e = 1 instead.
        assertEquals("91230001 " + code + " newpw 2", pwd.get("a") + " " + pwd.get("d") + " " + pwd.get("c") + " " + pwd.get("e"));
        assertEquals("Password changed", host.lastToast());
        host.tap("cmge_find_password_tv");
        host.tap("cmge_step3");
        // The third step shows the contact text.
        assertTrue(host.shows("Hotline: +1-555-0100") && host.shows("E-mail: service@sdk.test"));
    }

    @Test
    public void termsAndCustomerServicePagesOpenFromTheLoginPage() throws Exception {
        host.call("login");
        host.tap("cmge_reg_txt_protocal");
        assertEquals(Arrays.asList("Terms"), host.texts());
        // The terms WebView sits two levels inside cmge_login_content: the first child of its
        // first child.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) host.find("cmge_login_content")).getChildAt(0)).getChildAt(0);
        assertEquals(BackendServer.base() + "terms", shadowOf(web).getLastLoadedUrl());
        host.back();
        host.tap("cmge_login_contact_tv");
        assertEquals(Arrays.asList("Contact us", "Hotline: +1-555-0100", "E-mail: service@sdk.test"), host.texts());
        host.back();
        // Back from the contact page returns to the guest screen.
        assertTrue(host.find("cmge_onekey_bt").isShown());
    }

    @Test
    public void backOnTheQuickLoginPopupOpensTheLoginPageAndBackThereQuits() throws Exception {
        formLogin("alice", "secret1");
        assertTrue(controllerShown());
        host.unityMessages();
        host.call("login");
        host.back();
        assertTrue(host.top() instanceof LoginActivity);
        // Back on the popup opens the login page with the saved name filled in.
        assertEquals("alice", ((TextView) host.find("cmge_login_username_et")).getText().toString());
        host.back();
        assertTrue(host.top() instanceof MainActivity);
        assertFalse(controllerShown());
        // Leaving the login page quits it: the game returns without a controller, and nothing is
        // sent to Unity.
        assertEquals(Arrays.asList(), host.unityMessages());
    }

    @Test
    public void switchLoginAndExit() throws Exception {
        formLogin("alice", "secret1");
        host.unityMessages();
        host.call("switchLogin");
        host.waitFor(3000);
        // After the switch the countdown sends nothing to Unity, and the controller stays up.
        assertEquals(Arrays.asList(), host.unityMessages());
        assertTrue(controllerShown());
        host.call("exit");
        assertEquals("", SessionCache.getAccount(main));
        // exit clears the session account and removes the controller.
        assertFalse(controllerShown());
        host.call("login");
        host.waitFor(3000);
        // The saved account still quick-logs in after exit.
        assertLoggedIn("alice");
        main.finish();
        host.settle();
        // Finishing MainActivity clears the session and removes the controller just as exit does.
        assertEquals("", SessionCache.getAccount(main));
        assertFalse(controllerShown());
    }
}
