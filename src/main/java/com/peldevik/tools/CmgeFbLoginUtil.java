/*
 * Adapts the Facebook SDK to the ICmgeThirdLogin contract, so a host can run a Facebook login and
 * get the outcome through one ILoginCallBack. init starts the SDK and creates the CallbackManager,
 * and loginPrepare registers a FacebookCallback with it. A login is then started by
 * autoMaticallLogin or through the returned LoginButton. The host must pass activity results to
 * setActivityResult so the manager can dispatch them to that callback. On success a Graph request
 * for token_for_business runs before anything is reported, so success always arrives
 * asynchronously, while cancel and error log out first and report a failure code.
 */
package com.peldevik.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.peldevik.reflex.tools.ErrorCode;
import com.peldevik.reflex.tools.ICmgeThirdLogin;
import com.peldevik.reflex.tools.ILoginCallBack;
import com.peldevik.reflex.tools.ReflexUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class CmgeFbLoginUtil implements ICmgeThirdLogin {
    private static final String verison = "3";

    private String Tag = "FbLoginUtil";
    private Button loginButton = null;
    private CallbackManager fbCallbackManager = null;
    private String userId = null;

    private FacebookCallback<LoginResult> fbCall = null;

    private ILoginCallBack loginCallBack = null;


    @Override
    public boolean init(Application context) {
        // The SDK class is probed by reflection first, so init returns false when the Facebook
        // library is absent.
        if (ReflexUtil.getClass("com.facebook.login.LoginManager") != null) {
            try {
                FacebookSdk.sdkInitialize(context);
                // fbCallbackManager is only created here, and loginPrepare and setActivityResult
                // both use it, so init must have returned true before either is called.
                fbCallbackManager = CallbackManager.Factory.create();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void loginPrepare(ILoginCallBack callBack, String[] loginParam) {
        // Logging out before registering clears any earlier Facebook session, so each prepared
        // login starts fresh.
        clean();
        this.loginCallBack = callBack;
        fbCall = new FacebookCallback<LoginResult>() {
            @Override
            public void onCancel() {
                clean();
                HashMap<String, String> extData = new HashMap<>();
                extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.TFB_LOGIN_CANCEL.getErrorCodeS());
                extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.TFB_LOGIN_CANCEL.getDecsString());
                // loginCallBack is read when the callback fires, not when it is built, so a later
                // loginPrepare call changes who receives this result.
                loginCallBack.loginResult(false, null, null, extData);

            }

            @Override
            public void onError(FacebookException error) {
                clean();
                HashMap<String, String> extData = new HashMap<>();
                extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.TFB_LOGIN_FAIL.getErrorCodeS());
                extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.TFB_LOGIN_FAIL.getDecsString());
                loginCallBack.loginResult(false, null, null, extData);

            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                // Success is not reported here; it is delivered from the Graph request callback in
                // getBusinessToken.
                getBusinessToken(loginResult.getAccessToken());
            }
        };

        // Registers on the shared LoginManager singleton, so results dispatched through
        // fbCallbackManager reach fbCall.
        LoginManager.getInstance().registerCallback(fbCallbackManager, fbCall);


    }

    @Override
    public View getButtonView(Activity context, int iconId) {
        loginButton = new LoginButton(context);
        return loginButton;
    }

    @Override
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager is null unless init succeeded. Every result is forwarded whatever its
        // request code, and the manager decides which ones belong to it.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getRequestCode() {
        return 0xface;
    }

    @Override
    public void onDestroy() {
        clean();
    }


    private void getBusinessId(AccessToken accessToken) {
        Bundle params = new Bundle();
        params.putString("fields", "ids_for_business");
        GraphRequest g = new GraphRequest(accessToken, "/me/", params, HttpMethod.GET, new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                if (response != null) {
                    Log.e("TFB", response.getJSONObject().toString());
                }

            }
        });
        g.executeAsync();

    }


    /**
     * Asks the Graph API for token_for_business and always reports success. With a non-blank token
     * it passes userId and that token; otherwise it passes userId with a null token, even when the
     * response carries an error. userId comes from the access token, not from the response's id
     * field.
     */
    private void getBusinessToken(AccessToken accessToken) {
        Bundle params = new Bundle();
        params.putString("fields", "token_for_business");
        GraphRequest g = new GraphRequest(accessToken, "/me/", params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                userId = accessToken.getUserId();
                HashMap<String, String> extData = new HashMap<>();
                extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.SUCCESS.getErrorCodeS());
                extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.SUCCESS.getDecsString());
                if (response != null) {
                    JSONObject obj = response.getJSONObject();

                    if (obj != null) {
                        String userID = obj.optString("id");
                        String tk = obj.optString("token_for_business", null);
                        // A blank value such as "  " counts as missing, so control falls through
                        // to the success report with a null token.
                        if (tk != null && !tk.trim().equals("")) {

                            Log.e(Tag, "on...........FacebookCallback....graphObject:" + obj.toString());
                            Log.e(Tag, "on...........FacebookCallback....userid:" + userId);
                            loginCallBack.loginResult(true, userId, tk, extData);
                            return;
                        }

                    }
                    // Only logged; the error does not change the outcome reported below.
                    if (response.getError() != null) {
                        Log.e("CmgeFbLoginUtil", "errMsg:" + response.getError().getErrorMessage() + "; errCode:" + response.getError().getErrorCode());
                    }

                }
                loginCallBack.loginResult(true, userId, null, extData);

            }
        });
        g.executeAsync();
    }


    @Override
    public void autoMaticallLogin(Activity context) {
        // Only public_profile is requested. The result returns through setActivityResult to
        // fbCall, so loginPrepare must have run before this.
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));

    }

    /**
     * Static and holds no state of its own; it logs out of the shared LoginManager and is called
     * by loginPrepare, both failure callbacks and onDestroy.
     */
    public static void clean() {
        LoginManager.getInstance().logOut();
    }


    private void customizedLoginBtn(int iconId) {
        loginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        loginButton.setCompoundDrawablePadding(0);
        loginButton.setPadding(0, 0, 0, 0);
        loginButton.setText("");
        loginButton.setTextSize(24);
    }

}
