/*
 * Adapts Twitter Kit to ICmgeThirdLogin. init stores the Application and probes for the library.
 * loginPrepare builds a TwitterConfig from loginParam[0] and loginParam[1] as consumer key and
 * secret and initializes Twitter with it. getButtonView creates a TwitterLoginButton whose
 * callback reports the active session's user id or TTW_LOGIN_FAIL. The host must forward activity
 * results to setActivityResult, which hands them to that button; autoMaticallLogin does nothing,
 * so a login only starts from the button.
 */
package com.peldevik.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.peldevik.reflex.tools.ErrorCode;
import com.peldevik.reflex.tools.ICmgeThirdLogin;
import com.peldevik.reflex.tools.ILoginCallBack;
import com.peldevik.reflex.tools.ReflexUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.HashMap;

public class CmgeTwLoginUtil implements ICmgeThirdLogin {

    /**
     * Returned by getRequestCode. setActivityResult forwards every result to the button regardless
     * of code.
     */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;
    private ILoginCallBack loginCallBack = null;
    private Application application;
    private TwitterLoginButton loginButton;


    @Override
    public boolean init(Application context) {
        // Stored before the probe, so it is set even when init returns false; loginPrepare builds
        // the config from it.
        application = context;
        return ReflexUtil.getClass("com.twitter.sdk.android.core.identity.TwitterLoginButton")!=null;

    }
    @Override
    public void loginPrepare(ILoginCallBack callBack, String[] loginParam) {
        this.loginCallBack = callBack;
        // loginParam needs at least two elements. Debug mode is off while the logger level is
        // DEBUG.
        TwitterConfig config = new TwitterConfig.Builder(application)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(loginParam[0], loginParam[1]))
                .debug(false)
                .build();
        // Runs again on every loginPrepare call.
        Twitter.initialize(config);
    }

    @Override
    public View getButtonView(Activity context, int iconId) {
        loginButton = new TwitterLoginButton(context);
        loginButton.setTextSize(15);
        loginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The id is read from the session manager's active session rather than from
                // result. For example, a user id of 12345L is reported as "12345".
                String userId = connect();

                HashMap<String, String> extData = new HashMap<>();
                extData.put("EXT_KEY_ERRORCODE", ""+ErrorCode.SUCCESS.getErrorCodeS());
                extData.put("EXT_KEY_ERRORDECS", ""+ErrorCode.SUCCESS.getDecsString());
                loginCallBack.loginResult(true,userId,null,extData);
            }

            @Override
            public void failure(TwitterException exception) {
                HashMap<String, String> extData = new HashMap<>();
                extData.put("EXT_KEY_ERRORCODE", ""+ErrorCode.TTW_LOGIN_FAIL.getErrorCodeS());
                extData.put("EXT_KEY_ERRORDECS", ""+ErrorCode.TTW_LOGIN_FAIL.getDecsString());
                loginCallBack.loginResult(false,null,null,extData);
            }
        });
        return loginButton;
    }

    @Override
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // Throws NullPointerException if getButtonView has not created the button yet.
        loginButton.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replaces the kit's look: the tw__ic_logo_default drawable above an empty, transparent label
     * on tw__login_btn_custom. An iconId greater than 0 overrides that background.
     */
    private void customizedLoginBtn(Context context, int iconId){
        int icon = getDrawableId(context,"tw__ic_logo_default",null);
        loginButton.setCompoundDrawablesWithIntrinsicBounds(null, loginButton.getResources().getDrawable(icon), null, null);
        int bk = getDrawableId(context,"tw__login_btn_custom",null);
        loginButton.setBackgroundResource(bk);
        loginButton.setPadding(0,0,0,0);
        loginButton.setCompoundDrawablePadding(0);
        loginButton.setText("");
        loginButton.setTextColor(0);
        if(iconId>0)
            loginButton.setBackgroundResource(iconId);
    }

    /**
     * Throws if there is no active session; returns only the numeric user id, as decimal text.
     */
    public String connect() {
        TwitterSession s = TwitterCore.getInstance().getSessionManager().getActiveSession();
        TwitterAuthToken authToken = s.getAuthToken();
        String token = authToken.token;
        String secret = authToken.secret;
        String userName = s.getUserName();
        long id = s.getUserId();
        return ""+id;
    }

    /**
     * Resolves a drawable by name in the app's own package; getIdentifier returns 0 when no such
     * resource exists.
     */
    public int getDrawableId(Context context, String drawableName, String forType) {
        Resources r = context.getResources();
        int resourceId = r.getIdentifier(drawableName, "drawable",context.getPackageName());
        return resourceId;
    }

    public static void clean(){

    }
    @Override
    public void autoMaticallLogin(Activity context) {

    }

    @Override
    public int getRequestCode() {
        return DEFAULT_AUTH_REQUEST_CODE;
    }

    @Override
    public void onDestroy() {

    }
}
