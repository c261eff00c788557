/*
 * Collects the order, product, channel and extra fields of a charge order, and buildJson writes
 * them under the keys "a" to "d". setFeePointId and setGameUserId are aliases that write
 * payChannel and extraInfo.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

public class ChargeRequest implements JsonPayload {

	private static final String KEY_PRODUCT_ID = "b";
	private static final String KEY_ORDER_ID = "a";
	private static final String KEY_PAY_CHANNEL = "c";
	private static final String KEY_EXTRA_INFO = "d";

	private String orderId;
	private String productId;
	private String payChannel;
	private String extraInfo = "";

	public ChargeRequest() {
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public JSONObject buildJson() {

		try {
			JSONObject jsonObject = new JSONObject();

			// JSONObject.put with a null value removes the key instead of storing null. So
			// orderId, productId or payChannel, if never set, is left out of the payload.
			// extraInfo starts as "", so it is sent unless it is set to null.
			jsonObject.put(KEY_ORDER_ID, orderId);
			jsonObject.put(KEY_PRODUCT_ID, productId);
			jsonObject.put(KEY_PAY_CHANNEL, payChannel);
			jsonObject.put(KEY_EXTRA_INFO, extraInfo);

			return jsonObject;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public void setFeePointId(String feePointId) {
		// Writes the same field as setPayChannel, so whichever of the two is called last wins.
		setPayChannel(feePointId);
	}

	public void setGameUserId(String gameUserId) {
		setExtraInfo(gameUserId);
	}

	@Override
	public String getShortName() {
		return "Charge";
	}

	@Override
	public void parseJson(JSONObject jsonObject) {

	}
}
