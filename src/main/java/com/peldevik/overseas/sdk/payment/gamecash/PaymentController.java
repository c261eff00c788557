/*
 * Runs a purchase. startPayment launches a task that asks the server for an order, and on a code-0
 * reply the returned trade number and billing description become the order id and product id for
 * TWMGameCash.pay. gameCashCallback receives the outcome, turns it into a PayCallbackInfo for
 * PayActivity, and starts an OrderPollingThread to report it to the server. orderId and payRequest
 * are shared state: the order step writes them and notifyResult reads them, so each result is
 * reported against the most recent order. initGameCash must install the TWMGameCash instance
 * before an order reply arrives, because handleOrderResponse calls getGameCash.
 */
package com.peldevik.overseas.sdk.payment.gamecash;

import android.app.Activity;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.JsonParser;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.StringUtil;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.payment.PayActivity;
import com.peldevik.overseas.sdk.payment.common.task.OrderPollingThread;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeRequest;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResponse;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResultInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayParams;
import com.peldevik.overseas.sdk.payment.common.entity.PayRequest;
import com.peldevik.overseas.sdk.payment.common.entity.PaymentIds;
import com.peldevik.overseas.sdk.utils.ResUtil;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

public class PaymentController {

	/**
	 * Set from the order reply's trade number, and sent by notifyResult in the result report.
	 */
	private String orderId;
	private PayActivity payActivity;
	/**
	 * Rebuilt on each order request and passed to OrderPollingThread when the result is reported.
	 */
	private PayRequest payRequest;
	private PayParams payParams;
	private ActivityTask<String> loadTask = null;
	/**
	 * Set from the order reply's billing description and passed to TWMGameCash as the product id.
	 */
	private String productId ="";


	public PaymentController(PayActivity activity,PayParams params) {
		payActivity = activity;
		payParams = params;	
	}


	protected class PaymentAsyncTask extends ActivityTask<String> {
		@Override
		public Activity getActivity() {
			return payActivity;
		}

		@Override
		protected void onResult(String data) {
			handleOrderResponse(data);	
		}

		/**
		 * The TWMGameCash purchase starts only when the reply has code 0 and parses as a
		 * ChargeResponse. A non-zero code shows the server's message to the activity as a failure.
		 * An empty or unparsable reply returns with no purchase and no callback.
		 */
		protected void handleOrderResponse(String result) {
			// Failure text loaded from resources up front. Only the non-zero branch replaces it
			// with the server message and uses it.
			String payDesc = payActivity.getResources().getString(ResUtil.getStringId(payActivity, "cmge_pay_purchase_failure"));
			if(StringUtil.isEmpty(result)){
				return;
			}
			//check base result
			BaseResult baseResult = JsonParser.parseObject(BaseResult.class, result);
			if(baseResult == null){
				return;
			}
			
			if(baseResult.code == 0){
				// The same reply is parsed twice: first for the common code, then through
				// parseNamedObject for the ChargeResponse part.
				ChargeResponse chargeResponse = JsonParser.parseNamedObject(ChargeResponse.class, result);
				Logger.logDebug("获取订单号成功:" + result);
				if(chargeResponse != null){
					Logger.logDebug(chargeResponse);
					
					// trim removes surrounding whitespace. When the key is missing or JSON null,
					// getTradeNo and getBillingDesc give "" rather than null.
					orderId = chargeResponse.getTradeNo().trim();
					productId = chargeResponse.getBillingDesc().trim();
					// The loading indicator shown in requestOrderId is dismissed by
					// gameCashCallback once the purchase ends.
					TWMGameCash.getGameCash().pay(payActivity, productId, orderId, gameCashCallback);
				}
			}else{
				payDesc = baseResult.message;
				PayCallbackInfo callbackEntry = new PayCallbackInfo();
				callbackEntry.statusCode = -1;
				callbackEntry.desc = payDesc;
				payActivity.handlePayResult(callbackEntry);
			}		
		}

		@Override
		protected String doInBackground() {			
			return requestOrderId();
		}

		@Override
		protected void onCancelled() {
			payActivity.dismissLoading();
		}		
		
		/**
		 * Builds a fresh PayRequest from payParams with payment id PaymentIds.DAGEDA, then sends
		 * it with a ChargeRequest that carries only the fee point id as its pay channel. Returns
		 * the raw reply from requestChargeOrder, or null when there are no params.
		 */
		protected String requestOrderId() {
			if(payRequest != null){
				payRequest = null;
			}
			if(payParams == null){
				return null;
			}

			payActivity.showLoading();

			payRequest =new PayRequest();
            payRequest.setCallBackInfo(payParams.getCallBackInfo());
            payRequest.setPaymentId(PaymentIds.DAGEDA);
            payRequest.setRole(payParams.getRole());
            payRequest.setRoleId(payParams.getRoleId());
            payRequest.setServer(payParams.getServer());
            payRequest.setServerId(payParams.getServerId());

			ChargeRequest chargeRequest = new ChargeRequest();
			// Only payChannel is set, so ChargeRequest.buildJson leaves out the order and product
			// keys and sends extraInfo as "".
			chargeRequest.setPayChannel(payParams.getFeePointId());
			Logger.logMessage("--Start to doing 获取GOOGLE订单号--");
			
			return LoginApiClient.getInstance(payActivity).requestChargeOrder(payRequest, chargeRequest);
		}
	}

