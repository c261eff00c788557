/*
 * Carries the parameters of an order: parseJson fills all thirteen fields from a JSON object with
 * single-letter keys, and getters read them back. Only the product name, order id, channel code,
 * extra data, merchant note, description and money have setters. The URLs, trade type, in-game
 * info and title therefore come only from parsing. Every string field starts as "".
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

/**
 * 商户在向支付中心申请下单时的一些参数
 */
public class PayOrderInfo implements JsonPayload {

	private final String KEY_ORDER_ID = "a";
	private final String KEY_MONEY = "b";
	private final String KEY_CHANNEL_CODE = "c";
	private final String KEY_PRODUCT_NAME = "d";
	private final String KEY_EXTRA_DATA = "l";
	private final String KEY_MERCHANT_NOTE = "m";
	private final String KEY_DESCRIPTION = "n";
	private final String KEY_KOUDIAN_URL = "e";
	private final String KEY_BILLING_URL = "f";
	private final String KEY_TRADE_TYPE = "g";
	private final String KEY_INGAME_INFO = "h";
	private final String KEY_INGAME_URL = "i";
	private final String KEY_TITLE = "j";

	private String productName = "";

	private String orderId = "";
	private String channelCode = "";
	private String extraData ="";
	private String merchantNote = "";
	/**
	 * Integer.MIN_VALUE means no amount has been set or parsed. parseJson puts it back when the
	 * key is absent or null, so check for it before using the amount.
	 */
	private int money = Integer.MIN_VALUE;
	private String description = "";
	private String koudianUrl = "";
	private String billingUrl = "";
	/**
	 * Has no initializer, so it reads 0 until parsed.
	 */
	private int tradeType;
	private String ingameInfo = "";
	private String ingameUrl = "";
	private String title = "";
		
	public String getDescription() {
		return description;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public JSONObject buildJson() {
		return null;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public String getMerchantNote() {
		return merchantNote;
	}

	public void setMerchantNote(String merchantNote) {
		this.merchantNote = merchantNote;
	}

	public int getMoney() {
		return money;
	}

	public String getKoudianUrl() {
		return koudianUrl;
	}

	public String getBillingUrl() {
		return billingUrl;
	}

	public int getTradeType() {
		return tradeType;
	}

	public String getIngameInfo() {
		return ingameInfo;
	}

	public String getIngameUrl() {
		return ingameUrl;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String getShortName() {
		return null;
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		if(jsonObject == null){
			return;
		}
		
		try {
			// Each string field is read only when its key is present and not JSON null, and is
			// otherwise set to "", so parsing never leaves a string field null. The assignments
			// run in this order, and a JSONException stops them, leaving the remaining fields
			// unchanged.
			productName = jsonObject.isNull(KEY_PRODUCT_NAME) ? "" : jsonObject.getString(KEY_PRODUCT_NAME);
			orderId = jsonObject.isNull(KEY_ORDER_ID) ? "" : jsonObject.getString(KEY_ORDER_ID);		
			// Example: {"b":100} gives money 100, while {} or {"b":null} gives Integer.MIN_VALUE.
			money = jsonObject.isNull(KEY_MONEY) ? Integer.MIN_VALUE : jsonObject.optInt(KEY_MONEY);
			channelCode = jsonObject.isNull(KEY_CHANNEL_CODE) ? "" : jsonObject.getString(KEY_CHANNEL_CODE);
			extraData = jsonObject.isNull(KEY_EXTRA_DATA) ? "" : jsonObject.getString(KEY_EXTRA_DATA);
			merchantNote = jsonObject.isNull(KEY_MERCHANT_NOTE) ? "" : jsonObject.getString(KEY_MERCHANT_NOTE);
			description = jsonObject.isNull(KEY_DESCRIPTION) ? "" : jsonObject.getString(KEY_DESCRIPTION);
			koudianUrl = jsonObject.isNull(KEY_KOUDIAN_URL) ? "" : jsonObject.getString(KEY_KOUDIAN_URL);
			billingUrl = jsonObject.isNull(KEY_BILLING_URL) ? "" : jsonObject.getString(KEY_BILLING_URL);
			// Unlike money, this field has no isNull check, so a missing, null or non-numeric
			// value gives 0.
			tradeType = jsonObject.optInt(KEY_TRADE_TYPE);
			ingameInfo = jsonObject.isNull(KEY_INGAME_INFO) ? "" : jsonObject.getString(KEY_INGAME_INFO);
			ingameUrl = jsonObject.isNull(KEY_INGAME_URL) ? "" : jsonObject.getString(KEY_INGAME_URL);
			title = jsonObject.isNull(KEY_TITLE) ? "" : jsonObject.getString(KEY_TITLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
