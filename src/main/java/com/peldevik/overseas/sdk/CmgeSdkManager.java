/*
 * Singleton facade that turns game-side calls into calls on the login, payment, reporting and
 * floating-view components. The Activity-based flows go through LoginActivity,
 * ManagementCenterActivity and PayActivity, while the singleGame* methods send every request
 * through LoginController instead. The login, quit and user-management-center entry points do
 * nothing when the activity, context or callback they need is null, so in that case the caller
 * never hears back. onGameQuit undoes the session: it destroys any third-party login objects that
 * exist, hides the floating view, resets AppSignature.debugEnabled and clears SessionCache.
 */
package com.peldevik.overseas.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.ReportSender;
import com.peldevik.overseas.sdk.login.DragonControllerView;
import com.peldevik.overseas.sdk.login.LoginActivity;
import com.peldevik.overseas.sdk.login.ManagementCenterActivity;
import com.peldevik.overseas.sdk.login.request.LoginController;
import com.peldevik.overseas.sdk.login.thirdlogin.ThirdLoginManager;
import com.peldevik.overseas.sdk.payment.CmgePayListener;
import com.peldevik.overseas.sdk.payment.PayActivity;

import java.util.HashMap;

public class CmgeSdkManager {
    private static CmgeSdkManager instance;

    private CmgeSdkManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances; after that, every
     * call returns the same object.
     */
    public static synchronized CmgeSdkManager getInstance() {
        if (instance == null) {
            instance = new CmgeSdkManager();
        }
        return instance;
    }

    public String getProjectId(Context context) {
        return DeviceStore.getProjectId(context);
    }

    /**
     * An Activity is replaced by its base context before it reaches
     * DragonControllerView.getInstance, and any other Context is passed unchanged. Both
     * showDragonController overloads pick their target the same way.
     */
    public void hideDragonController(Context context) {
        Context target;
        if (context instanceof Activity) {
            target = ((Activity) context).getBaseContext();
            Logger.logMessage("hideDragonController() called by Activity");
        } else {
            target = context;
            Logger.logMessage("hideDragonController() called by Context");
        }

        DragonControllerView dragonView = DragonControllerView.getInstance(target);
        dragonView.detachFromWindow();
    }

    public void init(Application application) {
        ThirdLoginManager.getInstance().init(application);
    }

    /**
     * Does nothing when activity or callback is null. Passing false is the only difference from
     * switchLoginAccount, which passes true.
     */
    public void launchLoginActivity(Activity activity, ILoginCallback callback, boolean autoLogin) {
        Logger.logMessage("launchLoginActivity() called in Thread => " + Thread.currentThread().getId());
        if (activity != null && callback != null) {
            LoginActivity.login(activity, false, callback, autoLogin);
        }
    }

    /**
     * A null context turns the whole quit into a no-op, so nothing is destroyed or cleared.
     */
    public void onGameQuit(Context context) {
        if (context != null) {
            // Each third-party login is destroyed only when its getter returns non-null, so
            // providers that were never set up are skipped.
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

            this.hideDragonController(context);
            AppSignature.debugEnabled = false;
            SessionCache.clearSession(context);
        }
    }

