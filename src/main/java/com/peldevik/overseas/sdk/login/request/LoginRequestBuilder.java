/*
 * Builds the JSON bodies for the login SDK's server requests. Most builders put the DevBase and
 * DevRun device sections under the short names those objects report. Registration and full-device
 * requests add DevExt. Bind, password, verify-code, payment and session-only requests add a
 * Session section from SessionCache. Most builders then append one named entity section. One
 * shared instance holds the device objects built from the first context, and later getInstance
 * calls only refresh the first IMSI. A JSONException is printed, and the partly filled object is
 * returned rather than null.
 */
package com.peldevik.overseas.sdk.login.request;

import android.content.Context;

import com.peldevik.overseas.sdk.common.info.DeviceBaseInfo;
import com.peldevik.overseas.sdk.common.info.DeviceDisplayInfo;
import com.peldevik.overseas.sdk.common.info.RuntimeInfo;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.login.model.AdSplashPicEntity;
import com.peldevik.overseas.sdk.login.model.BindInfoEntity;
import com.peldevik.overseas.sdk.login.model.ThirdLoginBindEntity;
import com.peldevik.overseas.sdk.login.model.UpdatePwdEntity;
import com.peldevik.overseas.sdk.login.model.UserLoginEntity;
import com.peldevik.overseas.sdk.login.model.UserRegEntity;
import com.peldevik.overseas.sdk.login.model.VerifyCodeEntity;
import com.peldevik.overseas.sdk.payment.common.entity.PayRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestBuilder {
	private static LoginRequestBuilder instance;
	
	private DeviceBaseInfo devBase=null;
	private DeviceDisplayInfo devExt;
	private RuntimeInfo devRun;
	private Context context;
	
	private LoginRequestBuilder(Context context){
		this.context = context;
		this.devBase = new DeviceBaseInfo(context);
		this.devRun = new RuntimeInfo();
		this.devExt = new DeviceDisplayInfo(context);
	}
	
	/**
	 * The first context creates all three device objects. Later calls use their context only to
	 * refresh the first IMSI on devBase.
	 */
	public synchronized static LoginRequestBuilder getInstance(
			Context context){
		if(instance==null){
			instance = new LoginRequestBuilder(context);
		}else{
			instance.devBase.refreshFirstImsi(context);
		}
		return instance;
	}
	
	/**
	 * Uses the fixed keys DevBase, DevRun and DevExt, while the other builders key these sections
	 * by the objects' getShortName values.
	 */
	public JSONObject buildDeviceJson(){
		JSONObject json = null;
		try {
			json =new JSONObject();
			json.put("DevBase", devBase.buildJson());
			json.put("DevRun", devRun.buildJson());
			json.put("DevExt", devExt.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return json;
	}
	
	public JSONObject buildThirdLoginBindRequest(int loginTimesOfAccountType, 
			long momoId,int userType,String userId,String appId,String token,String deviceNumber) {
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", SessionCache.toJson());
			ThirdLoginBindEntity thirdLoginBind = new ThirdLoginBindEntity(loginTimesOfAccountType,momoId, userType, userId, appId,token,deviceNumber);
			json.put("ThirdLoginBind", thirdLoginBind.buildJson());
        
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * A null request leaves out the payment section but still sends the device and session data.
	 */
	public JSONObject buildPaymentRequest(PayRequest request){
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", SessionCache.toJson());
			if(request!=null){
				json.put(request.getShortName(), request.buildJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Carries no Session section. The status and type strings go into AdSplashPic, for example "1"
	 * and "-1" when the ad was shown but not clicked.
	 */
	public JSONObject buildAdSplashRequest(String advertismentStatus,
			String advertismentType) {
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("AdSplashPic",new AdSplashPicEntity(advertismentStatus, advertismentType).buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Carries no Session section. The user name, password and type go into the UserLogin section.
	 */
	public JSONObject buildUserLoginRequest(String userName, String pwd, int userType) {
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("UserLogin", new UserLoginEntity(userName, pwd, userType).buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * The only account request that also carries DevExt.
	 */
	public JSONObject buildUserRegRequest(String userName, String pwd, String phoneNum) {
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put(devExt.getShortName(), devExt.buildJson());
			json.put("UserReg", new UserRegEntity(userName, pwd, phoneNum).buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public JSONObject buildUserLoginByTokenRequest(String userId,
			String token,String appId, int loginType) {
		JSONObject json = null;						
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			
			UserLoginEntity userLogin = new UserLoginEntity(userId, token,appId, loginType);
			JSONObject userLoginJson = userLogin.buildJson();
			// Returns null when the entity yields no JSON. After a JSONException the partial
			// object is returned instead, so callers must handle both cases.
			if(userLoginJson==null){
				return null;
			}
			json.put("UserLogin", userLoginJson);			
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return json;
	}
	
	/**
	 * bindType is passed through unchanged to BindInfoEntity. Its meaning is set there.
	 */
	public JSONObject buildBindInfoRequest(String userId, String pwd,
			String phone, int bindType,String smsCode) {
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", SessionCache.toJson());
			json.put("BindInfo", new BindInfoEntity(userId, pwd, phone, bindType,smsCode).buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Shares the UpdatePwd key with buildChangePwdRequest, but this form also sends the SMS code
	 * and action.
	 */
	public JSONObject buildUpdatePwdRequest(String userName,
			String oldPwd, String newPwd, String smsCode,int action) {
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", SessionCache.toJson());
			json.put("UpdatePwd", new UpdatePwdEntity(userName, oldPwd, newPwd, smsCode,action).buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The smallest body, holding only DevBase and DevRun under their short names.
	 */
	public JSONObject buildBaseRequest() {
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject buildVerifyCodeRequest(String mobile, String userName,int source) {
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", SessionCache.toJson());
			json.put("VerifyCode", new VerifyCodeEntity(mobile, userName, source).buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Uses the three-argument UpdatePwdEntity, so no SMS code or action is sent.
	 */
	public JSONObject buildChangePwdRequest(String userName,
			String oldPwd, String newPwd) {
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", SessionCache.toJson());
			json.put("UpdatePwd", new UpdatePwdEntity(userName, oldPwd, newPwd).buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * buildBaseRequest with the DevExt section added.
	 */
	public JSONObject buildFullDeviceRequest(){
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put(devExt.getShortName(), devExt.buildJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * buildBaseRequest with the cached Session added and no entity section.
	 */
	public JSONObject buildSessionOnlyRequest(){
		JSONObject json = null;
		try {
			json = new JSONObject();	
			json.put(devBase.getShortName(), devBase.buildJson());
			json.put(devRun.getShortName(), devRun.buildJson());
			json.put("Session", SessionCache.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
