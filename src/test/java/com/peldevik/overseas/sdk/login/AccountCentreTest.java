/*
 * Exercises the floating controller and the account-centre pages it leads to: bind e-mail, bind
 * and unbind phone, change password, the auto-login switch, and customer service. It also covers
 * the CmgeSdkManager calls that open the centre. Setup starts MainActivity and registers carol
 * with no phone or e-mail and dave with both. Each test logs in as a guest or through the form,
 * then taps views by id and checks toasts, dialogs and the last request BackendServer logged under
 * a kind number. Buttons the SDK throttles go through submit, which sleeps in real time so no tap
 * falls inside the 2 s window; the time of the previous submit is kept in lastSubmit.
 */
package com.peldevik.overseas.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;
import com.jalneto.cpch.gg.MainActivity;
import com.peldevik.overseas.sdk.CmgeSdkManager;
import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.login.views.BBSView;
import com.peldevik.overseas.sdk.login.views.CustomerServicesView;
import host.Host;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account management centre and the floating controller, opened the ways the app offers. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    /**
     * The number used for bind and recovery; no account holds it at the start, since carol has
     * none and dave has a different one.
     */
    private static final String PHONE = "0912345678";
    private final Host host = new Host();
    private MainActivity main;
    /**
     * Wall-clock millis of the previous submit; it starts at 0, so the first submit never waits.
     */
    private long lastSubmit;

    @Before
    public void startApp() {
        main = host.start(MainActivity.class);
        BackendServer.account("carol", "pw1", "", "");
        // The arguments are name, password, phone and e-mail. Dave's e-mail is what makes "E-mail
        // already used" appear, and his phone is the one the unbind test uses.
        BackendServer.account("dave", "pw2", "0922222222", "dave@mail.test");
    }

    @After
    public void quit() {
        // Removes the server overrides some tests set, so they cannot reach the next test.
        System.clearProperty("sdk.server.b");
        System.clearProperty("sdk.server.service");
        main.exit();
    }

    /** A tap on a button the SDK throttles: 2 s of real time between operations (DeviceStore). */
    private void submit(String id) throws InterruptedException {
        // Sleeps for what is left of the 2050 ms since the previous submit. For example, with
        // lastSubmit 10000 and now 11000, it sleeps 10000 + 2050 - 11000 = 1050 ms. Once more than
        // 2050 ms have passed, max keeps the sleep at 0.
        Thread.sleep(Math.max(0, lastSubmit + 2050 - System.currentTimeMillis()));
        host.tap(id);
        // Stamped after the tap, so the time the tap itself took counts toward the next wait.
        lastSubmit = System.currentTimeMillis();
    }

    private void guest() throws Exception {
        host.call("login");
        host.tap("cmge_onekey_bt");
        // Confirms the guest account card, which finishes the login and brings up the controller.
        host.tap("cmge_user_account_info_btn");
    }

    private void login(String name, String password) throws Exception {
        host.call("login");
        // While the guest screen shows, the first tap on this id only switches to the account
        // form.
        if (host.shows("Play as guest")) {
            host.tap("cmge_login_submit_bt");
        }
        host.type("cmge_login_username_et", name);
        host.type("cmge_login_password_et", password);
        submit("cmge_login_submit_bt");
    }

    private DragonControllerView controller() {
        // The controller is a window of its own, so it is looked for among Host's windows; null
        // means it is not attached.
        for (View w : host.windows()) {
            if (w instanceof DragonControllerView) {
                return (DragonControllerView) w;
            }
        }
        return null;
    }

    private JSONObject last(int r, String section) throws Exception {
        List<JSONObject> sent = BackendServer.requests(r);
        // The named section of the most recent kind r request; it throws if none was logged.
        return sent.get(sent.size() - 1).getJSONObject(section);
    }

    private void code(String button, String phone, int type) throws Exception {
        submit(button);
        assertEquals("Code sent", host.lastToast());
        // Checks that the last VerifyCode request carries the phone in b and the code type in c: 1
        // for bind and unbind here, 3 for password recovery.
        assertEquals(phone + " " + type, last(6, "VerifyCode").getString("b") + " " + last(6, "VerifyCode").getInt("c"));
    }

    @Test
    public void controllerTapOpensTheMenuDragDocksIdleHalfHides() throws Exception {
        guest();
        DragonControllerView dragon = controller();
        assertNotNull(dragon);
        host.tap("cmge_dragon_icon");
        host.tap("cmge_dragon_item_moregame");
        assertTrue(host.find("cmge_mc_modify_go").isShown());
        // While the centre is open the controller is gone, and back brings it back.
        assertNull(controller());
        host.back();
        assertNotNull(controller());
        host.tap("cmge_dragon_icon");
        assertTrue(host.shows("More games"));
        host.tap("cmge_dragon_icon");
        // A second tap on the icon closes the menu it opened.
        assertFalse(host.shows("More games"));
        host.drag("cmge_dragon_icon", 250, 20);
        int width = main.getResources().getDisplayMetrics().widthPixels;
        // After a drag of 250 px right and 20 px down, the icon docks at the right edge: x is the
        // screen width minus the icon width, and y lands at 320.
        assertEquals(width - host.find("cmge_dragon_icon").getWidth(), dragon.getWMParams().x);
        assertEquals(320, dragon.getWMParams().y);
        // After 5000 ms without a touch, the half-hidden view shows and x moves to the full screen
        // width.
        host.waitFor(5000);
        assertTrue(host.find("cmge_dragon_icon_hide").isShown());
        assertEquals(width, dragon.getWMParams().x);
        host.tap("cmge_dragon_icon_hide");
        assertTrue(host.find("cmge_dragon_icon").isShown());
        // hideDragonController removes the window outright, so no controller is found afterwards.
        CmgeSdkManager.getInstance().hideDragonController(main);
        assertNull(controller());
    }

    @Test
    public void floatControlBelowATitleBarDocksWhereAskedAndUnderTheFinger() throws Exception {
        AppSignature.debugEnabled = true; // a logged-in user
        android.widget.LinearLayout screen = new android.widget.LinearLayout(main);
        screen.setOrientation(android.widget.LinearLayout.VERTICAL);
        // A 100 px view above the control acts as a title bar, so the control does not start at
        // the top of the screen.
        screen.addView(new View(main), new android.widget.LinearLayout.LayoutParams(-1, 100));
        FloatControlView control = new FloatControlView(main);
        screen.addView(control, new android.widget.LinearLayout.LayoutParams(-1, -1));
        main.setContentView(screen);
        host.settle();
        control.addToWindow(0, 50);
        View container = control.getChildAt(0);
        // The container's y is the 50 passed to addToWindow; the title-bar height is not added.
        assertEquals(50, ((android.widget.AbsoluteLayout.LayoutParams) container.getLayoutParams()).y);
        host.settle();
        host.drag("cmge_dragon_icon", 0, 100);
        // A 100 px drag down moves the container under the finger: 50 + 100 = 150.
        assertEquals(150, ((android.widget.AbsoluteLayout.LayoutParams) container.getLayoutParams()).y);
    }

    @Test
    public void bindItemBindsAnUnusedWellFormedEmail() throws Exception {
        login("carol", "pw1");
        host.tap("cmge_dragon_icon");
        host.tap("cmge_dragon_item_bind");
        host.type("cmge_bind_email_et", "carol@");
        submit("cmge_bind_submit_btn");
        // "carol@" has no domain, so the dialog rejects it, and its button must be tapped before
        // the next try.
        assertTrue(host.shows("Invalid e-mail address"));
        host.tap("cmge_base_dialog_btn");
        host.type("cmge_bind_email_et", "dave@mail.test");
        submit("cmge_bind_submit_btn");
        // dave already holds this address.
        assertTrue(host.shows("E-mail already used"));
        host.tap("cmge_base_dialog_btn");
        host.type("cmge_bind_email_et", "carol@mail.test");
        submit("cmge_bind_submit_btn");
        // The BindInfo request carries the account, the new address, d = 3 and the current
        // password in e, in exactly this JSON form.
        assertEquals("{\"a\":\"carol\",\"b\":\"carol@mail.test\",\"d\":3,\"e\":\"pw1\"}", last(8, "BindInfo").toString());
        TextView bound = (TextView) host.find("cmge_bind_email_tv");
        assertEquals("carol@mail.test", bound.getText().toString());
        // The text's measured width must fit the view, so the address is not cut off.
        assertTrue("the whole address is shown", bound.getPaint().measureText("carol@mail.test") <= bound.getWidth());
        host.tap("cmge_base_dialog_btn");
        // Once the dialog closes, the centre shows the bound address.
        assertEquals("carol@mail.test", ((TextView) host.find("cmge_mc_binded_email_txt")).getText().toString());
        host.back();
        host.tap("cmge_dragon_icon");
        assertTrue(host.shows("More games"));
        // With an e-mail bound, the menu no longer offers the bind item.
        assertFalse(host.shows("Bind e-mail"));
    }

    @Test
    public void servicesItemMailsTheServiceOrShowsTheTips() throws Exception {
        guest();
        host.tap("cmge_dragon_icon");
        host.tap("cmge_dragon_item_services");
        assertTrue(host.top() instanceof MultifunctionalActivity);
        // No mail app is installed yet, so the services item shows a tips page with the address.
        assertTrue(host.shows("Please write to service@sdk.test"));
        host.tap("cmge_paysuccess_comfirm");
        assertTrue(host.top() instanceof MainActivity);
        // Gives the device a mail handler, so the same item now sends a mailto intent instead.
        host.mailApp();
        host.tap("cmge_dragon_icon");
        host.tap("cmge_dragon_item_services");
        Intent sent = host.outside.get(host.outside.size() - 1);
        assertEquals("mailto:service@sdk.test", sent.getDataString());
        // The subject must match the bracketed pattern that ends in the guest's userN name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).matches("\\[\\w*-\\w*\\]\\[CPCH\\]\\d+Feedback from user\\d+"));
    }

    @Test
    public void servicesItemWithoutServiceMailOpensTheWebServicePageItsLinksAndTabs() throws Exception {
        // With sdk.server.b emptied, the services item loads the web service page instead of
        // mailing.
        System.setProperty("sdk.server.b", "");
        guest();
        host.tap("cmge_dragon_icon");
        host.tap("cmge_dragon_item_services");
        WebView page = (WebView) host.find("cmge_bbs_webview");
        assertEquals(BackendServer.base() + "service", shadowOf(page).getLastLoadedUrl());
        // The page's links: the hotline (this device has no dialer), then another page; the tabs show the page afresh.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+15550100"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, BackendServer.base() + "terms");
        host.tap("cmge_menu_acct");
        host.tap("cmge_menu_serv");
        // Switching tabs loads the service page afresh, not the terms page the link opened.
        assertEquals(BackendServer.base() + "service", shadowOf((WebView) host.find("cmge_bbs_webview")).getLastLoadedUrl());
        host.back();
        assertTrue(host.top() instanceof MainActivity);
        // Leaving the page returns to the game with the controller back in place.
        assertNotNull(controller());
    }

    @Test
    public void phoneBindsWithTheCodeThenFindsTheLostPassword() throws Exception {
        login("carol", "pw1");
        host.tap("cmge_dragon_icon");
        host.tap("cmge_dragon_item_account");
        host.tap("cmge_mc_autologin_go");
        // The first tap turns auto login off.
        assertFalse(DeviceStore.isAutoLogin(main));
        host.tap("cmge_mc_bindmobile_go");
        host.type("cmge_bind_phonenumber_et", PHONE);
        code("cmge_get_verfiy_code_bt", PHONE, 1);
        host.type("cmge_bind_code_et", "x");
        // A wrong code is refused with a toast and no bind dialog.
        submit("cmge_bind_submit_btn");
        assertEquals("Wrong verify code", host.lastToast());
        // lastCode returns the code BackendServer issued for that number.
        host.type("cmge_bind_code_et", BackendServer.lastCode(PHONE));
        submit("cmge_bind_submit_btn");
        // The bind request carries the phone in b, d = 1 and the current password in e.
        assertEquals(PHONE + " 1 pw1", last(8, "BindInfo").getString("b") + " " + last(8, "BindInfo").getInt("d") + " " + last(8, "BindInfo").getString("e"));
        assertTrue(host.shows("Phone bound"));
        host.tap("cmge_base_dialog_btn");
        // Once bound, the centre offers the unbind entry.
        assertTrue(host.find("cmge_mc_ubindmobile_go").isShown());
        host.back();
        // Auto login is off: the login page opens without the quick-login dialog.
        host.call("login");
        host.tap("cmge_find_password_tv");
        host.tap("cmge_step2");
        host.type("cmge_bind_phonenumber_et", PHONE);
        // The recovery code goes out as type 3.
        code("cmge_get_verfiy_code_bt", PHONE, 3);
        host.type("cmge_user_account_info_vcode_et", BackendServer.lastCode(PHONE));
        host.type("cmge_modify_new_password_et", "pw5");
        host.type("cmge_modify_confirm_password_et", "pw5");
        submit("cmge_modify_submit_bt");
        assertEquals("Password changed", host.lastToast());
        host.back();
        // Drains earlier Unity messages, so the check below sees only the login made with the new
        // password.
        main.exit();
        host.unityMessages();
        login("carol", "pw5");
        assertTrue(host.unityMessages().get(0).contains("LoginSuecessResult"));
    }

    @Test
    public void boundPhoneUnbindsWithTheCode() throws Exception {
        login("dave", "pw2");
        host.tap("cmge_dragon_icon");
        host.tap("cmge_dragon_item_account");
        host.tap("cmge_mc_ubindmobile_go");
        code("cmge_get_verfiy_code_bt", "0922222222", 1);
        host.type("cmge_user_account_info_vcode_et", BackendServer.lastCode("0922222222"));
        submit("cmge_modify_submit_bt");
        // The unbind goes out as a BindInfo request with d = 2.
        assertEquals(2, last(8, "BindInfo").getInt("d"));
        assertTrue(host.shows("Phone unbound"));
        host.tap("cmge_base_dialog_btn");
        assertTrue(host.find("cmge_mc_bindmobile_go").isShown());
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        login("carol", "pw1");
        host.tap("cmge_dragon_icon");
        host.tap("cmge_dragon_item_account");
        host.tap("cmge_mc_autologin_go");
        host.tap("cmge_mc_autologin_go");
        // Two taps turn auto login off and then on again.
        assertTrue(DeviceStore.isAutoLogin(main));
        host.tap("cmge_mc_modify_go");
        // The eye shows the new password: the field stays a text field for the keyboard.
        host.tap("cmge_modify_eye_img");
        // Only the class bits are compared, so variation flags cannot break the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) host.find("cmge_modify_new_password_et")).getInputType() & InputType.TYPE_MASK_CLASS);
        host.type("cmge_modify_old_password_et", "pw1");
        host.type("cmge_modify_new_password_et", "pw9");
        host.type("cmge_modify_confirm_password_et", "pw8");
        submit("cmge_modify_submit_bt");
        // A mismatched confirmation is refused with a toast before any password change is
        // reported.
        assertEquals("Passwords differ", host.lastToast());
        host.type("cmge_modify_confirm_password_et", "pw9");
        submit("cmge_modify_submit_bt");
        assertEquals("Password changed", host.lastToast());
        // The UpdatePwd request carries account, old password, new password, an empty d and e = 1,
        // in exactly this JSON form.
        assertEquals("{\"a\":\"carol\",\"b\":\"pw1\",\"c\":\"pw9\",\"d\":\"\",\"e\":1}", last(7, "UpdatePwd").toString());
        host.back();
        main.exit();
        host.unityMessages();
        // Auto login is on again: quick login with the saved account.
        host.call("login");
        // The quick login fires after its 3000 ms countdown.
        host.waitFor(3000);
        // The saved record was updated, so the quick login sends the new password.
        assertEquals("pw9", last(3, "UserLogin").getString("b"));
        assertTrue(host.unityMessages().get(0).contains("LoginSuecessResult"));
    }

    @Test
    public void facadeAndLoginLinkOpenTheCentre() throws Exception {
        // With sdk.server.service set to "none", the service entry shows the contact text checked
        // at the end.
        System.setProperty("sdk.server.service", "none");
        host.call("login");
        host.tap("cmge_login_submit_bt");
        host.type("cmge_login_username_et", "carol");
        // The link opens the centre before any login; its modify page already names the account
        // typed in the form.
        host.tap("cmge_account_manager_tv");
        host.tap("cmge_mc_modify_go");
        assertEquals("carol", ((TextView) host.find("cmge_modify_username")).getText().toString());
        host.back();
        // Two backs: out of the modify page, then out of the centre, back to the login form.
        host.back();
        host.type("cmge_login_password_et", "pw1");
        submit("cmge_login_submit_bt");
        // After the login, the CmgeSdkManager call opens the centre directly.
        CmgeSdkManager.getInstance().openUserManagementCenter(main);
        host.settle();
        assertTrue(host.find("cmge_mc_modify_go").isShown());
        host.back();
        CmgeSdkManager.getInstance().openOnlineServer(main);
        host.settle();
        // openOnlineServer shows the hotline and e-mail text under the "none" service setting.
        assertTrue(host.shows("Hotline: +1-555-0100"));
        assertTrue(host.shows("E-mail: service@sdk.test"));
    }
}