    public void openOnlineServer(Context context) {
        Intent intent = new Intent(context, ManagementCenterActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String serviceUrl = SdkPrefs.getServiceUrl(context).trim();
        int viewId;
        // VIEW_BBS is chosen only for a non-empty URL starting with "http" (https also matches);
        // anything else opens VIEW_SERVICE.
        if (serviceUrl != null && !serviceUrl.equals("") && serviceUrl.startsWith("http")) {
            viewId = ManagementCenterActivity.VIEW_BBS;
        } else {
            viewId = ManagementCenterActivity.VIEW_SERVICE;
        }

        intent.putExtra("mc_view_id", viewId);
        context.startActivity(intent);
    }

    public void openUserManagementCenter(Context context) {
        Logger.logMessage("openUserManagementCenter() called in thread [" + Thread.currentThread().getId() + "]");
        // A null context is ignored rather than passed on to ManagementCenterActivity.start.
        if (context != null) {
            ManagementCenterActivity.start(context, true, null);
        }
    }

    /**
     * Forwards straight to PayActivity.start with no null checks of its own.
     */
    public void pay(Context context, HashMap<String, String> params, CmgePayListener listener) {
        PayActivity.start(context, params, listener);
    }

    /**
     * Forwards the six role values to ReportSender.reportEntity in the same order.
     */
    public void recordUserRole(Context context, String serverId, String server, String roleId, String role, String level) {
        ReportSender.reportEntity(context, serverId, server, roleId, role, level);
    }

    public void recordValidUser(Context context) {
        ReportSender.syncWithRetry(context);
    }

    public void showDragonController(Context context, int x, int y) {
        Context target;
        if (context instanceof Activity) {
            target = ((Activity) context).getBaseContext();
            Logger.logMessage("showDragonController() called by Activity");
        } else {
            target = context;
            Logger.logMessage("showDragonController() called by Context");
        }

        DragonControllerView dragonView = DragonControllerView.getInstance(target);
        dragonView.showDragon(x, y);
    }

    /**
     * setIsshake runs before the instance is fetched and shown, so the flag is already set when
     * showDragon runs. The three-argument overload never calls it.
     */
    public void showDragonController(Context context, int x, int y, boolean shake) {
        Context target;
        if (context instanceof Activity) {
            target = ((Activity) context).getBaseContext();
            Logger.logMessage("showDragonController() called by Activity");
        } else {
            target = context;
            Logger.logMessage("showDragonController() called by Context");
        }

        DragonControllerView.setIsshake(shake);
        DragonControllerView dragonView = DragonControllerView.getInstance(target);
        dragonView.showDragon(x, y);
    }


    /**
     * With a view, LoginController ties the login to that view through bindLoginButton; the
     * two-argument overload below calls loginSilently instead. Both ignore a null activity or
     * callback.
     */
    public void singleGameLunchLogin(Activity activity, View view, boolean autoLogin, ILoginCallback callback) {
        if (activity != null && callback != null) {
            LoginController.getInstance().bindLoginButton(activity, view, autoLogin, callback);
        }

    }

    public void singleGameLunchLogin(Activity activity, ILoginCallback callback) {
        if (activity != null && callback != null) {
            LoginController.getInstance().loginSilently(activity, callback);
        }

    }

    /**
     * Unlike the other singleGame methods, this one passes its arguments on without any null
     * check.
     */
    public void singleGamePay(Activity activity, HashMap<String, String> params, CmgePayListener listener) {
        LoginController.getInstance().startPay(activity, params, listener);
    }

    public void singleGameQuit(Activity activity, ICmgeGameQuitCallBack callBack) {
        if (activity != null && callBack != null) {
            LoginController.getInstance().handleGameQuit(activity, callBack);
        }

    }

    public void singleGameSwitchLoginAccount(Activity activity, ILoginCallback callback) {
        if (activity != null && callback != null) {
            LoginController.getInstance().openLoginScreen(activity, callback);
        }

    }

    /**
     * Same as launchLoginActivity except that it passes true to LoginActivity.login. Its log text
     * also names launchLoginActivity.
     */
    public void switchLoginAccount(Activity activity, ILoginCallback callback, boolean autoLogin) {
        Logger.logMessage("launchLoginActivity() called in Thread => " + Thread.currentThread().getId());
        if (activity != null && callback != null) {
            LoginActivity.login(activity, true, callback, autoLogin);
        }
    }

    public static final String EXTRA_SERVERID = "serverId";
    public static final String EXTRA_ROLEID = "roleId";

    public static final String EXTRA_SERVER = "server";
    public static final String EXTRA_ROLE = "role";

    public static final String EXTRA_FEEPOINTID = "feePointID";
    public static final String EXTRA_GOODSNAME = "goodsName";
    public static final String EXTRA_CALLBACKINFO = "callBackInfo";
    public static final String EXTRA_GOODSDES = "goodsDes";
    public static final String EXTRA_TITLE = "title";
}
