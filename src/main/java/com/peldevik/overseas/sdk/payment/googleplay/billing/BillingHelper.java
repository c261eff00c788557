/*
 * Wraps one BillingClient for one purchase. The constructor starts connecting at once. A launch
 * asked for before setup answers is parked and replayed when setup ends. After setup, launching
 * queries the SKU details and starts the billing flow. Purchase results go to the callback, and
 * consumes the callback starts are counted in busy. The connection is closed when that count
 * reaches zero or on any failure, so each helper serves a single flow.
 */
package com.peldevik.overseas.sdk.payment.googleplay.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Play Billing for one purchase: connects at once, holds a launch until the connection is set up,
 * and closes the connection once the flow fails or its last consume has answered.
 */
public class BillingHelper implements PurchasesUpdatedListener {

	/** Sent as the obfuscated account id, so it shows in the purchase's original JSON. */
	public static String developerPayload;

	public interface BillingCallback {
		void onSetupFinished();
		void onPurchasesUpdated(List<Purchase> purchases);
		void onPurchaseFailed(int status);
		void onConsumeFinished(String token, int responseCode);
	}

	private final Activity activity;
	private final BillingCallback callback;
	private final BillingClient client;
	/**
	 * Null until setup answers, then the setup response code; launchPurchase parks, fails or
	 * proceeds based on it.
	 */
	private Integer setupCode;
	/**
	 * Only one launch can be parked: a second call before setup replaces the first.
	 */
	private String pendingSku, pendingType;
	/**
	 * Counts open work, namely the purchase callback plus each consume still waiting for an
	 * answer; when it drops to zero the connection closes.
	 */
	private int busy;

	public BillingHelper(Activity activity, BillingCallback callback) {
		this.activity = activity;
		this.callback = callback;
		client = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
		client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult result) {
				// Stored before the replay below, so the replayed launch takes the ready branch
				// instead of parking again.
				setupCode = result.getResponseCode();
				if (setupCode == BillingResponseCode.OK) {
					BillingHelper.this.callback.onSetupFinished();
				}
				// A parked launch is replayed even when setup failed, so the caller still gets
				// onPurchaseFailed with the setup code; onSetupFinished is only called on OK.
				if (pendingSku != null) {
					launchPurchase(pendingSku, pendingType);
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	public void launchPurchase(String productId, String skuType) {
		if (setupCode == null) {
			pendingSku = productId;
			pendingType = skuType;
			return;
		}
		// Cleared so a launch already replayed is not run a second time.
		pendingSku = null;
		if (setupCode != BillingResponseCode.OK) {
			fail(setupCode);
			return;
		}
		SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(productId)).setType(skuType).build();
		client.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
				int code = result.getResponseCode();
				if (code != BillingResponseCode.OK || list == null || list.isEmpty()) {
					// A query that succeeds but returns no details is reported as 4; any other
					// failing code is passed on unchanged.
					fail(code == BillingResponseCode.OK ? 4 : code); // 4: ITEM_UNAVAILABLE
					return;
				}
				// A failed launch is also told to onPurchasesUpdated, so its return value is not read.
				client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).setObfuscatedAccountId(developerPayload).build());
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
			// busy is raised around the callback so consumes started inside it keep the connection
			// open. For example, two consumes take busy from 1 to 3, done() brings it to 2, and
			// the two answers bring it to 0 and close the connection. With no consume, done()
			// closes it at once.
			busy++;
			callback.onPurchasesUpdated(purchases);
			done();
		} else {
			// Cancellations, errors and OK with null purchases all end here.
			fail(result.getResponseCode());
		}
	}

	public void consumePurchase(String token) {
		busy++;
		client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult result, String purchaseToken) {
				// The callback hears the answer before done() may end the connection.
				callback.onConsumeFinished(purchaseToken, result.getResponseCode());
				done();
			}
		});
	}

	private void fail(int code) {
		// The connection is ended before the callback is told, so a callback that wants to retry
		// must use a new helper.
		client.endConnection();
		callback.onPurchaseFailed(code);
	}

	private void done() {
		if (--busy == 0) {
			client.endConnection();
		}
	}
}
