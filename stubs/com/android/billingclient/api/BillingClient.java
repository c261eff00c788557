// Stand-in for Google Play Billing 3.x's com.android.billingclient.api.BillingClient. Every purchase answers
// BILLING_UNAVAILABLE with no purchases, unless a test has set paidPurchaseToken: then it answers OK with one
// Purchase of the launched SKU. Answers are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** Test-facing: when set, purchases succeed with this purchase token. */
    public static String paidPurchaseToken;
    /** The purchase tokens consumed, oldest first. */
    public static final List<String> consumed = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Reports OK at once without connecting, so onBillingServiceDisconnected is never called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        // Every requested id yields details, even ids the library would not return.
        for (String sku : params.skusList) {
            details.add(new SkuDetails(sku));
        }
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Shows no purchase screen, and the activity is unused.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String token = paidPurchaseToken;
        if (token == null) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE), null));
        } else {
            JSONObject json = new JSONObject();
            try {
                json.put("productId", params.skuDetails.sku).put("purchaseToken", token)
                        .put("obfuscatedAccountId", params.obfuscatedAccountId);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            List<Purchase> purchases = Collections.singletonList(new Purchase(json));
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        consumed.add(params.purchaseToken);
        post(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken));
    }

    /**
     * Does nothing, unlike the library, which releases its service connection here.
     */
    public void endConnection() {
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // No checks are made here, whereas the library's build() throws without a listener.
            return new BillingClient(listener);
        }
    }
}
