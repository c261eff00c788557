/*
 * Runs two kinds of server calls on new background threads with bounded retries. validateUser is
 * tried up to three times and recordUserRole up to twice, each stopping at the first result whose
 * code is 0. Callers get no result, and a failure after the last try is dropped.
 */
package com.peldevik.overseas.sdk.common.util;

import android.content.Context;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.payment.common.entity.PayRequest;

public class ReportSender {
    /**
     * 重试上报数值
     */
    private static final int retryTimes = 3;

    /**
     * 在后台线程中调用 validateUser，成功即停止，否则重试
     */
    public static void syncWithRetry(final Context pContext) {
        new Thread() {
            @Override
            public void run() {
                // A null result or a nonzero code counts as a failure; the next attempt starts at
                // once, with no delay.
                for (int i = retryTimes; i > 0; i--) {
                    BaseResult result = LoginApiClient.getInstance(pContext).validateUser();

                    if (result != null) {
                        if (result.code == 0) {
                            break;
                        }
                    }

                }
            }
        }.start();
    }

    /**
     * 实体上报 roleName roleId serverId
     */
    public static void reportEntity(final Context pContext, String serverId, String server, String roleId, String role, String callBackInfo) {
        // Only the application context goes to the thread, so the background call does not hold
        // the caller's Context.
        final Context appContext = pContext.getApplicationContext();
        final PayRequest req = new PayRequest();
        // A null callBackInfo is sent as ""; the other fields are passed as given, including null.
        if (callBackInfo == null) {
            req.setCallBackInfo("");
        } else {
            req.setCallBackInfo(callBackInfo);
        }
        req.setRole(role);
        req.setRoleId(roleId);
        req.setServer(server);
        req.setServerId(serverId);

        new Thread() {
            @Override
            public void run() {
                for (int i = 2; i > 0; i--) {
                    BaseResult result = LoginApiClient.getInstance(appContext).recordUserRole(req);
                    if (result != null) {
                        if (result.code == 0) {
                            break;
                        }
                    }
                }
            }
        }.start();
    }
}
