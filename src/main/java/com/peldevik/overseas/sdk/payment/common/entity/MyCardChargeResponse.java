/*
 * Parses the in-game charge reply in two passes over the same JSON object. BaseResult first reads
 * the common fields, then myCardResult reads its own nested section.
 */
package com.peldevik.overseas.sdk.payment.common.entity;

import org.json.JSONObject;

import com.peldevik.overseas.sdk.common.info.BaseResult;

public class MyCardChargeResponse extends BaseResult {	
	
	public MyCardChargeResult myCardResult;

	public MyCardChargeResponse(){
		myCardResult = new MyCardChargeResult();
	}

	@Override
	public void parseJson(JSONObject jsonObject) {
		// Checked here so that neither parser runs on a null object.
		if(jsonObject == null){
			return;
		}
		super.parseJson(jsonObject);
		myCardResult.parseJson(jsonObject);
		
	}

}
