package com.peldevik.tools;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_FIRST_USER;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import com.facebook.AccessToken;
import com.jalneto.cpch.gg.MainActivity;
import com.peldevik.overseas.sdk.login.LoginActivity;
import com.peldevik.overseas.sdk.login.thirdlogin.ThirdLoginManager;
import host.Host;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Third-party sign-in from the login page MainActivity.login() opens: button, provider answer, USER_LOGIN. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    /**
     * A new Host for each test, so no state carries over between tests.
     */
    private final Host host = new Host();

    @Before
    public void openLoginPage() throws Exception {
        host.start(MainActivity.class);
        host.call("login");
        // Reads and drops the Unity messages sent while the page opened.
        host.unityMessages();
    }

    /** Taps the provider's button and answers as the provider; the UserLogin sent, or null. */
    private JSONObject signIn(String button, int result, String id, String token) throws Exception {
        host.tap(button);
        host.result(result, id, token);
        List<JSONObject> sent = BackendServer.requests(3);
        // null means no request 3 was recorded, which is how the failure tests show that nothing
        // was sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).getJSONObject("UserLogin");
    }

    private void assertLogsIn(String button, String id, int type) throws Exception {
        // The token is always "tok"; only the id and the type code are checked.
        JSONObject login = signIn(button, RESULT_OK, id, "tok");
        assertEquals(id, login.getString("a"));
        assertEquals(type, login.getInt("c"));
        // The sign-in must produce this Unity message first and return to MainActivity.
        assertTrue(host.unityMessages().get(0).startsWith("__SingletonGlobal__ LoginSuecessResult "));
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void facebookWithBusinessTokenLogsInAndIsOfferedForQuickLogin() throws Exception {
        ThirdLoginManager made = ThirdLoginManager.getInstance();
        // Each of the five provider helpers must already exist before any sign-in.
        for (Object helper : new Object[] {made.getFbLogin(), made.getGsLogin(), made.getVkLogin(), made.getTwLogin(), made.getLineLogin()}) {
            assertNotNull(helper);
        }
        JSONObject login = signIn("Facebook", RESULT_OK, "fb-1", "biz-1");
        assertEquals(10, login.getInt("c"));
        assertEquals("fb-1", login.getString("a"));
        // The token is sent in e; quitLogsOutOfFacebook expects type 4 instead of 10 when the
        // token is null.
        assertEquals("biz-1", login.getString("e"));
        assertTrue(host.unityMessages().get(0).startsWith("__SingletonGlobal__ LoginSuecessResult "));
        host.call("login");
        // Opening the login page again must list fb-1 for quick login.
        assertTrue(host.shows("fb-1"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measures
    public void providerButtonsShowTheirWordsWhole() {
        for (String button : new String[] {"Facebook", "Google", "TwitterLoginButton"}) {
            View shown = host.find(button);
            // Google's button is a frame around its label.
            TextView word = (TextView) (shown instanceof ViewGroup ? ((ViewGroup) shown).getChildAt(0) : shown);
            // The label's measured width must fit inside the view's width minus its left and right
            // padding, so the word is not cut.
            assertTrue(button, word.getPaint().measureText(word.getText().toString())
                    <= word.getWidth() - word.getTotalPaddingLeft() - word.getTotalPaddingRight());
            // Likewise, one line of text must fit inside the height that remains after the top and
            // bottom padding.
            assertTrue(button, word.getLineHeight() <= word.getHeight() - word.getTotalPaddingTop() - word.getTotalPaddingBottom());
        }
    }

    @Test
    public void googleLogsIn() throws Exception {
        assertLogsIn("Google", "g-1", 9);
    }

    @Test
    public void vkLogsIn() throws Exception {
        assertLogsIn("cmge_img_vk_s", "vk-1", 5);
    }

    @Test
    public void vkAsksForNoPlainHttp() {
        host.tap("cmge_img_vk_s");
        // The first intent sent outside the app must ask for exactly these three scopes, in this
        // order.
        assertEquals(Arrays.asList("friends", "wall", "photos"), Arrays.asList(host.outside.get(0).getStringArrayExtra("scope")));
    }

    @Test
    public void twitterLogsIn() throws Exception {
        assertLogsIn("TwitterLoginButton", "12345", 6);
    }

    @Test
    public void lineLogsIn() throws Exception {
        assertLogsIn("cmge_img_line_s", "U-1", 13);
    }

    @Test
    public void cancelledOrFailedAnswerKeepsTheLoginPage() throws Exception {
        assertNull(signIn("Facebook", RESULT_CANCELED, null, null));
        // RESULT_FIRST_USER is the failed answer, the one AppHost's "result fail" sends; Facebook
        // and Google both toast "Login failed".
        assertEquals("Login failed", host.lastToast());
        // Clears the toast so that the next lastToast reflects only the next attempt.
        ShadowToast.reset();
        assertNull(signIn("Google", RESULT_FIRST_USER, null, null));
        assertEquals("Login failed", host.lastToast());
        ShadowToast.reset();
        // VK, Twitter and LINE show nothing.
        assertNull(signIn("cmge_img_line_s", RESULT_CANCELED, null, null));
        assertNull(signIn("TwitterLoginButton", RESULT_FIRST_USER, null, null));
        assertNull(host.lastToast());
        // After every refusal the player is still on LoginActivity.
        assertTrue(host.top() instanceof LoginActivity);
    }

    @Test
    public void quitLogsOutOfFacebook() throws Exception {
        assertEquals(4, signIn("Facebook", RESULT_OK, "fb-2", null).getInt("c"));
        assertNotNull(AccessToken.getCurrentAccessToken());
        host.call("exit");
        // exit must clear the current Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
