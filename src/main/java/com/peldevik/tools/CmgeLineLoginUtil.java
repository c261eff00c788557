/*
 * Connects the LINE Login SDK to ICmgeThirdLogin. loginPrepare stores the callback and takes the
 * channel id from loginParam[0]. autoMaticallLogin then starts the LINE login activity for that
 * channel under REQUEST_CODE. setActivityResult parses the returned intent and maps SUCCESS,
 * CANCEL and every other response code to a callback result. The button is a plain Button styled
 * with the given icon and has no click handler.
 */
package com.peldevik.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.peldevik.reflex.tools.ErrorCode;
import com.peldevik.reflex.tools.ICmgeThirdLogin;
import com.peldevik.reflex.tools.ILoginCallBack;
import com.peldevik.reflex.tools.ReflexUtil;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.HashMap;

public class CmgeLineLoginUtil implements ICmgeThirdLogin {
    private ILoginCallBack loginCallBack = null;
    private Button loginButton = null;
    /**
     * Returned by getRequestCode. setActivityResult does not compare against it and parses
     * whatever intent it is given.
     */
    private int REQUEST_CODE = 1001001;
    /**
     * Empty until loginPrepare sets it, and doLineLogin uses it, so loginPrepare must run first.
     */
    private String channelId = "";



    @Override
    public boolean init(Application context) {
        return ReflexUtil.getClass("com.linecorp.linesdk.auth.LineLoginApi")!=null;
    }
    @Override
    public void loginPrepare(ILoginCallBack callBack, String[] loginParam) {
        this.loginCallBack = callBack;
        // loginParam must have at least one element; a null or empty array throws here.
        channelId = loginParam[0];
    }

    @Override
    public View getButtonView(Activity context, int iconId) {
        loginButton = new Button(context);
        // No click listener is attached, so the login only starts through autoMaticallLogin.
        customizedLoginBtn(iconId);
        return loginButton;
    }
    @Override
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception while parsing, such as from a null result or a missing credential or
        // profile, is only printed, and then the callback is never invoked.
        try{
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);

            // Check the successfully login.
            LineApiResponseCode resultCodeV2 = result.getResponseCode();

            HashMap<String, String> extData = new HashMap<>();

            switch (resultCodeV2) {
                case SUCCESS: // 認證成功
                    //on success (Access Token and Line Profile got successfully)

                    String lineAccessToken = result.getLineCredential().getAccessToken().getAccessToken();
                    // The callback gets the LINE profile user id and a null token.
                    String userId = result.getLineProfile().getUserId();
                    extData.put("EXT_KEY_ERRORCODE", ErrorCode.SUCCESS.getErrorCodeS());
                    extData.put("EXT_KEY_ERRORDECS", ErrorCode.SUCCESS.getDecsString());
                    loginCallBack.loginResult(true, userId, null, extData);

                    break;

                case CANCEL: // 使用者自己取消
                    //on canceled
                    Log.e("ERROR", "LINE Login Canceled by user!!");
                    extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.TLE_LOGIN_CANCEL.getErrorCodeS());
                    extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.TLE_LOGIN_CANCEL.getDecsString());
                    loginCallBack.loginResult(false, null, null, extData);
                    break;

                // Covers every response code other than SUCCESS and CANCEL.
                default: // 登入失敗
                    //If login failed.
                    Log.e("ERROR", "Login FAILED!");

                    Log.e("ERROR", result.getErrorData().toString());
                    extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.TLE_LOGIN_FAIL.getErrorCodeS());
                    extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.TLE_LOGIN_FAIL.getDecsString());
                    loginCallBack.loginResult(false, null, null, extData);

                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void autoMaticallLogin(Activity context) {
        doLineLogin(context);
    }
    private void doLineLogin(Activity context){
        // Line Client ID
        try {

            // Exceptions from building or starting the login intent are only logged, and no
            // callback follows.
            context.startActivityForResult(LineLoginApi.getLoginIntent(context, channelId), REQUEST_CODE);
        }catch (Exception e){
            Log.e("ERROR", e.toString());
        }
    }

    private void customizedLoginBtn(int iconId){
        loginButton.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        loginButton.setCompoundDrawablePadding(0);
        loginButton.setPadding(0,0,0,0);
        loginButton.setText("");
        loginButton.setTextColor(0);
        // Text colour 0 is fully transparent. A non-positive iconId keeps the button's default
        // background.
        if(iconId>0)
            loginButton.setBackgroundResource(iconId);
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    public void onDestroy() {

    }
}
