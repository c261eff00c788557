// Stand-in for TWM GameCash's com.twm.pt.gamecashflow.TWMGameCash. pay() answers onError("-1", ...) unless a
// test has set paidTransNo: then onComplete with that transaction no. and PAY_SUCCESS. Answers are posted to the
// main looper.
package com.twm.pt.gamecashflow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

public class TWMGameCash {
    /** Test-facing: when set, payments succeed with this transaction no. */
    public static String paidTransNo;

    private static TWMGameCash gameCash;

    public TWMGameCash(Activity activity) {
    }

    public static void setGameCash(TWMGameCash cash) {
        gameCash = cash;
    }

    public static TWMGameCash getGameCash() {
        return gameCash;
    }

    /** The stand-in has no staging server. */
    public void setStaging(boolean staging) {
    }

    public void pay(Activity activity, String productId, String orderId, GameCashCallback callback) {
        String transNo = paidTransNo;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (transNo == null) {
                callback.onError("-1", "GameCash is not available");
            } else {
                callback.onComplete(new BillItem(transNo), Result.PAY_SUCCESS);
            }
        });
    }

    public interface GameCashCallback {
        void onError(String errorCode, String message);

        void onComplete(BillItem bill, Result result);
    }
}
