/*
 * Singleton front end that games call for login, third-party account binding, payment, role
 * reporting and shutdown. Most entry points that take an Activity post their work to its UI thread
 * with runOnUiThread and hand it to LoginRequestManager or PayActivity, so results arrive later
 * through the supplied callback rather than as return values. Binding and querying run in two
 * stages: a third-party sign-in through startThirdLogin yields a token and sign key, which are
 * then sent with requestThirdOperation. State is shared through SessionCache (user type, account),
 * which init and onGameQuit clear, and through the third-party handlers held by ThirdLoginManager.
 */
package com.peldevik.overseas.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ReportSender;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.login.request.LoginRequestManager;
import com.peldevik.overseas.sdk.login.thirdlogin.ThirdLoginManager;
import com.peldevik.overseas.sdk.payment.CmgePayListener;
import com.peldevik.overseas.sdk.payment.PayActivity;
import com.peldevik.overseas.sdk.utils.ResUtil;
import com.peldevik.reflex.tools.ErrorCode;
import com.peldevik.reflex.tools.ICmgeThirdLogin;

import java.util.HashMap;
import java.util.List;

/**
 * SDK对外接口的管理类（单例）。
 */
public class CmgeHwSdkManager {

    /**
     * String keys for the payOptions map handed to pay; CmgeSdkDemo fills its pay map with these
     * same literal strings rather than with the constants, so a renamed key must also change
     * there.
     */
    public static final String EXTRA_CALLBACKINFO = "callBackInfo";
    // 游戏档位id
    public static final String EXTRA_FEEPOINTID = "feePointID";
    // 商品描述
    public static final String EXTRA_GOODSDES = "goodsDes";
    // 商品名称
    public static final String EXTRA_GOODSNAME = "goodsName";
    // 角色
    public static final String EXTRA_ROLE = "role";
    // 角色id
    public static final String EXTRA_ROLEID = "roleId";
    // 区服名
    public static final String EXTRA_SERVER = "server";
    // 区服id
    public static final String EXTRA_SERVERID = "serverId";
    public static final String EXTRA_TITLE = "title";
    /**
     * Lazily created by getInstance and null until its first call.
     */
    private static CmgeHwSdkManager instance;


    /**
     * google, facebook, gamecenter 第三方类型定义
     */
    public enum EnumThirdType {
        /**
         * The binding methods take typeThirdParty or type as a plain int, so callers pass
         * getValue(), e.g. 1 for TGOOGLE, not the enum constant itself.
         */
        TGOOGLE(1),
        TFACE_BOOK(2),
        TGAME_CENTER(3);

        /**
         * Fixed per constant when the constant is built and only read through getValue.
         */
        private int value;

