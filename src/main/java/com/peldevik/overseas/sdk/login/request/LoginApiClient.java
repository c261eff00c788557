/*
 * Sends the SDK's account and payment calls to the server, one method per endpoint. Each method
 * gets a request body from LoginRequestBuilder, or from CommonRequestBuilder for the pay-list,
 * order, result and MyCard calls. It posts body.toString() to a ServerUrls endpoint through
 * HttpSender.postEncrypted and logs the exchange. Account methods and requestMyCardCharge turn the
 * response into a typed result with JsonParser, and most return null when no response body comes
 * back. requestPayList, requestChargeOrder and requestChargeResult return the raw response string.
 */
package com.peldevik.overseas.sdk.login.request;

import android.content.Context;

import com.peldevik.overseas.sdk.common.config.ServerUrls;
import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.info.LoginResultInfo;
import com.peldevik.overseas.sdk.common.util.HttpSender;
import com.peldevik.overseas.sdk.common.util.JsonParser;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.login.model.BindInfoEntity;
import com.peldevik.overseas.sdk.login.model2.EmptyInitBundle;
import com.peldevik.overseas.sdk.login.model2.GenerateAccountBundle;
import com.peldevik.overseas.sdk.login.model2.InitBaseBundle;
import com.peldevik.overseas.sdk.login.model2.InitSimpleBundle;
import com.peldevik.overseas.sdk.login.model2.OneKeyGameBundle;
import com.peldevik.overseas.sdk.login.model2.ThirdLoginBindBundle;
import com.peldevik.overseas.sdk.login.model2.UserLoginBundle;
import com.peldevik.overseas.sdk.login.model2.UserRegBundle;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeRequest;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeResultInfo;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeStyle;
import com.peldevik.overseas.sdk.payment.common.entity.MyCardChargeRequest;
import com.peldevik.overseas.sdk.payment.common.entity.MyCardChargeResponse;
import com.peldevik.overseas.sdk.payment.common.entity.PayRequest;

import org.json.JSONObject;

public class LoginApiClient {
	/**
	 * getInstance rebuilds this whenever it, or appContext, is null.
	 */
	private static LoginApiClient instance = null;
	/**
	 * Every builder and sender in this class is fetched with this context. It is public and
	 * static, so code outside the class can set it to null, and the next getInstance call then
	 * builds a new client.
	 */
	public static Context appContext = null;

	private LoginApiClient(Context context) {
		// Keeps the application context, not the passed one, so an Activity handed in is not what
		// gets stored. A null context throws a NullPointerException here.
		appContext = context.getApplicationContext();
	}

	public static synchronized LoginApiClient getInstance(Context context) {
		// Also checks appContext: if it has been nulled, a new client replaces the old one and
		// resets appContext from this call's context. Otherwise the argument is ignored.
		if (instance == null || appContext == null) {
			instance = new LoginApiClient(context);
		}
		return instance;
	}

