package com.peldevik.overseas.sdk.payment.common.entity;

/**
 * The Play order's pay URL field: message = product id, data = developer payload.
 */
public class PayUrlResult extends ResponseResult {
}
