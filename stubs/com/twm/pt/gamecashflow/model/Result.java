// Stand-in for TWM GameCash's com.twm.pt.gamecashflow.model.Result.
package com.twm.pt.gamecashflow.model;

public enum Result {
    PAY_SUCCESS, PAY_FAIL, UNKNOWN, NOTIFY_TRANS_NO
}
