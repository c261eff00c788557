/*
 * Turns a string map from the game into PayParams and opens PurchaseActivity in standalone mode. A
 * null map instead reports an immediate failure with status -1 and an empty fee point id.
 */
package com.peldevik.overseas.sdk.payment.googleplay;

import android.content.Context;

import com.peldevik.overseas.sdk.payment.CmgePayListener;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayParams;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.util.HashMap;

/**
 * 启动或者执行购买行为的类
 */
public class PurchaseLauncher {

    /**
     * Keys are read exactly as given, including feePointID, and a missing key leaves its field
     * null. payListener may be null, in which case the null-map failure goes unreported.
     */
    public static void launchPurchase(Context ctx, HashMap<String, String> params, CmgePayListener payListener) {
        if(params == null){
            PayCallbackInfo cb = new PayCallbackInfo();
            cb.statusCode = -1;
            cb.feePointId = "";
            cb.desc = ctx.getResources().getString(ResUtil.getStringId(ctx, "cmge_pay_fail"));
            if(payListener != null){
                payListener.onPayFinish(cb);
            }
            return ;
        }
        final PayParams info = new PayParams();
        info.setServerId(params.get("serverId"));
        info.setRoleId(params.get("roleId"));
        info.setFeePointId(params.get("feePointID"));
        info.setTitleStr(params.get("title"));
        info.setServer(params.get("server"));
        info.setRole(params.get("role"));
        info.setGoodsDes(params.get("goodsDes"));
        info.setGoodsName(params.get("goodsName"));
        info.setCallBackInfo(params.get("callBackInfo"));
        PurchaseActivity.start(ctx, info, payListener);
    }
}
