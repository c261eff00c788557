/*
 * Adapts the VK SDK to ICmgeThirdLogin. init initializes the SDK. autoMaticallLogin either reports
 * a cached, unexpired token at once or logs out and starts VKSdk.login with the scopes in
 * sMyScope. setActivityResult hands results to VKSdk, whose callback reports the token's user id
 * or maps the error to a cancel, network or generic failure code. The session is logged out after
 * a cached token is reported and again in onDestroy.
 */
package com.peldevik.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.peldevik.reflex.tools.ErrorCode;
import com.peldevik.reflex.tools.ICmgeThirdLogin;
import com.peldevik.reflex.tools.ILoginCallBack;
import com.peldevik.reflex.tools.ReflexUtil;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;

import java.util.HashMap;

public class CmgeVkLoginUtil implements ICmgeThirdLogin {


    /**
     * The scopes requested by doVkLogin.
     */
    private static final String[] sMyScope = new String[]{
            VKScope.FRIENDS,
            VKScope.WALL,
            VKScope.PHOTOS
    };
    private ILoginCallBack loginCallBack = null;
    private Button loginButton = null;

    @Override
    public boolean init(Application content) {
        // Probes by reflection so init returns false when the VK library is absent, before VKSdk
        // is touched.
        if (ReflexUtil.getClass("com.vk.sdk.VKAccessToken") != null) {

            try {
                VKSdk.initialize(content);
                return true;
            } catch (Exception e) {
                return false;
            }


        }
        return false;
    }

    @Override
    public void loginPrepare(ILoginCallBack callBack, String[] loginParam) {
        this.loginCallBack = callBack;
    }

    @Override
    public View getButtonView(Activity context, int iconId) {
        loginButton = new Button(context);
        customizedLoginBtn(iconId);
        return loginButton;
    }


    @Override
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
                @Override
                public void onResult(VKAccessToken res) {
                    // A token that is null, expired or has an empty user id makes this return
                    // without calling the callback, so no result is delivered in that case.
                    if (res == null || res.isExpired() || res.userId == null || "".equals(res.userId)) {
                        return;
                    }
                    HashMap<String, String> extData = new HashMap<>();
                    extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.SUCCESS.getErrorCodeS());
                    extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.SUCCESS.getDecsString());
                    loginCallBack.loginResult(true, res.userId, null, extData);
                }

                @Override
                public void onError(VKError error) {
                    HashMap<String, String> extData = new HashMap<>();
                    // VK_CANCELED maps to TVK_LOGIN_CANCEL, VK_REQUEST_HTTP_FAILED to NET_ERROR,
                    // and any other code to TVK_LOGIN_FAIL.
                    if (VKError.VK_CANCELED == error.errorCode) {
                        extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.TVK_LOGIN_CANCEL.getErrorCodeS());
                        extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.TVK_LOGIN_CANCEL.getDecsString());
                    } else if (VKError.VK_REQUEST_HTTP_FAILED == error.errorCode) {
                        extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.NET_ERROR.getErrorCodeS());
                        extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.NET_ERROR.getDecsString());
                    } else {
                        extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.TVK_LOGIN_FAIL.getErrorCodeS());
                        extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.TVK_LOGIN_FAIL.getDecsString());
                    }
                    loginCallBack.loginResult(false, null, null, extData);
                }
            });
        } catch (Exception e) {
            // The exception is only printed, and no callback follows.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        VKSdk.logout();
    }


    @Override
    public void autoMaticallLogin(final Activity context) {
        // A still-valid cached session skips the login UI, and its user id is reported
        // synchronously from this call.
        if (VKSdk.isLoggedIn() && !VKSdk.getAccessToken().isExpired()) {
            String id = VKSdk.getAccessToken().userId;
            if (id != null && !"".equals(id)) {
                HashMap<String, String> extData = new HashMap<>();
                extData.put("EXT_KEY_ERRORCODE", "" + ErrorCode.SUCCESS.getErrorCodeS());
                extData.put("EXT_KEY_ERRORDECS", "" + ErrorCode.SUCCESS.getDecsString());
                // Logging out before the callback means a cached session is used only once, so the
                // next call always goes through a full login.
                VKSdk.logout();
                loginCallBack.loginResult(true, id, null, extData);
                return;
            }
        }
        // Clears an expired or id-less session before starting a fresh login.
        VKSdk.logout();
        doVkLogin(context);
    }


    private void doVkLogin(Activity context) {
        try {
            // The result arrives later through setActivityResult; an exception here is only
            // printed.
            VKSdk.login(context, sMyScope);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void customizedLoginBtn(int iconId) {
        loginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        loginButton.setCompoundDrawablePadding(0);
        loginButton.setPadding(0, 0, 0, 0);
        loginButton.setText("");
        loginButton.setTextColor(0);
        if (iconId > 0)
            loginButton.setBackgroundResource(iconId);
    }


    @Override
    public int getRequestCode() {
        // Taken from the SDK's authorization service type, not from a local constant.
        return VKServiceActivity.VKServiceType.Authorization.getOuterCode();
    }


}
