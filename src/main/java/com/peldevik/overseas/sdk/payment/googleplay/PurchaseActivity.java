/*
 * Runs one Google Play in-app purchase. start or startFromPayActivity stores the order parameters
 * and the caller in static fields, then opens the activity. onCreate shows a cancellable waiting
 * dialog and asks the server for a trade number. The reply's pay URL JSON carries the developer
 * payload and the product id, which BillingHelper uses to launch the billing flow. BillingListener
 * receives the outcome, starts an OrderPollingThread with the stored order request, and answers
 * either the standalone listener or PayActivity before finishing. The static payInfo must be set
 * before the activity is created.
 */
package com.peldevik.overseas.sdk.payment.googleplay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.billingclient.api.Purchase;
import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.JsonParser;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.StringUtil;
import com.peldevik.overseas.sdk.common.views.LoadingDialog;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.payment.CmgePayListener;
import com.peldevik.overseas.sdk.payment.PayActivity;
import com.peldevik.overseas.sdk.payment.common.task.OrderPollingThread;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeRequest;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResponse;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResultInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayParams;
import com.peldevik.overseas.sdk.payment.common.entity.PayRequest;
import com.peldevik.overseas.sdk.payment.common.entity.PayUrlResult;
import com.peldevik.overseas.sdk.payment.common.entity.PaymentIds;
import com.peldevik.overseas.sdk.payment.common.views.PaySuccessDialog;
import com.peldevik.overseas.sdk.payment.googleplay.billing.BillingHelper;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.util.List;

public class PurchaseActivity extends Activity {

	/**
	 * Intent extra key. It is true when the activity is opened through start, so results go to the
	 * static payListener instead of payActivity.
	 */
	public static String firstPayFlagKey =  "GOOGLE_PAY_FIRSR";

	/**
	 * Set only by startFromPayActivity and read when a purchase succeeds outside standalone mode;
	 * nothing here ever clears it.
	 */
	public static PayActivity payActivity;
	public static final int requestCode = 10001;

	/**
	 * Shared between the static starters and the activity instance, so a second start replaces
	 * these values even if an earlier activity is still open.
	 */
	private static PayParams payInfo;
	/**
	 * Set to null after each callback, so the caller hears at most one result per start.
	 */
	private static CmgePayListener payListener;
	
	private Activity activity;

	private BillingHelper billingHelper;
	private Dialog progressDialog;
	
	private final static String productType = "inApp";
	private boolean paying = false;
	boolean isStandalone = false;
	PaySuccessDialog complainDialog;
	private PayRequest orderRequest;
	
	/**
	 * Entry point for callers outside the SDK's own pay screen. FLAG_ACTIVITY_NEW_TASK is needed
	 * because mContext may not be an Activity.
	 */
	public static void start(Context mContext, PayParams params, CmgePayListener mPayListener) {
		final Intent in = new Intent();
		PurchaseActivity.payInfo = params;
		PurchaseActivity.payListener = mPayListener;
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.putExtra(PurchaseActivity.firstPayFlagKey, true);
		in.setClass(mContext, PurchaseActivity.class);
		mContext.startActivity(in);
	}
	
	/**
	 * Opens the purchase from PayActivity. payListener is left as it was, because results go to
	 * activity.onPayResult when isStandalone is false.
	 */
	public static void startFromPayActivity(PayActivity activity, PayParams params) {
		final Intent in = new Intent();
		PurchaseActivity.payInfo = params;
		PurchaseActivity.payActivity = activity;
		in.putExtra(PurchaseActivity.firstPayFlagKey, false);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		in.setClass(activity,PurchaseActivity.class);
		activity.startActivity(in);
	}
	
	/**
	 * These are filled from the server reply in onResult. productId is later compared with the SKU
	 * of each returned purchase.
	 */
	private String orderId = "";
	private String developerPayload = "";
	private String productId = "";
	/**
	 * Set when the user cancels the waiting dialog, so a server reply that arrives later is
	 * ignored.
	 */
	private boolean cancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("sdk", "==onCreate=====");
		activity = this;
		// Defaults to false, so an intent without the extra is treated as coming from PayActivity.
		isStandalone = getIntent().getBooleanExtra(firstPayFlagKey, false);
		
		final int layoutID = ResUtil.getLayoutId(activity, "cmge_pay_activity_googleplay");
		
		setContentView(layoutID);

		// Created before the order request, so its callbacks are ready by the time launchPurchase
		// is called.
		billingHelper = new BillingHelper(activity, new BillingListener());
		
