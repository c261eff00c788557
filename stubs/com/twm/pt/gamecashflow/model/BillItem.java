// Stand-in for TWM GameCash's com.twm.pt.gamecashflow.model.BillItem.
package com.twm.pt.gamecashflow.model;

/**
 * Holds only a transaction number.
 */
public class BillItem {
    private final String trans_no;

    public BillItem(String trans_no) {
        this.trans_no = trans_no;
    }

    public String getTrans_no() {
        return trans_no;
    }
}
