/*
 * Result holder passed to CmgePayListener: a status code, fee point id and description, with a
 * toString for logs.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

/**
 * Payment outcome for the game: statusCode 0 success, -1 failure.
 */
public class PayCallbackInfo {

	public int statusCode;
	public String feePointId;
	public String desc;

	@Override
	public String toString() {
		return "PayCallbackInfo{statusCode=" + statusCode + ", feePointId=" + feePointId + ", desc=" + desc + "}";
	}
}