		progressDialog = LoadingDialog.showWaitingDialog(this, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Cancelling marks the order task as cancelled. In standalone mode it also reports
				// a failure with status -1 before the activity closes.
				dialogInterface.cancel();
				cancelled = true;
				if (asyncTask != null) {
					asyncTask.setCancelled(true);
				}
				
				if (isStandalone && payListener != null) {
					PayCallbackInfo cb = new PayCallbackInfo();
					cb.statusCode = -1;
					cb.feePointId = payInfo.getFeePointId();
					cb.desc = getResources().getString(ResUtil.getStringId(activity, "cmge_pay_fail"));
					payListener.onPayFinish(cb);
					payListener = null;
				}
				
				finish();
			}
		});
		
		asyncTask = new ActivityTask<String>() {
			@Override
			public Activity getActivity()
			{
				return PurchaseActivity.this;
			}

			@Override
			protected void onCancelled()
			{
			}

			@Override
			protected String doInBackground()
			{
				return buildOrderRequest();
			}

			@Override
			protected void onResult(String result)
			{
				// The dialog is dismissed before the cancelled check, so nothing stays on screen
				// in either case.
				LoadingDialog.dismissDialog(progressDialog);
				if (cancelled) {
					return;
				}
				
				// This generic message is used unless the server returns a nonzero code with its
				// own message. Empty or unparsable replies also fall through to it.
				String errorMsg = activity.getResources().getString(ResUtil.getStringId(activity, "cmge_pay_purchase_failure"));
				if (!StringUtil.isEmpty(result)) {
					final BaseResult baseResult = JsonParser.parseObject(BaseResult.class, result);
					if (baseResult != null) {
						// Code 0 means the order was created. If the payUrl JSON parses,
						// resultData becomes the payload and resultMsg the product id, and billing
						// launches and returns before showError is reached.
						if (baseResult.code == 0) {
							ChargeResponse response = JsonParser.parseNamedObject(ChargeResponse.class, result);
							Logger.logDebug("获取订单号成功:"+result);
							if (response != null) {
								Logger.logDebug(response);
								orderId = response.getTradeNo();
								// 根据payUrl获取商品ID
								PayUrlResult r = JsonParser.parseObject(PayUrlResult.class, response.getPayUrl());
								if (r != null) {
									developerPayload = r.getResultData();
									productId = r.getResultMsg();
									// The payload is handed to BillingHelper through a static
									// field, set before launchPurchase runs.
									BillingHelper.developerPayload = developerPayload;
									billingHelper.launchPurchase(productId, "inapp");
									return ;
								}
							}
						} else {
							errorMsg = baseResult.message;
						}
					}
				}
				
				showError(errorMsg);
			}

			protected String buildOrderRequest() {
				// Drops any previous request, so a null payInfo leaves orderRequest null.
				if(orderRequest!=null) {
					orderRequest = null;
				}
				// Returning null makes onResult show the generic failure message.
				if(payInfo==null){
					return null;
				}
				orderRequest = new PayRequest();
				orderRequest.setCallBackInfo(payInfo.getCallBackInfo());
				orderRequest.setChannelId(PaymentIds.GOOGLE_PLAY);
				orderRequest.setRole(payInfo.getRole());
				orderRequest.setRoleId(payInfo.getRoleId());
				orderRequest.setServer(payInfo.getServer());
				orderRequest.setServerId(payInfo.getServerId());
				ChargeRequest r = new ChargeRequest();
				r.setFeePointId(payInfo.getFeePointId());
				
				Logger.logMessage("--Start to doing 获取GOOGLE订单号--");
				// The raw reply string is passed unchanged to onResult, which does the parsing.
				return LoginApiClient.getInstance(activity).requestChargeOrder(orderRequest, r);
			}
		};
		
		asyncTask.execute();
	}
	
	ActivityTask<String> asyncTask = null;

	boolean verifyPurchase(Purchase purchase) {
		return true;
	}

	/**
	 * In standalone mode the message is never shown: the listener gets a -1 failure and the
	 * activity closes. Otherwise a dialog shows the message, and the activity finishes only when
	 * the user taps it.
	 */
	void showMessage(String message) 
	{
		if (isStandalone && payListener != null) {
			PayCallbackInfo cb = new PayCallbackInfo();
			cb.statusCode = -1;
			cb.feePointId = payInfo.getFeePointId();
			cb.desc = getResources().getString(ResUtil.getStringId(activity, "cmge_pay_fail"));
			payListener.onPayFinish(cb);
			payListener = null;
			finish();
			return;
		}
		
		complainDialog = new PaySuccessDialog(this, message, new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				complainDialog.cancel();
				finish();
	}
		});
		Log.e("sdk", "=show=====");
		// No dialog is shown once finishing has begun.
		if(!isFinishing()){
			complainDialog.show();
		}
	}

	/**
	 * Fills a %s placeholder in message with the stored user info wrapped in a font tag. A blank
	 * or missing value fills it with an empty string instead.
	 */
	void showError(String message)
	{
		LoadingDialog.dismissDialog(progressDialog);

		Logger.logDebug("**** complain: " + message);
		String userInfo = SdkPrefs.getMValue(getBaseContext());
		if (userInfo != null) {
			message = String.format(
					message,
					(userInfo.trim().length() == 0 ? "" : ": <font color=\"#ce8373\">"
							+ userInfo + "</font>")
		);
			}else {
				message = String.format(message, "");
			}
				Log.d("inApp", "complain..." + message);
				showMessage(message);
				}

	@Override
	public void finish() {
		Log.e("sdk", "==finish=====");
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		Log.e("sdk", "=onDestroy=====");
		super.onDestroy();
		
		if (progressDialog != null) {
			LoadingDialog.dismissDialog(progressDialog);
			progressDialog = null;
		}
		
		if (complainDialog != null) {
			complainDialog.cancel();
			complainDialog = null;
		}
		
		if (billingHelper != null) {
			billingHelper = null;
		}
		
		if (asyncTask != null) {
			asyncTask.setCancelled(true);
			asyncTask = null;
		}
	}
	
	/**
	 * Receives BillingHelper's results on behalf of this activity.
	 */
	private class BillingListener implements BillingHelper.BillingCallback {
		
		@Override
		public void onSetupFinished() {
		}

		@Override
		public void onPurchasesUpdated(List<Purchase> purchases) {
			// Every returned purchase is consumed, even one for another product, so it can be
			// bought again. Only a purchase whose SKU equals productId is reported.
			for (Purchase purchase : purchases) { 
				if (billingHelper != null) {
					billingHelper.consumePurchase(purchase.getPurchaseToken());
				}
				
				if (purchase.getSku().equals(productId)) {
					final ChargeResultInfo chargeResultInfo = new ChargeResultInfo();
					chargeResultInfo.setOrderId(orderId);
					chargeResultInfo.setChannelId(PaymentIds.GOOGLE_PLAY);
					// Status "0" and response code "0" mark success. The original purchase JSON
					// and the order request go to the polling thread.
					chargeResultInfo.setStatus("0");
					chargeResultInfo.setResponseCode("0");
					chargeResultInfo.setPurchaseData(purchase.getOriginalJson());
					new OrderPollingThread(activity, orderRequest, chargeResultInfo).start();
					LoadingDialog.dismissDialog(progressDialog);
					
					PayCallbackInfo callbackInfo = new PayCallbackInfo();
					callbackInfo.statusCode = 0;
					callbackInfo.feePointId = payInfo.getFeePointId();
					callbackInfo.desc = activity.getResources().getString(ResUtil.getStringId(activity, "cmge_pay_success_des"));
					// Success goes to the standalone listener if one remains, otherwise to
					// payActivity. If both are null, no one is told.
					if (isStandalone && payListener != null) {
						payListener.onPayFinish(callbackInfo);
						payListener = null;
					} else if (payActivity != null){
						payActivity.onPayResult(callbackInfo);
					}
					finish();
				}
			}
		}

		@Override
		public void onPurchaseFailed(int status) {
			// A failure is still recorded through OrderPollingThread, with status "-1" and the
			// billing status as the response code; for example, status 3 gives "3".
			final ChargeResultInfo chargeResultInfo = new ChargeResultInfo();
			chargeResultInfo.setOrderId(orderId);
			chargeResultInfo.setChannelId(PaymentIds.GOOGLE_PLAY);
			chargeResultInfo.setStatus("-1");
			chargeResultInfo.setResponseCode(""+status);
			
			new OrderPollingThread(PurchaseActivity.this, orderRequest, chargeResultInfo).start();
			
			if (isStandalone && payListener != null) {
				PayCallbackInfo cb = new PayCallbackInfo();
				cb.statusCode = -1;
				cb.feePointId = payInfo.getFeePointId();
				cb.desc = activity.getResources().getString(ResUtil.getStringId(activity, "cmge_pay_fail"));
				payListener.onPayFinish(cb);
				payListener = null;
				
				finish();
			} else {
				// Status 1 is the billing library's user-cancelled code, so the activity closes
				// silently. Any other status shows the failure dialog.
				if (status == 1) {
					finish();
				} else {
					String errorMsg = getResources().getString(ResUtil.getStringId(activity, "cmge_pay_purchase_failure"));
					showError(errorMsg);
				}
			}
		}

		@Override
		public void onConsumeFinished(String purchaseToken, int responseCode) {
		}
	}

}
