// Stand-in for Google Play Billing 3.x's com.android.billingclient.api.Purchase: a receipt JSON.
package com.android.billingclient.api;

import org.json.JSONObject;

public class Purchase {
    private final JSONObject json;

    /**
     * Built without a signature, which the library's Purchase also takes.
     */
    Purchase(JSONObject json) {
        this.json = json;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getOriginalJson() {
        return json.toString();
    }
}
