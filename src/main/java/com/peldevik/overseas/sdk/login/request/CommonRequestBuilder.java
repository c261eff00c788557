/*
 * Assembles the JSON bodies for payment calls from one shared instance. Each build method starts a
 * fresh JSONObject with the same three sections: device info and runtime info, each keyed by its
 * object's own short name, plus the SessionCache snapshot under "Session". It then appends its
 * optional entity sections, skipping any null argument. A JSONException is printed rather than
 * thrown, and the partly filled object is returned. LoginApiClient calls these builders and posts
 * the result.
 */
package com.peldevik.overseas.sdk.login.request;

import android.content.Context;

import com.peldevik.overseas.sdk.common.info.DeviceBaseInfo;
import com.peldevik.overseas.sdk.common.info.DeviceDisplayInfo;
import com.peldevik.overseas.sdk.common.info.RuntimeInfo;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeRequest;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResultInfo;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeStyle;
import com.peldevik.overseas.sdk.payment.common.entity.MyCardChargeRequest;
import com.peldevik.overseas.sdk.payment.common.entity.PayRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRequestBuilder {

	private DeviceBaseInfo deviceInfo;

	private RuntimeInfo systemInfo;

	private DeviceDisplayInfo appInfo;

	private Context context;

	/**
	 * Created by the first getInstance call; every later call returns it and ignores its own
	 * context argument.
	 */
	private static CommonRequestBuilder instance;

	public static synchronized CommonRequestBuilder getInstance(Context context) {
		if (instance == null) {
			instance = new CommonRequestBuilder(context);
		}
		return instance;
	}

	/**
	 * Runs once per instance, so the device and display info objects are built from the context of
	 * the first getInstance call.
	 */
	private CommonRequestBuilder(Context context) {
		this.context = context;
		deviceInfo = new DeviceBaseInfo(this.context);
		systemInfo = new RuntimeInfo();
		appInfo = new DeviceDisplayInfo(this.context);
	}

	/**
	 * Builds the pay-list body. A non-null chargeStyle adds a fourth section under its own short
	 * name; null gives only the three common sections.
	 */
	public JSONObject buildRequest(ChargeStyle chargeStyle) {
		JSONObject holeJSON = null;
		try {
			holeJSON = new JSONObject();

			holeJSON.put(deviceInfo.getShortName(), deviceInfo.buildJson());

			holeJSON.put(systemInfo.getShortName(), systemInfo.buildJson());

			// SessionCache is read on every build, not cached here, so the section matches the
			// session as it stands when the request is built.
			holeJSON.put("Session", SessionCache.toJson());

			if (chargeStyle != null) {
				holeJSON.put(chargeStyle.getShortName(), chargeStyle.buildJson());
			}

		} catch (JSONException e) {
			// Not rethrown: holeJSON was created before any put, so the caller gets a non-null
			// object holding the sections added before the failure.
			e.printStackTrace();
		}

		return holeJSON;
	}

	/**
	 * After the common sections come payRequest and then chargeOrder, each under its own short
	 * name. If both return the same short name, JSONObject.put lets the later chargeOrder section
	 * replace the payRequest one.
	 */
	public JSONObject buildRequestWithOrder(PayRequest payRequest, ChargeRequest chargeOrder) {
		JSONObject holeJSON = null;
		try {
			holeJSON = new JSONObject();

			holeJSON.put(deviceInfo.getShortName(), deviceInfo.buildJson());

			holeJSON.put(systemInfo.getShortName(), systemInfo.buildJson());

			holeJSON.put("Session", SessionCache.toJson());
			
			if (payRequest != null) {
				holeJSON.put(payRequest.getShortName(), payRequest.buildJson());
			}

			if (chargeOrder != null) {
				holeJSON.put(chargeOrder.getShortName(), chargeOrder.buildJson());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return holeJSON;
	}
	
	/**
	 * Same layout as buildRequestWithOrder, with the charge result section in place of the order.
	 */
	public JSONObject buildRequestWithResult(PayRequest payRequest, ChargeResultInfo chargeResult) {
		JSONObject holeJSON = null;
		try {
			holeJSON = new JSONObject();

			holeJSON.put(deviceInfo.getShortName(), deviceInfo.buildJson());

			holeJSON.put(systemInfo.getShortName(), systemInfo.buildJson());

			holeJSON.put("Session", SessionCache.toJson());
			
			if (payRequest != null) {
				holeJSON.put(payRequest.getShortName(), payRequest.buildJson());
			}

			if (chargeResult != null) {
				holeJSON.put(chargeResult.getShortName(), chargeResult.buildJson());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return holeJSON;
	}

	/**
	 * Same layout as buildRequestWithOrder except for the key the order section is put under.
	 */
	public JSONObject buildRequestWithMyCard(PayRequest payRequest, MyCardChargeRequest chargeOrder) {
		JSONObject holeJSON = null;
		try {
			holeJSON = new JSONObject();

			holeJSON.put(deviceInfo.getShortName(), deviceInfo.buildJson());

			holeJSON.put(systemInfo.getShortName(), systemInfo.buildJson());

			holeJSON.put("Session", SessionCache.toJson());
			
			if (payRequest != null) {
				holeJSON.put(payRequest.getShortName(), payRequest.buildJson());
			}

			if (chargeOrder != null) {
				// MyCard orders are stored under a fixed key rather than the entity's short name
				holeJSON.put("MyCardIngameCharge", chargeOrder.buildJson());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return holeJSON;
	}

}