        EnumThirdType(int theValue) {
            this.value = theValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 获取SDK管理类实例
     *
     * @return CmgeHwSdkManager
     */
    public static synchronized CmgeHwSdkManager getInstance() {
        // The method is synchronized on the class, so two threads making the first call at once
        // still end up with one shared instance; every later call returns that same object.
        if (instance == null)
            instance = new CmgeHwSdkManager();
        return instance;
    }

    /**
     * 自动登录
     *
     * @param activity Activity
     * @param callback ILoginCallback
     */
    public void autoLogin(final Activity activity, final ILoginCallback callback) {
        // activity must be non-null, since the call on it throws NullPointerException before any
        // login work starts. The login itself runs later on the UI thread, so autoLogin returns
        // before its result is known.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoginRequestManager.getInstance().autoLogin(activity, callback);
            }
        });
    }

    /**
     * 绑定第三方账号(google, facebook, gamecenter)
     *
     * @param activity       Activity
     * @param typeThirdParty {@link EnumThirdType}
     * @param callback       {@link IBindThirdCallback}
     */
    public void bindingThirdPartyWithType(final Activity activity,
                                          final int typeThirdParty, final IBindThirdCallback callback) {

        // Stage one is the third-party sign-in; its onResult decides whether stage two, the bind
        // request, is sent at all.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoginRequestManager.getInstance().startThirdLogin(activity,
                        typeThirdParty, new LoginRequestManager.ThirdLoginCallback() {

                            @Override
                            public void onResult(boolean isBindSucc,
                                                 String errorCode, String errorMsg, String tokenId,
                                                 String signKey) {
                                // A successful sign-in yields tokenId and signKey, which are sent
                                // under MODE_BIND together with the current session's user type
                                // and account from SessionCache; the bind result reaches callback
                                // only through the inner operationCallback.
                                if (isBindSucc) {
                                    // 操作类型 2：绑定
                                    LoginRequestManager.getInstance()
                                            .requestThirdOperation(
                                                    activity,
                                                    typeThirdParty,
                                                    SessionCache
                                                            .getUserType(activity),
                                                    LoginRequestManager.MODE_BIND,
                                                    tokenId,
                                                    signKey,
                                                    SessionCache
                                                            .getAccount(activity),
                                                    new IOperationThirdCallback() {

                                                        @Override
                                                        public void operationCallback(
                                                                boolean arg0,
                                                                String arg1,
                                                                String arg2,
                                                                List<String> arg3,
                                                                String arg4) {
                                                            // Exceptions thrown by the caller's callback are
                                                            // caught and printed, so they do not propagate into
                                                            // LoginRequestManager. The user-id list (arg3) is dropped;
                                                            // bind callers get only the last string as the
                                                            // fourth argument.
                                                            try {
                                                                if (callback != null) {
                                                                    callback.call(
                                                                            arg0,
                                                                            arg1,
                                                                            arg2,
                                                                            arg4);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, false);
                                } else {
                                    // A failed sign-in skips the bind request; callback gets false
                                    // with the sign-in error code and message, and null as the
                                    // fourth value.
                                    try {
                                        if (callback != null) {
                                            Log.e("__MY_LOG__", "thirdLogin failed");
                                            callback.call(isBindSucc,
                                                    errorCode,
                                                    errorMsg, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
            }
        });
    }


    /**
     * 上传用户游戏信息
     */
    public void commitUserRoleInfo(Context context, String serverName,
                                   String serverId, String roleId, String roleName, String roleLevel) {
        // Runs on the caller's thread with no network or null checks; every argument goes
        // unchanged to ReportSender.reportEntity.
        ReportSender.reportEntity(context, serverName, serverId, roleId,
                roleName, roleLevel);
    }

    /**
     * 账户登录,会显示登录对话框
     *
     * @param activity Activity
     * @param callback ILoginCallback
     */
    public void generateAccountLogin(final Activity activity, final ILoginCallback callback) {

        // A null activity cannot host the login dialog, so failure is reported at once. callback
        // is not null-checked, and the NullPointerException a null callback throws is swallowed by
        // the empty catch, as is any other exception from the callback.
        if (activity == null) {
            try {
                callback.callback(ILoginCallback.SDK_LOGIN_FAILED, ILoginCallback.SDK_LOGIN_FAILED_DES, null);
            } catch (Exception e) {

            }
            return;
        }
        // With no connection the login is not attempted; callback gets the NET_ERROR integer code
        // but the generic SDK_LOGIN_FAILED_DES text rather than a network-specific message.
        if (!NetworkUtil.isNetworkConnected(activity)) {
            try {
                callback.callback(ErrorCode.NET_ERROR.getErrorCodeI(),
                        ILoginCallback.SDK_LOGIN_FAILED_DES, null);
            } catch (Exception e) {
            }
            return;
        }

        // Reached only with a non-null activity and a live connection; the dialog-based login then
        // runs on the UI thread.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoginRequestManager.getInstance().loginWithAccountType(activity, false, false, callback, true);
            }
        });

    }

    /**
     * 根据userId登录
     */
    public void loginWithUserId(final Activity activity, final String userId,
                                final ILoginCallback callback) {

        // userId goes untouched to loginWithAccount, with no null or empty check here.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoginRequestManager.getInstance().loginWithAccount(activity, userId, callback);
            }
        });

    }

    /**
     * 获取已绑定该第三方账号的用户id列表
     */
    public void getBindingUserIdsWithType(final Activity activity,
                                          final int type, final IOperationThirdCallback callback) {

        // Same two-stage flow as binding, but the second stage is a MODE_QUERY request.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                LoginRequestManager.getInstance().startThirdLogin(activity,
                        type, new LoginRequestManager.ThirdLoginCallback() {

                            @Override
                            public void onResult(boolean isBindSucc,
                                                 String errorCode, String errorMsg, String tokenId,
                                                 String signKey) {
                                // The query sends 0L as user type and null as account instead of
                                // the session values, so it does not read SessionCache. Unlike the
                                // bind path, the user-id list arg3 is passed through to callback.
                                if (isBindSucc) {
                                    // 操作类型 1：查询
                                    LoginRequestManager.getInstance()
                                            .requestThirdOperation(
                                                    activity,
                                                    type,
                                                    0L,
                                                    LoginRequestManager.MODE_QUERY,
                                                    tokenId,
                                                    signKey,
                                                    null,
                                                    new IOperationThirdCallback() {

                                                        @Override
                                                        public void operationCallback(
                                                                boolean arg0,
                                                                String arg1,
                                                                String arg2,
                                                                List<String> arg3,
                                                                String arg4) {
                                                            try {
                                                                if (callback != null) {
                                                                    callback.operationCallback(
                                                                            arg0,
                                                                            arg1,
                                                                            arg2,
                                                                            arg3,
                                                                            arg4);
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, false);
                                } else {
                                    // On sign-in failure both the list and the last string are
                                    // null, so a callback must check the success flag before
                                    // reading them.
                                    try {
                                        if (callback != null) {
                                            Log.e("__MY_LOG__", "thirdLogin failed");
                                            callback.operationCallback(isBindSucc,
                                                    errorCode,
                                                    errorMsg, null, null);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });
            }
        });
    }

    /**
     * Read from DeviceStore on each call; this manager caches nothing.
     */
    public String getProjectId(Context context) {
        return DeviceStore.getProjectId(context);
    }

    public void init(Activity activity, ICallback callback) {
        // The session is cleared before the network check, so even an init that fails offline
        // leaves no earlier user's SessionCache data behind.
        SessionCache.clearSession(activity);
        // Offline, callback, which is not null-checked here, gets false, the NET_ERROR string code
        // and a localized message from the cmge_no_netwrok_connected string resource, and
        // initAsync is never started.
        if (!NetworkUtil.isNetworkConnected(activity)) {
            String SdkFalseMsg = ResourceUtil.getString(activity, ResUtil
                    .getStringId(activity, "cmge_no_netwrok_connected"));
            callback.call(false, ErrorCode.NET_ERROR.getErrorCodeS(),
                    SdkFalseMsg);
            return;
        }
        // Initialisation goes on asynchronously with the Application rather than the Activity, and
        // its outcome comes back through callback.
        LoginRequestManager.getInstance().initAsync(activity.getApplication(),
                callback);
    }

    /**
     * Creates ThirdLoginManager's third-party handlers from the Application; onActivityResult and
     * onGameQuit only act on handlers that are non-null.
     */
    public void initThirdTools(Application application, ICallback callback) {
        ThirdLoginManager.getInstance().init(application);
    }

    /**
     * Takes the host Activity's onActivityResult arguments and routes them to the third-party
     * handler whose request code matches.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("__MY_LOG__", "onActivityResult->requestCode:" + requestCode
                + "; resultCode:" + resultCode);

        // Handlers are checked in a fixed order, and the first non-null one whose getRequestCode
        // equals requestCode wins; if two handlers shared a code, the later one would never
        // receive it.
        ICmgeThirdLogin tmpThird = null;
        if (null != ThirdLoginManager.getInstance().getGsLogin()
                && (requestCode == ThirdLoginManager.getInstance().getGsLogin()
                .getRequestCode())) {
            tmpThird = ThirdLoginManager.getInstance().getGsLogin();

        } else if (null != ThirdLoginManager.getInstance().getVkLogin()
                && (requestCode == ThirdLoginManager.getInstance().getVkLogin()
                .getRequestCode())) {
            tmpThird = ThirdLoginManager.getInstance().getVkLogin();

        } else if (null != ThirdLoginManager.getInstance().getTwLogin()
                && (requestCode == ThirdLoginManager.getInstance().getTwLogin()
                .getRequestCode())) {
            tmpThird = ThirdLoginManager.getInstance().getTwLogin();
        } else if (null != ThirdLoginManager.getInstance().getLineLogin()
                && (requestCode == ThirdLoginManager.getInstance()
                .getLineLogin().getRequestCode())) {
            tmpThird = ThirdLoginManager.getInstance().getLineLogin();
        } else if (null != ThirdLoginManager.getInstance().getFbLogin()
                && (requestCode == ThirdLoginManager.getInstance().getFbLogin()
                .getRequestCode())) {
            tmpThird = ThirdLoginManager.getInstance().getFbLogin();
        } else {
            // No handler matches, e.g. a request code the host app used for its own screen, so the
            // result is dropped here.
            return;
        }
        tmpThird.setActivityResult(requestCode, resultCode, data);
    }

    /**
     * 释放SDK所占用的资源。 游戏退出时调用此接口
     */
    public void onGameQuit(Context context) {
        // A null context skips all cleanup, including the handler onDestroy calls.
        if (context == null) {
            return;
        }
        // Each of the five third-party handlers is torn down only if ThirdLoginManager holds one;
        // absent handlers are skipped without error.
        if (ThirdLoginManager.getInstance().getGsLogin() != null) {
            ThirdLoginManager.getInstance().getGsLogin().onDestroy();
        }
        if (ThirdLoginManager.getInstance().getFbLogin() != null) {
            ThirdLoginManager.getInstance().getFbLogin().onDestroy();
        }
        if (ThirdLoginManager.getInstance().getTwLogin() != null) {
            ThirdLoginManager.getInstance().getTwLogin().onDestroy();
        }
        if (ThirdLoginManager.getInstance().getVkLogin() != null) {
            ThirdLoginManager.getInstance().getVkLogin().onDestroy();
        }
        if (ThirdLoginManager.getInstance().getLineLogin() != null) {
            ThirdLoginManager.getInstance().getLineLogin().onDestroy();
        }
        // Debug mode and the session are reset after the handlers, so a later init starts from a
        // logged-out, non-debug state.
        AppSignature.debugEnabled = false;
        SessionCache.clearSession(context);
    }

    /**
     * 支付接口
     *
     * @param activity   Activity
     * @param payOptions 支付参数
     * @param callback   {@link CmgePayListener}
     */
    public void pay(final Activity activity,
                    final HashMap<String, String> payOptions, final CmgePayListener callback) {
        // No keys are checked here; the map and callback go straight to PayActivity.start on the
        // UI thread, and the payment result arrives later through callback.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                PayActivity.start(activity, payOptions, callback);

            }
        });

    }

    /**
     * 解绑定第三方账号(google, facebook, gamecenter)
     *
     * @param activity       Activity
     * @param typeThirdParty {@link EnumThirdType}
     * @param callback       {@link IBindThirdCallback}
     */
    public void unBindingThirdPartyWithType(final Activity activity,
                                            final int typeThirdParty, final IBindThirdCallback callback) {

        // Unbinding has no third-party sign-in: token and sign key are null, and only the
        // session's user type and account go with the MODE_UNBIND request.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // 操作类型 3：解绑
                LoginRequestManager.getInstance().requestThirdOperation(
                        activity,
                        typeThirdParty,
                        SessionCache.getUserType(activity),
                        LoginRequestManager.MODE_UNBIND,
                        null,
                        null,
                        SessionCache.getAccount(activity),
                        new IOperationThirdCallback() {
                            @Override
                            public void operationCallback(boolean arg0,
                                                          String arg1, String arg2, List<String> arg3,
                                                          String arg4) {
                                // Only success, code and message reach callback; the fourth value
                                // is always null here, and exceptions thrown by callback are
                                // printed, not propagated.
                                try {
                                    if (callback != null) {
                                        callback.call(arg0, arg1, arg2, null);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, false);
            }
        });
    }
}
