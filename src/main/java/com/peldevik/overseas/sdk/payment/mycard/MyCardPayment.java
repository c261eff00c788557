/*
 * Starts a MyCard charge and routes its outcome back to PayActivity. requestPay fills a PayRequest
 * from payParams and asks LoginApiClient for a charge order on a background ActivityTask while a
 * waiting dialog is shown. The reply stores the trade number, channel config and payment page URL,
 * then opens that page in WebViewActivity or reports failure. Pages and the in-game view later
 * send a message to callbackHandler, which maps the result code and starts an OrderPollingThread.
 * orderId, orderInfo and payConfig are shared between these steps, so openPayChannel and
 * callbackHandler rely on a completed requestPay.
 */
package com.peldevik.overseas.sdk.payment.mycard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.JsonParser;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.StringUtil;
import com.peldevik.overseas.sdk.common.views.LoadingDialog;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.payment.PayActivity;
import com.peldevik.overseas.sdk.payment.WebViewActivity;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeRequest;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResponse;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResultInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayOrderInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayParams;
import com.peldevik.overseas.sdk.payment.common.entity.PayRequest;
import com.peldevik.overseas.sdk.payment.common.entity.PaymentIds;
import com.peldevik.overseas.sdk.payment.common.task.OrderPollingThread;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class MyCardPayment {

	/**
	 * Trade number from the charge reply, stamped on every ChargeResultInfo the handler builds.
	 */
	private String orderId;
	/**
	 * Payment id of the latest requestPay, copied into each ChargeResultInfo.
	 */
	private int payType;
	private String displayText;
	/**
	 * Taken from the note field of the charge reply and used as the URL of the first payment page.
	 */
	private String payUrl = "";
	public static final int TYPE_WEB = 1;
	public static final int TYPE_WAP = 2;
	PayActivity activity;
	PayParams payParams;
	private PayOrderInfo payConfig;
	/**
	 * Waiting dialog shown by requestPay and cancelled when the reply arrives; a user cancel flags
	 * payTask instead.
	 */
	private Dialog loadingDialog;
	/**
	 * Rebuilt on every requestPay and then handed to IngameView and OrderPollingThread, so both
	 * see the latest order.
	 */
	private PayRequest orderInfo;

	public MyCardPayment(PayActivity activity, PayParams payParams) {
		this.activity = activity;
		this.payParams = payParams;
	}


	/**
	 * payConfig is read from the pay URL field of the charge order reply (requestPay), and every
	 * channel case reads it, so that reply must have carried it before this call. Unknown channel
	 * IDs do nothing.
	 */
	public void openPayChannel(int channelID) {

		// 57: koudian, 56: telecom billing, 55: in-game payment
		switch (channelID) {
			case PaymentIds.MYCARD_57:
				WebViewActivity.start(activity, callbackHandler, TYPE_WEB, payConfig.getKoudianUrl(), activity.getText(ResUtil.getStringId(activity, "cmge_pay_koudian")).toString());
				break;
			case PaymentIds.MYCARD_56:
				WebViewActivity.start(activity, callbackHandler, TYPE_WEB, payConfig.getBillingUrl(), activity.getText(ResUtil.getStringId(activity, "cmge_pay_billing")).toString());
				break;
			case PaymentIds.MYCARD_55:
				// A trade type of 1 swaps the in-game view into PayActivity, 2 opens the in-game
				// URL in a web page, and any other value does nothing.
				int tradeType = payConfig.getTradeType();

				Logger.logMessage("Now Do Ingame Payment,with TradeType=" + tradeType);
				if (tradeType == 1) {
					IngameView inView = new IngameView(activity, activity, callbackHandler, 1, orderInfo, orderId, payConfig.getIngameInfo(), payConfig.getTitle());
					this.activity.switchView(inView);
				} else if (tradeType == 2) {
					WebViewActivity.start(activity, callbackHandler, TYPE_WEB, payConfig.getIngameUrl(), payConfig.getTitle());
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Reads "resultCode" and "resultDes" from the message bundle and compares the code ignoring
	 * case. SUCCESS and SUCCESS_TIMEOUT give code "0" and status 0 with the localized success
	 * text. FAILED gives "-1" and status -1 with the sent description. OPERAT_CANCEL and every
	 * other code only set "-1" and log, without calling handlePayResult.
	 */
	private Handler callbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			ChargeResultInfo payResult = new ChargeResultInfo();
			payResult.setOrderId(orderId);
			payResult.setPayType(payType);
			//处理返回结果业务逻辑

			String resultCode = msg.getData().getString("resultCode");
			String resultDescription = msg.getData().getString("resultDes");
			PayCallbackInfo info = null;

			// Null values become empty so the equalsIgnoreCase checks cannot throw; an empty code
			// ends in the final else branch.
			if (resultCode == null) {
				resultCode = "";
			}
			if (resultDescription == null) {
				resultDescription = "";
			}
			Logger.logMessage(">>>>>>:  " + resultCode + "  ----   " + resultDescription);
			payResult.setResultDesc(resultDescription);
			if (resultCode.equalsIgnoreCase("SUCCESS")) {
				payResult.setResultCode("0");

				info = new PayCallbackInfo();
				info.statusCode = 0;
				info.desc = activity.getResources().getString(ResUtil.getStringId(activity, "cmge_pay_success_des"));
				activity.handlePayResult(info);

			} else if (resultCode.equalsIgnoreCase("SUCCESS_TIMEOUT")) {
				payResult.setResultCode("0");
				info = new PayCallbackInfo();
				info.statusCode = 0;
				info.desc = activity.getResources().getString(ResUtil.getStringId(activity, "cmge_pay_success_des"));
				activity.handlePayResult(info);

			} else if (resultCode.equalsIgnoreCase("FAILED")) {
				payResult.setResultCode("-1");
				info = new PayCallbackInfo();
				info.statusCode = -1;
				// A failure without a description falls back to the localized purchase-failure
				// text.
				if (resultDescription.equals("")) {
					resultDescription = activity.getResources().getString(ResUtil.getStringId(activity, "cmge_pay_purchase_failure"));
				}
				info.desc = resultDescription;
				activity.handlePayResult(info);
			} else if (resultCode.equalsIgnoreCase("OPERAT_CANCEL")) {
				payResult.setResultCode("-1");
				Logger.logWithTag("payment", "操作取消");
			} else {
				payResult.setResultCode("-1");
				Logger.logWithTag("payment", "其他操作");
			}
			// Runs after every branch, including cancel and unknown codes, so the poller always
			// gets the order and the code set above.
			OrderPollingThread pThread = new OrderPollingThread(activity, orderInfo, payResult);
			pThread.start();

		}
	};

	/**
	 * Kept as a field so the dialog's cancel listener can reach the task created by the latest
	 * requestPay.
	 */
	ActivityTask<String> payTask = null;

	/**
	 * Records the payment id, builds the task, shows the waiting dialog, then executes.
	 * doInBackground calls buildPayRequest and passes its reply string to onResult, which calls
	 * handlePayResponse.
	 */
	public void requestPay(final int paymentId, final String productDescription, final String gameUserId) {
		this.payType = paymentId;
		payTask = new ActivityTask<String>() {
			@Override
			public Activity getActivity() {
				return activity;
			}

			@Override
			protected void onResult(String result) {
				handlePayResponse(result);
			}

			@Override
			protected void onCancelled() {
			}

			@Override
			protected String doInBackground() {
				return buildPayRequest();
			}

			protected String buildPayRequest() {

				// Both branches leave a new PayRequest, so no field from an earlier order carries
				// over.
				if (orderInfo != null) {
					orderInfo = null;
					orderInfo = new PayRequest();
				} else {
					orderInfo = new PayRequest();
				}
				orderInfo.setRole(payParams.getRole());
				orderInfo.setRoleId(payParams.getRoleId());
				orderInfo.setServer(payParams.getServer());
				orderInfo.setServerId(payParams.getServerId());
				orderInfo.setGoodsName(payParams.getGoodsName());
				orderInfo.setGoodsDes(payParams.getGoodsDes());
				orderInfo.setPayType(paymentId);
				orderInfo.setCallBackInfo(payParams.getCallBackInfo());
				ChargeRequest cRequest = new ChargeRequest();
				cRequest.setFeePointId(payParams.getFeePointId());
				// A null or empty game user id is sent as "".
				cRequest.setGameUserId(gameUserId == null || gameUserId.equals("") ? "" : gameUserId);
				LoginApiClient client = LoginApiClient.getInstance(activity);
				return client.requestChargeOrder(orderInfo,cRequest);
			}


			// Success needs all of the following: a non-empty reply, a parsed BaseResult with code
			// 0, a parsed ChargeResponse, and a non-empty note and trade number. Only then does it
			// open the page titled with productDescription and return. Every other path reports
			// status -1. Example: code 0 with an empty note reports the default failure text. A
			// non-zero code with a non-empty message reports that message.
			protected void handlePayResponse(String orderResponse) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.cancel();
				}
				PayCallbackInfo info = null;
				String message = activity.getResources().getString(ResUtil.getStringId(activity, "cmge_pay_purchase_failure"));
				if (orderResponse != null && !orderResponse.equals("")) {
					Logger.logMessage(orderResponse);
					BaseResult response = JsonParser.parseObject(BaseResult.class, orderResponse);
					if (null != response) {
						if (response.code == 0) {
							ChargeResponse chargeResponse = JsonParser.parseNamedObject(ChargeResponse.class, orderResponse);
							Logger.logMessage(response.message);
							if (chargeResponse != null) {
								orderId = chargeResponse.getTradeNo();
								// The pay URL field holds JSON for the channel config that
								// openPayChannel reads later.
								payConfig = JsonParser.parseObject(PayOrderInfo.class, chargeResponse.getPayUrl());
								payUrl = chargeResponse.getNote();
								if (!StringUtil.isEmpty(payUrl) && !StringUtil.isEmpty(orderId)) {
									WebViewActivity.start(activity, callbackHandler, TYPE_WEB, payUrl, productDescription);
									return;
								}
							}
						} else {
							if (response.message == null || "".equals(response.message)) {
							} else {
								message = response.message;
							}

						}
					}
				}
				info = new PayCallbackInfo();
				info.statusCode = -1;
				info.desc = message;
				activity.handlePayResult(info);
			}
		};

		// Cancelling the dialog marks the task cancelled through setCancelled and does not send
		// any pay result.
		loadingDialog = LoadingDialog.showWaitingDialog(activity, new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (payTask != null) {
					payTask.setCancelled(true);
				}
			}
		});
		payTask.execute();
	}

	@Override
	public String toString() {
		return displayText;
	}
}
