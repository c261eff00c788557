/*
 * Background thread that reports one charge result to the server through LoginApiClient. It
 * repeats the report until the reply parses as a BaseResult with code 0 or until five attempts
 * have been made. PaymentController creates and starts one after a purchase reports its outcome.
 */
package com.peldevik.overseas.sdk.payment.common.task;

import android.content.Context;

import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.util.JsonParser;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResultInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayRequest;

public class OrderPollingThread extends Thread {

	private PayRequest payRequest;
	private Context context;
	private ChargeResultInfo reportEntry;
	
	public OrderPollingThread(Context c, PayRequest pRequest, ChargeResultInfo r){
		payRequest = pRequest;
		reportEntry = r;
		context = c; 
	}
	
	@Override
	public void run() {
		int attempts = 0;
		boolean result = false;
		
		// report the charge result, retrying every minute up to 5 times
		while(!result){
			String responsTxt = LoginApiClient.getInstance(context).requestChargeResult(payRequest,reportEntry);
			BaseResult baseResult = JsonParser.parseObject(BaseResult.class, responsTxt);
			// A null reply, an unparsable reply or any non-zero code counts as a failure.
			if(null != baseResult && baseResult.code == 0){
				result = true;
				break;
			}else{
				try {
					// The wait comes before the attempt count is checked, so the fifth failure
					// still sleeps a minute before the thread ends. In the worst case that is five
					// requests over about five minutes. An interrupt is caught and only ends that
					// one wait early.
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}  
			}
			
			attempts++;
			// attempts counts only failed requests, because a success leaves the loop first.
			if(attempts==5){
				result = true;
				break;
			}
		}
		
	}	
}
