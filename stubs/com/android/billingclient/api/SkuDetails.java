// Stand-in for Google Play Billing 3.x's SkuDetails: the product id of a queried SKU.
package com.android.billingclient.api;

public class SkuDetails {
    /**
     * Holds only the product id, with no price or title.
     */
    final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }
}