	/**
	 * 校验用户
	 */
	public BaseResult validateUser() {
		// Builds with the builder's session-only request method. The posted body is
		// body.toString(), so a null body from the builder would throw here.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildSessionOnlyRequest();
		String url = ServerUrls.ApiEndpoint.VALID_USER.getUrl();
		Logger.log("doValidUser() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		// Null from postEncrypted is handed back as null before logging or parsing, so callers
		// must check for null before reading the result.
		if (responseBody == null) {
			return null;
		}
		Logger.log("doValidUser() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(BaseResult.class, responseBody);
	}

	/**
	 * 上报角色信息
	 */
	public BaseResult recordUserRole(PayRequest payRequest) {
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildPaymentRequest(payRequest);
		Logger.log("doRecordUserRole() - Request_Jason", body.toString());
		// Built by LoginRequestBuilder, but the URL comes from getPayUrl. The other
		// LoginRequestBuilder calls in this class use getUrl.
		String url = ServerUrls.ApiEndpoint.RECORD_USERROLE.getPayUrl();
		Logger.log("doRecordUserRole() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doRecordUserRole() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(BaseResult.class, responseBody);
	}

	/**
	 * 获取闪屏广告图片
	 */
	public BaseResult fetchSplashAd(String adStatus, String adType) {
		// adStatus and adType pass unchanged to the builder; no check is made on them here.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildAdSplashRequest(adStatus, adType);
		Logger.log("doAdSplashPic() - Request_Jason", body.toString());
		String url = ServerUrls.ApiEndpoint.AD_SPLASH_PIC.getUrl();
		Logger.log("doAdSplashPic() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doAdSplashPic() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(BaseResult.class, responseBody);
	}

	/**
	 * 游戏登录
	 */
	public LoginResultInfo gameLogin() {
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildDeviceJson();
		Logger.log("doGameLogin() - Request_Jason", body.toString());
		String url = ServerUrls.ApiEndpoint.GAME_LOGIN.getUrl();
		Logger.log("doGameLogin() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doGameLogin() - Response_Jason_String", responseBody);

		// Parsed as LoginResultInfo rather than the BaseResult that the validate, role and splash
		// calls use.
		return JsonParser.parseObject(LoginResultInfo.class, responseBody);
	}

	/**
	 * 请求生成的账户
	 */
	public GenerateAccountBundle generateAccount() {
		// No arguments: the builder supplies the whole body, and the response is parsed as
		// GenerateAccountBundle.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildBaseRequest();
		Logger.log("doGeneratedAccount() - Request_Jason", body.toString());
		String url = ServerUrls.ApiEndpoint.GET_GENERATED_ACCOUNT.getUrl();
		Logger.log("doGeneratedAccount() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doGeneratedAccount() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(GenerateAccountBundle.class, responseBody);
	}

	/**
	 * 一键游戏
	 */
	public OneKeyGameBundle oneKeyLogin() {
		// The body comes from the builder's full device request, and the response is parsed as
		// OneKeyGameBundle.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildFullDeviceRequest();
		Logger.log("doOneKeyGame() - Request_Jason", body.toString());
		String url = ServerUrls.ApiEndpoint.ONE_KEY_GAME.getUrl();
		Logger.log("doOneKeyGame() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doOneKeyGame() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(OneKeyGameBundle.class, responseBody);
	}

	/**
	 * 静默登录、三方验证、绑定
	 */
	public ThirdLoginBindBundle silentLoginThirdBind(int from_type, long adId, int threeplat, String threeplat_account_id, String thirdplat_account_id_expand, String thirdplat_token, String thirdplat_data) {
		// All seven arguments reach the builder in the same order they arrive. from_type and
		// threeplat are ints and adId a long; the rest are strings, passed without checks.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildThirdLoginBindRequest(from_type, adId, threeplat, threeplat_account_id, thirdplat_account_id_expand, thirdplat_token, thirdplat_data);
		Logger.log("doSilentLoginThirdBind() - Request_Jason", body.toString());
		String url = ServerUrls.ApiEndpoint.THIRD_LONGIN_BIND.getUrl();
		Logger.log("doSilentLoginThirdBind() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doSilentLoginThirdBind() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(ThirdLoginBindBundle.class, responseBody);
	}

	/**
	 * 三方登录绑定，与 silentLoginThirdBind 发送相同的请求
	 */
	public ThirdLoginBindBundle silentLoginThirdBindVariant(int from_type, long adId, int threeplat, String threeplat_account_id, String thirdplat_account_id_expand, String thirdplat_token, String thirdplat_data) {
		// Builds, posts and parses exactly as silentLoginThirdBind does, and logs under the same
		// doSilentLoginThirdBind tags, so log lines cannot show which of the two ran.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildThirdLoginBindRequest(from_type, adId, threeplat, threeplat_account_id, thirdplat_account_id_expand, thirdplat_token, thirdplat_data);
		Logger.log("doSilentLoginThirdBind() - Request_Jason", body.toString());
		String url = ServerUrls.ApiEndpoint.THIRD_LONGIN_BIND.getUrl();
		Logger.log("doSilentLoginThirdBind() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doSilentLoginThirdBind() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(ThirdLoginBindBundle.class, responseBody);
	}

	/**
	 * 用户账号登录
	 */
	public UserLoginBundle userLogin(String account, String password, int loginType) {
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildUserLoginRequest(account, password, loginType);
		// A null body from the builder ends the call before any network request. The caller sees
		// the same null as when no response arrives.
		if (body == null) {
			return null;
		}
		// The request body is not logged here; only the response is.
		String url = ServerUrls.ApiEndpoint.USER_LOGIN.getUrl();

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doUserLogin() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(UserLoginBundle.class, responseBody);
	}

	/**
	 * 用户账号登录，token 非空时一并提交
	 */
	public UserLoginBundle userLoginExtended(String account, String password, String token, int loginType) {
		JSONObject body;
		// A null, empty or whitespace-only token takes the plain login body; for example "  "
		// trims to "" and counts as empty. Any other token selects buildUserLoginByTokenRequest,
		// which also receives the token.
		if (token == null || token.trim().equals("")) {
			body = LoginRequestBuilder.getInstance(appContext).buildUserLoginRequest(account, password, loginType);
		} else {
			body = LoginRequestBuilder.getInstance(appContext).buildUserLoginByTokenRequest(account, password, token, loginType);
		}

		if (body == null) {
			return null;
		}
		// Both branches post to the same USER_LOGIN endpoint and parse the reply as
		// UserLoginBundle.
		String url = ServerUrls.ApiEndpoint.USER_LOGIN.getUrl();

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doUserLogin() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(UserLoginBundle.class, responseBody);
	}

	/**
	 * 用户注册
	 */
	public UserRegBundle userRegister(String account, String password, String email) {
		// account, password and email pass unchanged to the builder. The response is logged and
		// parsed directly, with no early return before JsonParser.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildUserRegRequest(account, password, email);
		String url = ServerUrls.ApiEndpoint.USER_REGISTER.getUrl();
		Logger.log("doUserRegister() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		Logger.log("doUserRegister() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(UserRegBundle.class, responseBody);
	}

	/**
	 * 获取验证码
	 */
	public EmptyInitBundle requestVerifyCode(String account, String phone, int type) {
		// account, phone and type pass unchanged to the builder. The endpoint URL is read from
		// GET_VERIFY_CODE twice, once for the log and once for the post.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildVerifyCodeRequest(account, phone, type);
		Logger.log("doVerifyCode() - Request_Jason", body.toString());
		Logger.log("doVerifyCode() - Request_Url", ServerUrls.ApiEndpoint.GET_VERIFY_CODE.getUrl());

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(ServerUrls.ApiEndpoint.GET_VERIFY_CODE.getUrl(), body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doVerifyCode() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(EmptyInitBundle.class, responseBody);
	}

	/**
	 * 帐号绑定 "绑定账号到邮箱"
	 */
	public InitBaseBundle bindAccountToEmail(String account, String email, String sessionKey) {
		// Arguments follow the order bindPhone uses. The email goes where bindPhone passes
		// verifyCode, TYPE_BIND_EMAIL where it passes bindType, and the phone slot is empty.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildBindInfoRequest(account, sessionKey, "", BindInfoEntity.TYPE_BIND_EMAIL, email);
		// BIND_RELATED is shared with findPasswordByEmail and bindPhone, and all three parse the
		// reply as InitBaseBundle.
		String url = ServerUrls.ApiEndpoint.BIND_RELATED.getUrl();
		Logger.log("doAccountBindToEmail - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doAccountBindToEmail - Response_Jason_String", responseBody);

		return JsonParser.parseObject(InitBaseBundle.class, responseBody);
	}

	/**
	 * 修改密码
	 */
	public InitSimpleBundle modifyPassword(String account, String oldPassword, String newPassword, String verifyCode, int type) {
		// verifyCode and type travel with both passwords to buildUpdatePwdRequest. The reply is
		// parsed as InitSimpleBundle, the same type changePassword uses.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildUpdatePwdRequest(account, oldPassword, newPassword, verifyCode, type);
		Logger.log("doModifyPassword() - Request_Url", ServerUrls.ApiEndpoint.MODIFY_PASSWORD.getUrl());

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(ServerUrls.ApiEndpoint.MODIFY_PASSWORD.getUrl(), body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doModifyPassword() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(InitSimpleBundle.class, responseBody);
	}

	/**
	 * 修改密码
	 */
	public InitSimpleBundle changePassword(String account, String password, String newPassword) {
		// Posts to the same MODIFY_PASSWORD endpoint as modifyPassword, but the body comes from
		// buildChangePwdRequest without verifyCode or type.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildChangePwdRequest(account, password, newPassword);
		String url = ServerUrls.ApiEndpoint.MODIFY_PASSWORD.getUrl();
		Logger.log("doModifyPassword() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doModifyPassword() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(InitSimpleBundle.class, responseBody);
	}

	/**
	 * 找回密码
	 */
	public InitBaseBundle findPasswordByEmail(String email) {
		// Here the email takes the slot that bindPhone fills with sessionKey, TYPE_FIND_PASSWORD takes the bindType
		// slot, and the account, phone and verify-code slots are empty strings.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildBindInfoRequest("", email, "", BindInfoEntity.TYPE_FIND_PASSWORD, "");
		// The only BIND_RELATED call here that logs its request body.
		Logger.log("doFindPasswrodByEmail - Request_Jason", body.toString());
		String url = ServerUrls.ApiEndpoint.BIND_RELATED.getUrl();
		Logger.log("doFindPasswrodByEmail - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doFindPasswrodByEmail - Response_Jason_String", responseBody);

		return JsonParser.parseObject(InitBaseBundle.class, responseBody);
	}

	/**
	 * 帐号绑定、解绑
	 */
	public InitBaseBundle bindPhone(String account, String sessionKey, String phoneNumber, int bindType, String verifyCode) {
		// bindType goes into the fourth builder argument, the slot that bindAccountToEmail and
		// findPasswordByEmail fill with TYPE_BIND_EMAIL and TYPE_FIND_PASSWORD.
		JSONObject body = LoginRequestBuilder.getInstance(appContext).buildBindInfoRequest(account, sessionKey, phoneNumber, bindType, verifyCode);
		// bindType is not checked here; whatever value the caller gives goes to the builder as is.
		Logger.log("doBindUnbindPhone() - Request_Url", ServerUrls.ApiEndpoint.BIND_RELATED.getUrl());

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(ServerUrls.ApiEndpoint.BIND_RELATED.getUrl(), body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doBindUnbindPhone() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(InitBaseBundle.class, responseBody);
	}

	/**
	 * 请求支付列表
	 */
	public String requestPayList(ChargeStyle chargeStyle) {
		// chargeStyle may be null, in which case the body holds only the common sections. The raw
		// response, null included, is logged and returned without parsing.
		JSONObject body = CommonRequestBuilder.getInstance(appContext).buildRequest(chargeStyle);
		String url = ServerUrls.ApiEndpoint.GET_PAYLIST.getPayUrl();
		Logger.log("Request_Url:" + url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());
		Logger.log(responseBody);
		return responseBody;
	}

	/**
	 * 非卡类获取订单号
	 */
	public String requestChargeOrder(PayRequest payRequest, ChargeRequest chargeOrder) {
		// Either argument may be null; CommonRequestBuilder then leaves that section out. The body
		// is posted to GET_CHARGE on the payment host, and the response comes back unparsed.
		JSONObject body = CommonRequestBuilder.getInstance(appContext).buildRequestWithOrder(payRequest, chargeOrder);
		String url = ServerUrls.ApiEndpoint.GET_CHARGE.getPayUrl();
		Logger.log("Request_Url：" + url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());
		Logger.log("response:" + "  >>>>> " + responseBody);
		return responseBody;
	}

	/**
	 * 支付返回结果
	 */
	public String requestChargeResult(PayRequest payRequest, ChargeResultInfo chargeResult) {
		// Same pattern with the charge result section, sent to RETURN_CHARGERESULT. It logs
		// through Logger.d instead of Logger.log.
		JSONObject body = CommonRequestBuilder.getInstance(appContext).buildRequestWithResult(payRequest, chargeResult);
		String url = ServerUrls.ApiEndpoint.RETURN_CHARGERESULT.getPayUrl();
		Logger.d("Request_Url：" + url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());
		Logger.d("rsp：" + responseBody);
		return responseBody;
	}

	/**
	 * MyCard游戏内储值
	 */
	public MyCardChargeResponse requestMyCardCharge(PayRequest payRequest, MyCardChargeRequest chargeOrder) {
		// The only payment call that parses its response: a null response returns null, and any
		// other becomes a MyCardChargeResponse.
		JSONObject body = CommonRequestBuilder.getInstance(appContext).buildRequestWithMyCard(payRequest, chargeOrder);
		String url = ServerUrls.ApiEndpoint.MYCARD_INGAME_CHARGE.getPayUrl();
		Logger.log("doMyCardIngameCharge() - Request_Url", url);

		HttpSender sender = HttpSender.getInstance(appContext);
		String responseBody = sender.postEncrypted(url, body.toString());

		if (responseBody == null) {
			return null;
		}
		Logger.log("doMyCardIngameCharge() - Response_Jason_String", responseBody);

		return JsonParser.parseObject(MyCardChargeResponse.class, responseBody);
	}
}
