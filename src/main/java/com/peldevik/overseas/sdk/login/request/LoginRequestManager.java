/*
 * Single shared coordinator for SDK initialisation, one-key, token and third-party logins and
 * third-party binding requests. Each request builds an ActivityTask: its doInBackground calls
 * LoginApiClient or SdkInitHelper, and its onResult reports to the caller's callback, saving
 * account and login type through AccountStore, SdkPrefs and SessionCache on success. Only one
 * loadingDialog exists at a time. Every request dismisses the previous dialog before it may show
 * its own. The binding list filled by a query or bind request is what loginWithAccount later
 * searches.
 */
package com.peldevik.overseas.sdk.login.request;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.peldevik.overseas.sdk.ICallback;
import com.peldevik.overseas.sdk.ILoginCallback;
import com.peldevik.overseas.sdk.IOperationThirdCallback;
import com.peldevik.overseas.sdk.InitResult;
import com.peldevik.overseas.sdk.LoginResult;
import com.peldevik.overseas.sdk.SdkInitHelper;
import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.AccountInfo;
import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.views.LoadingDialog;
import com.peldevik.overseas.sdk.login.LoginActivity;
import com.peldevik.overseas.sdk.login.model2.OneKeyGameBundle;
import com.peldevik.overseas.sdk.login.model2.ThirdLoginBindBundle;
import com.peldevik.overseas.sdk.login.model2.UserLoginBundle;
import com.peldevik.overseas.sdk.login.model.ThirdLoginBinding;
import com.peldevik.overseas.sdk.login.thirdlogin.ThirdLoginManager;
import com.peldevik.overseas.sdk.utils.ResUtil;
import com.peldevik.reflex.tools.ErrorCode;
import com.peldevik.reflex.tools.ICmgeThirdLogin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 登录、初始化及第三方账号相关请求的管理类
 */
public class LoginRequestManager {
	/**
	 * Created lazily by the synchronized getInstance, so every caller shares the fields below.
	 */
	private static LoginRequestManager instance;
	/**
	 * Shared by all requests and replaced by each new one, so two overlapping requests leave only
	 * the later dialog showing.
	 */
	private Dialog loadingDialog;
	
	/**
	 * Values for requestThirdOperation's mode. Any value other than MODE_QUERY or MODE_UNBIND
	 * takes the bind path.
	 */
	public static final int MODE_QUERY = 1;
	public static final int MODE_BIND = 2;
	public static final int MODE_UNBIND = 3;
	
	private LoginRequestManager() {
	}
	
	public synchronized static LoginRequestManager getInstance() {
		if (instance == null)
			instance = new LoginRequestManager();
		return instance;
	}
	
