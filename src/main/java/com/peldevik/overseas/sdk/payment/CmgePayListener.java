/*
 * Callback through which a payment's final outcome reaches the caller as a PayCallbackInfo.
 */
package com.peldevik.overseas.sdk.payment;

import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;

/**
 * Told once how a payment ended.
 */
public interface CmgePayListener {
	void onPayFinish(PayCallbackInfo info);
}
