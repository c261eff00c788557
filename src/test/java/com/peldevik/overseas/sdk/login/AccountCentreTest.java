package com.peldevik.overseas.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import com.jalneto.cpch.gg.MainActivity;
import host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {
    private final Host host = new Host();
    private MainActivity main;

    @Before
    public void startApp() {
        main = host.start(MainActivity.class);
        BackendServer.account("carol", "pw1", "", "");
        BackendServer.account("dave", "pw2", "", "dave@mail.test");
    }

    @After
    public void quit() {
        main.exit();
    }

    private void p(String step) {
        System.out.println("### " + step + " top=" + host.top().getClass().getSimpleName() + " toast=" + host.lastToast() + " " + host.texts());
    }

    private long lastSubmit;

    /** A tap on a button the SDK throttles (2 s of real time between operations, DeviceStore). */
    private void submit(String id) throws InterruptedException {
        long wait = lastSubmit + 2050 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        host.tap(id);
        lastSubmit = System.currentTimeMillis();
    }

    private void login(String name, String password) throws Exception {
        host.call("login");
        host.tap("cmge_login_submit_bt");
        host.type("cmge_login_username_et", name);
        host.type("cmge_login_password_et", password);
        submit("cmge_login_submit_bt");
    }

    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        host.waitFor(2100);
        System.out.println("### clock " + (System.currentTimeMillis() - t0) + " " + com.peldevik.overseas.sdk.login.request.AccountStore.class);
        login("carol", "pw1");
        p("logged in");
        host.tap("cmge_dragon_icon");
        p("menu");
        host.tap("cmge_dragon_item_bind");
        p("bind page");
        host.type("cmge_bind_email_et", "bad");
        submit("cmge_bind_submit_btn");
        p("bad email");
        host.tap("cmge_base_dialog_btn");
        host.type("cmge_bind_email_et", "dave@mail.test");
        submit("cmge_bind_submit_btn");
        p("used email");
        System.out.println("### req " + BackendServer.requests(8));
        host.tap("cmge_base_dialog_btn");
        host.type("cmge_bind_email_et", "carol@mail.test");
        submit("cmge_bind_submit_btn");
        p("bound email");
        System.out.println("### req " + BackendServer.requests(8));
        host.tap("cmge_base_dialog_btn");
        p("after dialog");
        host.tap("cmge_mc_bindmobile_go");
        p("bind phone");
        host.type("cmge_bind_phonenumber_et", "0912345678");
        submit("cmge_get_verfiy_code_bt");
        p("code sent");
        host.type("cmge_bind_code_et", "000000".equals(BackendServer.lastCode("0912345678")) ? "111111" : "000000");
        submit("cmge_bind_submit_btn");
        p("wrong code");
        host.type("cmge_bind_code_et", BackendServer.lastCode("0912345678"));
        submit("cmge_bind_submit_btn");
        p("bound phone");
        host.tap("cmge_base_dialog_btn");
        p("after dialog");
        host.tap("cmge_mc_ubindmobile_go");
        p("unbind page");
        submit("cmge_get_verfiy_code_bt");
        p("unbind code");
        host.type("cmge_user_account_info_vcode_et", BackendServer.lastCode("0912345678"));
        submit("cmge_modify_submit_bt");
        p("unbound");
        System.out.println("### req " + BackendServer.requests(8));
        host.tap("cmge_base_dialog_btn");
        p("after dialog");
        host.tap("cmge_mc_modify_go");
        p("modify");
        host.type("cmge_modify_old_password_et", "pw1");
        host.type("cmge_modify_new_password_et", "pw9");
        host.type("cmge_modify_confirm_password_et", "pw8");
        submit("cmge_modify_submit_bt");
        p("mismatch");
        host.type("cmge_modify_confirm_password_et", "pw9");
        submit("cmge_modify_submit_bt");
        p("modified");
        System.out.println("### req " + BackendServer.requests(7));
        host.tap("cmge_mc_autologin_go");
        p("switch");
        System.out.println("### autologin " + com.peldevik.overseas.sdk.common.util.DeviceStore.isAutoLogin(main));
        host.tap("cmge_menu_serv");
        p("service");
        host.back();
        p("back");
        host.back();
        p("back2");
    }
}