	/**获取上次使用该SDK登录过的账号信息
	 */
	public AccountInfo getSavedAccount(Activity ctx){
		// Rebuilds the last login from stored preferences. A type of 0 or less means nothing was
		// saved and gives null.
		int lastLoginType = SdkPrefs.getLoginType(ctx);
		String userName = "";
		String pwd = "";
		if(lastLoginType > 0){
			// An account login returns the stored name and password only when both are non-empty.
			// A third-party login returns the saved third-party id with an empty password.
			if(lastLoginType == AppSignature.accountLoginType){
				AccountInfo accountInfo = AccountStore.getLastLoginAccount(ctx);
				if(accountInfo != null && !accountInfo.username.equals("") && !accountInfo.password.equals("")){
					userName = accountInfo.username;
					pwd = accountInfo.password;
				}
			}else{
				userName = SdkPrefs.getLastLoginThirdId(ctx);
			}
		}else
			return null;
		// Both paths end here. An empty or null name, such as from an account entry with an empty
		// password, gives null rather than a half-filled AccountInfo.
		if(userName != null && !userName.equals("")){
			return new AccountInfo(userName, pwd, 0, lastLoginType);
		}else 
			return null;
	}
	
	
    /**
     * Names of the bindings from the last MODE_QUERY response, replaced on every successful query
     * and handed to the caller.
     */
    private List<String> accountNames = new ArrayList<String>();
    /**
     * Bindings from the last successful query or bind. loginWithAccount looks names up here, so it
     * finds nothing until one of those requests has succeeded.
     */
    private List<ThirdLoginBinding> accounts = new ArrayList<ThirdLoginBinding>();
    private ActivityTask<ThirdLoginBindBundle> operationTask = null;
    /**
     * 第三方账号绑定相关请求，结果通过operationCallback返回
     * @param CmgeId		current user cmge id 
     */
    public void requestThirdOperation(final Activity ctx, final int userId, final long CmgeId, final int mode,
            final String CmgeTokenCode, final String thirdPartyUserId, final String CmgeAccount, final IOperationThirdCallback operationCallback, boolean isShowDialog) {
       
        // MODE_BIND sends the saved password for CmgeAccount, so that account must exist in
        // AccountStore.
        AccountInfo accountInfo = AccountStore.getLoginAccountByName(ctx, CmgeAccount);
        final String no_network_msg = ResourceUtil.getString(ctx, ResUtil.getStringId(ctx, "cmge_no_netwrok_connected"));
        // Being offline, or binding without a saved account, is reported at once as NET_ERROR with
        // the no-network text, and no task is started.
        if(!NetworkUtil.isNetworkConnected(ctx) || ((MODE_BIND == mode) && (accountInfo == null))){
            operationCallback.operationCallback(false, ErrorCode.NET_ERROR.getErrorCodeS(), no_network_msg, null, null);
        }else{
        	
        operationTask = new ActivityTask() {
        	
                protected ThirdLoginBindBundle fetchOperation() {
                	
                	// Unbind sends only the ids, mode and account. Query sends the token and
                	// third-party id through the variant method. Bind also sends the saved
                	// password.
                	if(MODE_UNBIND == mode){
                		return LoginApiClient.getInstance(ctx).silentLoginThirdBind(userId, CmgeId, mode, null, null, CmgeAccount, null);
                	}else if(MODE_QUERY == mode){ //不需要参数password
                		return LoginApiClient.getInstance(ctx).silentLoginThirdBindVariant(userId, CmgeId, mode, CmgeTokenCode, thirdPartyUserId, CmgeAccount, null);
                	} else {
                		return LoginApiClient.getInstance(ctx).silentLoginThirdBind(userId, CmgeId, mode, CmgeTokenCode, thirdPartyUserId, CmgeAccount, accountInfo.password);
                	}
                }
                
                @Override
                public Activity getActivity() {
                    return ctx;
                }
                
                protected void handleOperationResult(ThirdLoginBindBundle response) {
                    // The dialog is dismissed before any callback, whatever the response was.
                    LoadingDialog.dismissDialog(loadingDialog);
                    
                    final String no_network_msg = ResourceUtil.getString(ctx, ResUtil.getStringId(ctx, "cmge_no_netwrok_connected"));
                    if (response != null) {
                        // Code 0 is success. Unbind reports only the server message, while query
                        // and bind copy the returned bindings into accounts.
                        if (response.code == 0) {
                                if(MODE_UNBIND == mode){
                                    operationCallback.operationCallback(true, ErrorCode.SUCCESS.getErrorCodeS(), response.message, null, null);
                                }else{
                                    // A new list is built and filled element by element. A null or
                                    // empty bindings list leaves accounts empty rather than null.
                                    accounts = null;
                                    accounts = new ArrayList<ThirdLoginBinding>();
                                    List<ThirdLoginBinding> accountsTemp = response.bindResp.getBindings();
                                    if(accountsTemp != null && accountsTemp.size() > 0){
                                        for(ThirdLoginBinding unit : accountsTemp){
                                            accounts.add(unit);
                                        }
                                    }
                                    if(MODE_QUERY == mode){
                                        accountNames = null;
                                        accountNames = new ArrayList<String>();
                                        if(accounts != null && accounts.size() > 0){
                                            for(ThirdLoginBinding unit : accounts){
                                                accountNames.add(unit.getName());
                                            }
                                        }
                                        // Query returns the binding names plus the token it was
                                        // called with. Bind returns only the token.
                                        operationCallback.operationCallback(true, ErrorCode.SUCCESS.getErrorCodeS(), response.message, accountNames, CmgeTokenCode);
                                    }else{
                                        operationCallback.operationCallback(true, ErrorCode.SUCCESS.getErrorCodeS(), response.message, null, CmgeTokenCode);
                                    }
                                }
                                
                            return;
                        }
                    }
                    
                    String errorDesc = "";
                    String errorCode = "-3";
                    // Failures default to code "-3" with the no-network text. A response carrying
                    // a non-empty message supplies its own code and message instead, so code 5
                    // with message m reports ("5", m).
                    if (response != null && response.message != null && !"".equals(response.message)) {
                        errorCode = "" + response.code;
                        errorDesc = response.message;
                    } else {
                        errorDesc = no_network_msg;
                    }
                    operationCallback.operationCallback(false, errorCode, errorDesc, null, null);
                }
                
                @Override
                protected void onCancelled() {
                    // Only the dialog is cleared here. The caller learns of the cancellation from
                    // the dialog's cancel listener.
                    if (loadingDialog != null) {
                        LoadingDialog.dismissDialog(loadingDialog);
                        loadingDialog = null;
                    }
                }
                
                @Override
                protected void onResult(Object result) {
                    handleOperationResult((ThirdLoginBindBundle) result);
                }
                
                @Override
                protected Object doInBackground() {
                    return fetchOperation();
                }
            };
            
            // Any dialog left by an earlier request is dismissed first, even when this request
            // shows none.
            if (loadingDialog != null) {
                LoadingDialog.dismissDialog(loadingDialog);
                loadingDialog = null;
            }
            if(isShowDialog){
                loadingDialog = LoadingDialog.showWaitingDialog(ctx, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The task is marked cancelled, then the listener itself reports code "-2"
                        // and "USER_QUIT" to the caller.
                        operationTask.setCancelled(true);
                        operationCallback.operationCallback(false, "-2", "USER_QUIT", null, null);
                    }
                });
            }
            // operationTask is assigned before execute, so the cancel listener already refers to
            // this request's task.
            operationTask.execute();
        }
    }
	/*
	 * 第三方登录对象及登录结果回调
	 */
    private ICmgeThirdLogin facebookLogin = null;
    private ICmgeThirdLogin googleLogin = null;
    private ICmgeThirdLogin vkLogin = null;
    private ICmgeThirdLogin twitterLogin = null;
    private ICmgeThirdLogin lineLogin = null;
	/**
	 * Result of startThirdLogin. On success it gives the third-party id and its token; otherwise
	 * both are null and an error code and text are given.
	 */
	public interface ThirdLoginCallback{
		public void onResult(boolean isSuccess, String code, String desc, String thirdId, String thirdIdToken);
	}
	/**
	 * Maps the platform number to an internal type, fetches that platform's login object from
	 * ThirdLoginManager and starts it. The outcome arrives later through callback, not as a return
	 * value.
	 */
	public synchronized void startThirdLogin(final Activity ctx, int thirdLoginPlatform, final ThirdLoginCallback callback){
		int third_type;
		// Only platforms 1 and 2 are accepted. Any other number is reported at once as
		// CLOGIN_PARAM_ERR.
		if(1 == thirdLoginPlatform){
			third_type = AppSignature.LOG_LEVEL_WARN;
		}else if(2 == thirdLoginPlatform){
			third_type = AppSignature.LOG_LEVEL_INFO;
		}else{
			callback.onResult(false, ErrorCode.CLOGIN_PARAM_ERR.getErrorCodeS(), ErrorCode.CLOGIN_PARAM_ERR.getDecsString(), null, null);
			return;
		}
		if(third_type == AppSignature.LOG_LEVEL_WARN){
			googleLogin = ThirdLoginManager.getInstance().getGsLogin();
			if(googleLogin == null){
				callback.onResult(false, ErrorCode.TGL_INIT_FAIL.getErrorCodeS(), ErrorCode.TGL_INIT_FAIL.getDecsString(), null, null);
				return;
			}
			// The listener is set through loginPrepare before autoMaticallLogin starts the
			// attempt, so the result has a receiver.
			googleLogin.loginPrepare(new com.peldevik.reflex.tools.ILoginCallBack() {
				@Override
				public void loginResult(boolean isSuccess, final String thirdPartyId,
						final String thirdPartyAccessToken, final HashMap<String, String> extendInfo) {
					if(isSuccess){
						// This branch reports the code "0" on success, while the lineLogin,
						// twitterLogin and vkLogin branches report "SUCCEEDED" as the code.
						callback.onResult(isSuccess, "0", "SUCCEEDED", thirdPartyId, thirdPartyAccessToken);
					}else{
						if(extendInfo == null){
							callback.onResult(false, "-3", "SDK_LOGIN_FAILED", null, null);
							return;
						}
						// The error text is built from extendInfo by string concatenation, so a
						// missing key yields the text "null" instead of a null value.
						callback.onResult(isSuccess, "" + extendInfo.get("EXT_KEY_ERRORCODE"),
								"" + extendInfo.get("EXT_KEY_ERRORDECS"),
								null, null);
					}
				}
			}, null);
			googleLogin.autoMaticallLogin(ctx);
		}
		else if(third_type == AppSignature.LOG_LEVEL_INFO){
			
			
			facebookLogin = ThirdLoginManager.getInstance().getFbLogin();
			if(facebookLogin == null){
				callback.onResult(false, ErrorCode.TFB_INIT_FAIL.getErrorCodeS(), ErrorCode.TFB_INIT_FAIL.getDecsString(), null, null);
				return;
			}
			if(facebookLogin != null){
				facebookLogin.loginPrepare(new com.peldevik.reflex.tools.ILoginCallBack() {
					@Override
					public void loginResult(boolean isSuccess, final String thirdPartyId,
							final String thirdPartyAccessToken, final HashMap<String, String> extendInfo) {
						// Here success also needs a non-blank id. A success with an empty id falls
						// through to the failure path.
						if(isSuccess && (thirdPartyId != null && !thirdPartyId.trim().equals(""))){
							callback.onResult(isSuccess, ErrorCode.SUCCESS.getErrorCodeS(), ErrorCode.SUCCESS.getDecsString(), thirdPartyId, thirdPartyAccessToken);
						}else{
							if(extendInfo == null){
								callback.onResult(false, "-3", "SDK_LOGIN_FAILED", null, null);
								return;
							}
				            String errorCode = "" + extendInfo.get("EXT_KEY_ERRORCODE");
				            String errorDesc = "" + extendInfo.get("EXT_KEY_ERRORDECS");
				            callback.onResult(false, errorCode, errorDesc, null, null);
						}
					}
				}, null);
				facebookLogin.autoMaticallLogin(ctx);
			}
		}
		else if(third_type == AppSignature.LOG_LEVEL_ERROR){
			
			lineLogin = ThirdLoginManager.getInstance().getLineLogin();
			if(lineLogin == null){
				callback.onResult(false, ErrorCode.TLE_INIT_FAIL.getErrorCodeS(), ErrorCode.TLE_INIT_FAIL.getDecsString(), null, null);
				return;
			}
			lineLogin.loginPrepare(new com.peldevik.reflex.tools.ILoginCallBack() {
				@Override
				public void loginResult(boolean isSuccess, final String thirdPartyId,
						final String thirdPartyAccessToken, final HashMap<String, String> extendInfo) {
					if(isSuccess){
						callback.onResult(isSuccess, "SUCCEEDED", "SUCCEEDED", thirdPartyId, thirdPartyAccessToken);
					}else{
						if(extendInfo == null){
							callback.onResult(false, "-3", "SDK_LOGIN_FAILED", null, null);
							return;
						}
						callback.onResult(isSuccess, "" + extendInfo.get("EXT_KEY_ERRORCODE"),
								"" + extendInfo.get("EXT_KEY_ERRORDECS"),
								null, null);
					}
				}
			}, null);
			lineLogin.autoMaticallLogin(ctx);
			
		}
		else if(third_type == AppSignature.LOG_LEVEL_NONE){
			
			twitterLogin = ThirdLoginManager.getInstance().getTwLogin();
			if(twitterLogin == null){
				callback.onResult(false, ErrorCode.TTW_INIT_FAIL.getErrorCodeS(), ErrorCode.TTW_INIT_FAIL.getDecsString(), null, null);
				return;
			}
			twitterLogin.loginPrepare(new com.peldevik.reflex.tools.ILoginCallBack() {
				@Override
				public void loginResult(boolean isSuccess, final String thirdPartyId,
						final String thirdPartyAccessToken, final HashMap<String, String> extendInfo) {
					if(isSuccess){
						callback.onResult(isSuccess, "SUCCEEDED", "SUCCEEDED", thirdPartyId, thirdPartyAccessToken);
					}else{
						if(extendInfo == null){
							callback.onResult(false, "-3", "SDK_LOGIN_FAILED", null, null);
							return;
						}
						callback.onResult(isSuccess, "" + extendInfo.get("EXT_KEY_ERRORCODE"),
								"" + extendInfo.get("EXT_KEY_ERRORDECS"),
								null, null);
					}
				}
			}, null);
			twitterLogin.autoMaticallLogin(ctx);
		}else if(third_type == 5){
			vkLogin = ThirdLoginManager.getInstance().getVkLogin();
			if(vkLogin == null){
				callback.onResult(false, ErrorCode.TVK_INIT_FAIL.getErrorCodeS(), ErrorCode.TVK_INIT_FAIL.getDecsString(), null, null);
				return;
			}
			
			vkLogin.loginPrepare(new com.peldevik.reflex.tools.ILoginCallBack() {
				@Override
				public void loginResult(boolean isSuccess, final String thirdPartyId,
						final String thirdPartyAccessToken, final HashMap<String, String> extendInfo) {
					if(isSuccess){
						callback.onResult(isSuccess, "SUCCEEDED", "SUCCEEDED", thirdPartyId, thirdPartyAccessToken);
					}else{
						if(extendInfo == null){
							callback.onResult(false, "-3", "SDK_LOGIN_FAILED", null, null);
							return;
						}
						callback.onResult(isSuccess, "" + extendInfo.get("EXT_KEY_ERRORCODE"),
								"" + extendInfo.get("EXT_KEY_ERRORDECS"),
								null, null);
					}
				}
			}, null);
			vkLogin.autoMaticallLogin(ctx);
		}else return;
		
	}

	
	
	
    /**
     * Task of the latest one-key login, kept so that finalize can cancel it.
     */
    private ActivityTask<OneKeyGameBundle> loginTask = null;
    
    /**
     * SDK初始化接口
     */
    private ActivityTask<InitResult> initTask = null;
    /**
     * Runs SdkInitHelper.initSdk through an ActivityTask. Unlike the login requests, init always
     * shows a waiting dialog first.
     */
    public synchronized void initSdk(final Activity ctx, final ICallback callback) {
        initTask = new ActivityTask() {
            boolean finished = false;
            
            @Override
            public Activity getActivity() {
                return ctx;
            }
            
            @Override
            protected void onCancelled() {
                if (loadingDialog != null) {
                    LoadingDialog.dismissDialog(loadingDialog);
                    loadingDialog = null;
                }
            }
            
            @Override
            protected void onResult(Object result) {
                handleInitResult((InitResult) result);
            }
            
            @Override
            protected Object doInBackground() {
                return fetchInitResult();
            }
            
            protected void handleInitResult(InitResult initResult) {
                LoadingDialog.dismissDialog(loadingDialog);
                if (finished) {
                    return;
                }
                
                // A code equal to INIT_SUCCEEDED reports true with "0" and "SUCCEEDED". Any other
                // code reports false with that code as text and its description.
                if(initResult != null){
                    if(initResult.code == InitResult.INIT_SUCCEEDED){
                        callback.call(true, "" + InitResult.INIT_SUCCEEDED,
                                InitResult.INIT_SUCCEEDED_DESC);
                        return;
                    }
                    callback.call(false, "" + initResult.code, initResult.desc);
                }
            }
            
            protected InitResult fetchInitResult() {
                return SdkInitHelper.initSdk(ctx);
            }
            
        };
        if (loadingDialog != null) {
            LoadingDialog.dismissDialog(loadingDialog);
            loadingDialog = null;
        }
        loadingDialog = LoadingDialog.showWaitingDialog(ctx, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                initTask.setCancelled(true);
                // Cancelling the dialog marks initTask cancelled and reports "-2", "USER_QUIT"
                // straight from the listener.
                callback.call(false, "-2", "USER_QUIT");
            }
        });
        initTask.execute();
    }
    
    /**
     * 自动登录接口，如果没有保存的登录信息，则调用一键登录请求
     */
    public  synchronized void autoLogin(final Activity ctx, final ILoginCallback callback) {
        // With no stored account, falls back to a one-key login with no dialog, which saves the
        // new account through saveAccountToDb.
        AccountInfo accountInfo =  AccountStore.getDbLoginAccount(ctx);
        if (null == accountInfo) {
            loginWithAccountType(ctx, false, false, callback, true);
        }else if(accountInfo != null
            && !(AccountValidator.RESULT_OK != AccountValidator.validateEmail(accountInfo.username, ctx) 
                    && AccountValidator.RESULT_OK != AccountValidator.checkUsernameFormat(accountInfo.username, ctx))
            && AccountValidator.RESULT_OK == AccountValidator.checkPasswordNotEmpty(accountInfo.password, ctx)){
            
            // Reached when the name passes the email check or the user-name check and the password
            // is non-empty. A valid email with a saved password therefore logs in by name and
            // password without a dialog. Any other stored account fails with -3.
            loginWithToken(ctx, accountInfo.username, accountInfo.password, false, AppSignature.accountLoginType, callback, false, false);
        }else{
            Log.e("LoginUtils", "can't find account!!");
            callback.callback(-3, "SDK_LOGIN_FAILED", null);
        }
        return;
    }
    
    /**
     * 根据已绑定的账号名调起登陆请求
     */
    public synchronized void loginWithAccount(final Activity ctx, String account, final ILoginCallback callback){
        // Looks the name up in accounts, which the last successful query or bind filled, then logs
        // in with that binding's account and password.
        ThirdLoginBinding binding = null;
        if(account != null && accounts != null && accounts.size() > 0){
            for(ThirdLoginBinding unit : accounts){
                if(unit.getName().equals(account)){
                    binding = unit;
                    break;
                }
            }
        }
        if(binding != null){
            try {
                // An exception while starting the login falls through to the failure report below
                // instead of escaping.
                loginWithToken(ctx, binding.getAccount(), binding.getPassword(), false, AppSignature.accountLoginType, callback, false, false);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // No match, a null name or an empty list reports -3, "SDK_LOGIN_FAILED". An exception
            // thrown by the callback is only printed.
            callback.callback(-3, "SDK_LOGIN_FAILED", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起查询请求，结果不作处理
     */
    public synchronized void queryAccountInfo(final Activity ctx, final String CmgeTokenCode, final String CmgeSid) {
        // Fires a fetchSplashAd request with the token and sid. handleQueryResult is empty, so the
        // response is discarded and no dialog or callback is involved.
        new ActivityTask() {
            @Override

            public Activity getActivity() {
                return ctx;
            }
            
            @Override
            protected void onCancelled() {
            }
            
            @Override
            protected void onResult(Object loginResult) {
                handleQueryResult((BaseResult) loginResult);
            }
            
            @Override
            protected Object doInBackground() {
                return fetchQueryResult();
            }
            
            protected void handleQueryResult(BaseResult response) {
                
            }
            
            protected BaseResult fetchQueryResult() {
                return LoginApiClient.getInstance(ctx).fetchSplashAd(CmgeTokenCode, CmgeSid);
            }
            
        }.execute();
    }
    /**
     * Latest token login task, referenced by its cancel listener and by finalize.
     */
    private ActivityTask<UserLoginBundle> tokenLoginTask = null;
    /**
     * 登陆请求，需传入Cmge账户token和sid
     */
    public synchronized void loginWithToken(final Activity ctx, final String CmgeTokenCode, final String CmgeSid, final boolean showLoginOnFail, final int loginType, final ILoginCallback callback, boolean showDialog, final boolean isStore) {
        // loginType表示这次登陆的方式，用于保存登陆方式
        
        tokenLoginTask = new ActivityTask() {
            // Reset to 0 on every result and set from the response only on a successful
            // third-party login, so account logins always report 0.
            int firstThirdLogin = 0;
            
            @Override
            public Activity getActivity() {
                return ctx;
            }
            
            @Override
            protected void onResult(Object loginResult) {
                handleTokenResult((UserLoginBundle) loginResult);
            }
            
            @Override
            protected Object doInBackground() {
                return fetchTokenLogin();
            }
            
            @Override
            protected void onCancelled() {
                if (loadingDialog != null) {
                    LoadingDialog.dismissDialog(loadingDialog);
                    loadingDialog = null;
                }
            }
            
            protected UserLoginBundle fetchTokenLogin() {
                // For account logins CmgeTokenCode and CmgeSid carry the account name and
                // password, which is how autoLogin and loginWithAccount pass them.
                return LoginApiClient.getInstance(ctx).userLogin(CmgeTokenCode, CmgeSid, loginType);
            }
            
            protected void handleTokenResult(UserLoginBundle response) {
            	LoadingDialog.dismissDialog(loadingDialog);
                
                firstThirdLogin = 0;
                
                int errorCode = -3;
                // Defaults used for a null response. A non-null response replaces the code, and
                // the message too when its message is non-empty.
                String errorMsg = "SDK_INIT_FAILED";
                Application context = ctx.getApplication();
                //登陆成功
                if (response != null && response.code == 0) {
                	
                	// An account login saves name and password, to the database when isStore is
                	// set and through saveAccount otherwise. A third-party login instead saves
                	// CmgeTokenCode as the last third-party id.
                	if(loginType == AppSignature.accountLoginType){ //如果不是第三方登录则存储账户信息 
                		if(isStore){
                    		AccountStore.saveAccountToDb(context, CmgeTokenCode, CmgeSid, SessionCache.getUserType(context), response.loginResp.timestamp);	 
                    	}else {
                    		AccountStore.saveAccount(context, CmgeTokenCode, CmgeSid, SessionCache.getUserType(context), response.loginResp.timestamp);	
						}
                	}else{
                		firstThirdLogin = response.loginResp.firstThirdLogin;
                		SdkPrefs.setLastLoginThirdId(context, CmgeTokenCode);
                	}
                    
                    // The login type is saved on every success so that getSavedAccount later knows
                    // which stored value to read back.
                    SdkPrefs.setLoginType(context,  loginType);
                    
                    // The SessionCache token is preferred. When it is null or empty, the user type
                    // number as text is used instead.
                    String tmpSid = SessionCache.getToken(context);
                    if(tmpSid == null || "".equals(tmpSid)){
                        tmpSid = SessionCache.getUserType(context) + "";
                    }
                    // A flag value of exactly 1 means bound. flagA maps to the telephone binding
                    // and flagB to the email binding.
                    boolean isTelephoneBinded = (response.loginResp.flags.flagA == 1 ? true : false);
                    boolean isEmailBinded = (response.loginResp.flags.flagB == 1 ? true : false);
                    // The account name passed on comes from SessionCache, not from the request
                    // arguments.
                    LoginResult loginResult = new LoginResult(tmpSid,
                            SessionCache.getAccount(context), SessionCache.getExpireTime(context),
                            firstThirdLogin, response.loginResp.supportSmsPrices,
                            response.loginResp.timestamp, response.loginResp.sign, isEmailBinded, isTelephoneBinded);
                    callback.callback(0, "SUCCEEDED", loginResult);
                    return;
                }
                if (response != null) {
                    errorCode = response.code;
                    if (response.message != null && !"".equals(response.message)) {
                        errorMsg = response.message;
                    }
                }
                
                // With showLoginOnFail, the callback is handed to the login screen instead of
                // receiving the error here.
                if (showLoginOnFail) {
                    LoginActivity.login(ctx, true, callback, false);
                } else {
                    callback.callback(errorCode, errorMsg, null);
                }
            }
            
        };
        
        if (loadingDialog != null) {
            LoadingDialog.dismissDialog(loadingDialog);
            loadingDialog = null;
        }
        // Without showDialog no dialog appears, so the user has no cancel action for this request.
        if(showDialog){
            loadingDialog = LoadingDialog.showWaitingDialog(ctx, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    tokenLoginTask.setCancelled(true);
                    callback.callback(-2, "USER_QUIT", null);
                }
            });
        }
        tokenLoginTask.execute();
    }
    
    /**
     * 一键登陆请求
     */
    public synchronized void loginWithAccountType(final Activity ctx, final boolean showLoginOnFail, final boolean showDialog, final ILoginCallback callback, final boolean isStore) {
        
        // The one-key response supplies an account and password, which are saved and reported like
        // a normal account login.
        loginTask = new ActivityTask() {
            @Override
            public Activity getActivity() {
                return ctx;
            }
            
            @Override
            protected void onCancelled() {
                if (loadingDialog != null) {
                    LoadingDialog.dismissDialog(loadingDialog);
                    loadingDialog = null;
                }
            }

            @Override
            protected void onResult(Object accountLoginResult) {
                handleLoginResult((OneKeyGameBundle) accountLoginResult);
            }
            
            @Override
            protected Object doInBackground() {
                return fetchOneKeyLogin();
            }
            
            protected void handleLoginResult(OneKeyGameBundle response) {
                LoadingDialog.dismissDialog(loadingDialog);
                int errorCode = -3;
                String errorMsg = "SDK_LOGIN_FAILED";

                Application context = ctx.getApplication();
                if (response != null && response.code == 0) {
                    // A success code with an empty account or password is still treated as
                    // failure. The server's message is passed on when it has one.
                    if (response.oneKeyGame.account == null || "".equals(response.oneKeyGame.account)
                            || response.oneKeyGame.password == null || "".equals(response.oneKeyGame.password)) {
                        if (response.message != null && !response.message.equals("")) {
                            errorMsg = response.message;
                        }
                        errorCode = response.code;
                    } else {
                        // isStore chooses between saveAccountToDb and saveAccount, as in
                        // loginWithToken.
                        if(isStore){
                    		AccountStore.saveAccountToDb(context, response.oneKeyGame.account, response.oneKeyGame.password, SessionCache.getUserType(context), response.oneKeyGame.timestamp);	 
                    	}else {
                    		AccountStore.saveAccount(context, response.oneKeyGame.account, response.oneKeyGame.password, SessionCache.getUserType(context), response.oneKeyGame.timestamp);	
						}
                    	// Same session-id fallback as a token login: the SessionCache token, else
                    	// the user type as text.
                    	String tmpSid = SessionCache.getToken(context);
                        if(tmpSid == null || "".equals(tmpSid)){
                            tmpSid = SessionCache.getUserType(context) + "";
                        }

                        LoginResult loginResult = new LoginResult(tmpSid, response.oneKeyGame.account,
                                SessionCache.getExpireTime(context), 1, response.oneKeyGame.supportSmsPrices,
                                response.oneKeyGame.timestamp, response.oneKeyGame.sign, false, false);
                        // Recorded as an account login, so a later getSavedAccount reads this
                        // account's name and password.
                        SdkPrefs.setLoginType(context,  AppSignature.accountLoginType);
                        callback.callback(0, "SUCCEEDED", loginResult);
                        return;
                    }
                }
                // Failure either opens the login screen with the callback or reports the code and
                // message to it, depending on showLoginOnFail.
                if (showLoginOnFail) {
                    LoginActivity.login(ctx, true, callback, false);
                } else {
                    callback.callback(errorCode, errorMsg, null);
                }
            }
            
            protected OneKeyGameBundle fetchOneKeyLogin() {
                return LoginApiClient.getInstance(ctx).oneKeyLogin();
            }
            
        };
        if (loadingDialog != null) {
            LoadingDialog.dismissDialog(loadingDialog);
            loadingDialog = null;
        }
        
        if(showDialog){
            loadingDialog = LoadingDialog.showWaitingDialog(ctx, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    loginTask.setCancelled(true);
                    callback.callback(-2, "USER_QUIT", null);
                }
            });
        }
        loginTask.execute();
    }
    
    /**
     * SDK异步初始化接口
     */
    public synchronized void initAsync(final Application application, final ICallback callback) {
        // Initialises on a new plain thread with no dialog, so the callback runs on that thread
        // rather than on the UI thread.
        new Thread(new Runnable(){
            @Override
            public void run() {
                InitResult aInitResult = SdkInitHelper.initSdk(application);
                
                // A null result or a null callback reports nothing, and any exception thrown by
                // the callback is swallowed.
                if(aInitResult != null){
                    try {
                        if(callback != null){
                            if(aInitResult.code == InitResult.INIT_SUCCEEDED){
                                callback.call(true, "" + InitResult.INIT_SUCCEEDED,
                                        InitResult.INIT_SUCCEEDED_DESC);
                                return;
                            }
                            callback.call(false, "" + aInitResult.code, aInitResult.desc);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }
    
    /**
     * When the collector finalizes this manager, dismisses the shared dialog and marks every
     * stored task cancelled.
     */
    @Override
    protected void finalize() throws Throwable {
        if (this.loadingDialog != null) {
            LoadingDialog.dismissDialog(this.loadingDialog);
            this.loadingDialog = null;
        }
        if(this.loginTask != null){
            this.loginTask.setCancelled(true);
            this.loginTask = null;
        }
        if(this.operationTask != null){
            this.operationTask.setCancelled(true);
            this.operationTask = null;
        }
        if(this.initTask != null){
            this.initTask.setCancelled(true);
            this.initTask = null;
        }
        if(this.tokenLoginTask != null){
            this.tokenLoginTask.setCancelled(true);
            this.tokenLoginTask = null;
        }
        super.finalize();
    }
    
}