	/**
	 * Each call creates and runs a new task and replaces loadTask. synchronized keeps two calls
	 * from interleaving on that field.
	 */
	public synchronized void startPayment() {
		loadTask = new PaymentAsyncTask();
		loadTask.execute();
	}


	/**
	 * Installs the shared TWMGameCash instance with staging turned off. Call it before
	 * startPayment so that getGameCash returns this instance when the order reply arrives.
	 */
	public void initGameCash(Activity activity){
		TWMGameCash.setGameCash(new TWMGameCash(activity));
		TWMGameCash.getGameCash().setStaging(false);
	}

	/**
	 * Reports a purchase outcome. A null result is the error path: it sets status "-1", uses the
	 * message or the failure string as text, starts the report thread and tells the activity.
	 * Otherwise, PAY_SUCCESS and UNKNOWN both count as success, with status "0" and the fee point
	 * id. NOTIFY_TRANS_NO returns with no report and no callback, and any other result is a
	 * failure.
	 */
	private void notifyResult(Result result, String transaction_no,	String errorCode, String message){
		if(payActivity==null){
			return;
		}
		ChargeResultInfo chargeResultReportEntry = new ChargeResultInfo();
		chargeResultReportEntry.setOrderId(orderId);
		chargeResultReportEntry.setPaymentId(PaymentIds.DAGEDA);
		chargeResultReportEntry.setTransNo(transaction_no);
		
		PayCallbackInfo callbackEntry = null;
		if(result == null){
			
			chargeResultReportEntry.setResultDesc(message);
			chargeResultReportEntry.setStatus("-1");
			callbackEntry = new PayCallbackInfo();
			callbackEntry.statusCode = -1;
			// In the error path, an empty message falls back to the localized failure string.
			if(!message.equals("")){
				callbackEntry.desc = message;			
			}else{
				callbackEntry.desc = payActivity.getResources().getString(ResUtil.getStringId(payActivity, "cmge_pay_purchase_failure"));
			}
			OrderPollingThread payPollingThread = new OrderPollingThread(payActivity,payRequest, chargeResultReportEntry);
			payPollingThread.start();
			payActivity.handlePayResult(callbackEntry);
			return;
		}
		
		// transaction_no is already stored in the report above, so this fallback only affects the
		// log line below.
		if (transaction_no == null)
			transaction_no = "";
		if (message == null)
		{
			message = "";
		}
		
		Logger.logMessage(">>>>>>:  " + transaction_no + "  ----   " + message);
		
		// The report carries the enum name as its description, for example "PAY_SUCCESS".
		chargeResultReportEntry.setResultDesc(result.name());
		if (result == Result.PAY_SUCCESS || result == Result.UNKNOWN) {
			chargeResultReportEntry.setStatus("0");
			
			callbackEntry = new PayCallbackInfo();
			callbackEntry.statusCode = 0;
			callbackEntry.feePointId = payParams.getFeePointId();
			callbackEntry.desc = payActivity.getResources().getString(ResUtil.getStringId(payActivity, "cmge_pay_success_des"));			

		} else if(result == Result.NOTIFY_TRANS_NO){
			return;
		}else{
			chargeResultReportEntry.setStatus("-1");
			callbackEntry = new PayCallbackInfo();
			callbackEntry.statusCode = -1;
			if(!message.equals("")){
				callbackEntry.desc = message;
			}else{
				callbackEntry.desc = payActivity.getResources().getString(ResUtil.getStringId(payActivity, "cmge_pay_purchase_failure"));				
			}			
		}
		// The activity is told first and the report thread starts afterwards, so the thread's
		// retries do not delay the callback.
		payActivity.handlePayResult(callbackEntry);
		OrderPollingThread payPollingThread = new OrderPollingThread(payActivity, payRequest, chargeResultReportEntry);
		payPollingThread.start();
	}
	
	/**
	 * Both callbacks dismiss the loading indicator before handing off to notifyResult. onError
	 * passes a null result, which selects the error path there.
	 */
	TWMGameCash.GameCashCallback gameCashCallback = new TWMGameCash.GameCashCallback() {

		@Override
		public void onError(String errorCode, String message) {
			payActivity.dismissLoading();
			notifyResult(null, "", errorCode, message);
		}

		@Override
		public void onComplete(BillItem bill, Result result) {
			payActivity.dismissLoading();
			notifyResult(result, bill.getTrans_no(), null, null);
		}
	};
	
}
