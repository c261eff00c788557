/*
 * This Unity player activity has public methods that drive the CmgeSdkManager SDK and the
 * platform. They take plain or JSON strings and report outcomes to Unity through
 * UnityPlayer.UnitySendMessage, mostly to the "__SingletonGlobal__" object. The static instance
 * set in onCreate is the Context behind getContext, AppName and CopyTextToClipboard, so these need
 * onCreate to have run first. The SDK's dragon controller is shown on resume and after a
 * successful login, and hidden on pause or a cancelled login. onGameQuit is reached from exit,
 * finish and onDestroy.
 */
package com.jalneto.cpch.gg;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.peldevik.overseas.sdk.CmgeSdkManager;
import com.peldevik.overseas.sdk.ILoginCallback;
import com.peldevik.overseas.sdk.LoginResult;
import com.peldevik.overseas.sdk.payment.CmgePayListener;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {


	/**
	 * Shared by every PayClick call: each call overwrites the same nine keys before handing the
	 * map to pay, so entries never pile up.
	 */
	private HashMap<String,String> paramsMap = new HashMap<String,String>();
	/**
	 * Static holder for the clipboard service, fetched again on every CopyTextToClipboard call.
	 */
	public static ClipboardManager clipboard;
	private static Context instance;          // 本地Context对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Publishes this activity for the static accessors; a later instance replaces the earlier
		// one, and nothing clears it.
		instance = this;
	}

	// login control
	public void login() {
		// On success the user id, timestamp and sign are joined with '#' and sent to Unity's
		// LoginSuecessResult, e.g. id 42, time 1700, sign ab gives "42#1700#ab". Codes other than
		// SUCCEEDED and USER_QUIT get no handling.
		CmgeSdkManager.getInstance().launchLoginActivity(this, new ILoginCallback() {
			@Override
			public void callback(int retCode, String retDesc, LoginResult result) {
				if(retCode == ILoginCallback.SUCCEEDED){
					Log.d("cmge", retDesc);
					String userInfoText = result.userId + "#" + result.timestamp + "#" + result.sign;
					Log.d("cmge", userInfoText);
					// 登录成功，启动游戏...
					// userId、timestamp、sign用来判断此次登录是否有效
					UnityPlayer.UnitySendMessage("__SingletonGlobal__","LoginSuecessResult",userInfoText);  //登录成功
					OpenFuChuang();
				}else if (retCode == ILoginCallback.USER_QUIT) {   //用户取消登录
					// 登录取消
					Log.d("cmge", retDesc);
					CloseFuChuang();
				}
			}
		},true);
	}

	/**
	 * Uses the same arguments (0, 300, true) that onResume passes, so login and resume place the
	 * controller alike.
	 */
	void OpenFuChuang(){
		CmgeSdkManager.getInstance().showDragonController(this,0,300,true);
	}

	/**
	 * Hides the controller the same way onPause does.
	 */
	void  CloseFuChuang(){
		CmgeSdkManager.getInstance().hideDragonController(this);
	}
	// logout control
	public void logout() {
		// Only notifies Unity with "0"; no SDK call is made here.
		UnityPlayer.UnitySendMessage("__SingletonGlobal__","LogOutResult","0");

	}

	// switch over control
	public void  switchLogin(){
		// Opens the same login screen as login, but success only reshows the controller: the
		// LoginResult is not forwarded, so Unity receives no new user info after a switch.
		CmgeSdkManager.getInstance().launchLoginActivity(this, new ILoginCallback() {
			@Override
			public void callback(int retCode, String retDesc, LoginResult loginResult) {
				if(retCode == ILoginCallback.SUCCEEDED){
					Log.d("cmge", retDesc);
					OpenFuChuang();
				}else if (retCode == ILoginCallback.USER_QUIT) { //用户取消切换
					// 取消切换帐号的操作
					Log.d("cmge", retDesc);
					CloseFuChuang();
				}
			}
		},true);
	}
	// exit control
	public void exit(){
		// The same quit hook also runs from finish and onDestroy.
		CmgeSdkManager.getInstance().onGameQuit(this);
	}
	// pay control
	public void PayClick(String Pdata){
		int amount,ratio;
		String PId = "",Pname= "",Pinfo = "",roleid ="",serverid ="",servername = "",rolename = "",callBackInfo = "",extension = "";
		// optInt and optString give 0 or an empty string for missing keys, so only malformed JSON
		// throws here; the catch then leaves every string at its empty initial value, and the
		// payment is still sent with blank fields.
		try {
			JSONObject jsonText = new JSONObject(Pdata);
			amount =  jsonText.optInt("coinNum");
			ratio = jsonText.optInt("ratio");
			PId = jsonText.optString("productID"); //商品ID
			 Pname = jsonText.optString("productName");//商品名称
			Pinfo = jsonText.optString("productDesc"); //商品信息
			int PPrice = jsonText.optInt("price");// 商品价格
			int PCount = jsonText.optInt("buyNum"); //商品数量
			 roleid = jsonText.optString("roleID"); //角色id
			rolename = jsonText.optString("roleName");//角色名称
			int roleLevel = jsonText.optInt("roleLevel");//角色等级
			serverid = jsonText.optString("serverID");//服务器id
			 servername = jsonText.optString("serverName");//服务器名称
			String Pvip = jsonText.optString("vip");//vip等级
			String ExPayNotifyUrl = jsonText.optString("payNotifyUrl"); //游戏支付后通知服务器URL
			 // The JSON key "extension" feeds callBackInfo, while "orderID" goes into the local
			 // named extension.
			 callBackInfo = jsonText.optString("extension");//游戏拓展字段
			 extension = jsonText.optString("orderID");
		} catch (Exception e) {
			e.printStackTrace();
		}
		paramsMap.put("server", servername);
		paramsMap.put("serverId", serverid);
		paramsMap.put("role", rolename);
		paramsMap.put("roleId", roleid);
		paramsMap.put("goodsDes",Pinfo);   //商品描述
		paramsMap.put("goodsName",Pname);  //商品名称
		paramsMap.put("feePointID", PId);
		// The title is a fixed string, not read from the JSON.
		paramsMap.put("title","充值");
		paramsMap.put("callBackInfo", callBackInfo);
		// The finish listener has an empty body, so this method reports no payment result to
		// Unity.
		CmgeSdkManager.getInstance().pay(this, paramsMap, new CmgePayListener() {
			@Override
			public void onPayFinish(PayCallbackInfo payCallbackInfo) {
				// 支付结束
			}
		});
	}
	// role data control
	public void SetData(String s){
		String userid,rolesname,servername;
		int roletype;
		Log.e("enterGame",s);
		try {
			// Malformed JSON lands in the catch below, so nothing is recorded for it.
			JSONObject jsonText = new JSONObject(s);
			userid = jsonText.optString("userID"); //用户编码ID
			String roleid = jsonText.optString("roleID"); //角色id
			 rolesname = jsonText.optString("roleName");//角色名称
			String lvl = jsonText.optString("roleLevel");//角色等级
			// optLong gives 0 for a missing roleCTime, which becomes "0".
			String roleCreateTime = String.valueOf(jsonText.optLong("roleCTime"));//角色创建时间
			String payLevel = jsonText.optString("payLevel");//vip等级
			String serverid = jsonText.optString("serverID");//服务器id
			servername = jsonText.optString("serverName");//服务器名称
			String RoldeName = jsonText.optString("userName");//用户名称
			String extendInfo = jsonText.optString("extension");//扩展字段
			// Only dataType 3 and 4 record anything, and both make the identical recordUserRole
			// call; any other value, including the 0 from a missing key, matches no case.
			roletype = jsonText.optInt("dataType"); //游戏埋点类型
			switch(roletype){
				case 3:{
					// 角色进入游戏
					CmgeSdkManager.getInstance().recordUserRole(this, serverid, servername, roleid, rolesname, lvl);
					break;
				}

				case 4:{
					//角色升级
					CmgeSdkManager.getInstance().recordUserRole(this, serverid, servername, roleid, rolesname, lvl);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns null until an instance of this activity has been created.
	 */
	public static Context getContext() {
		return instance;
	}

	/**
	 * Returns the application label from the manifest info, or null if the lookup throws; static
	 * synchronized, so callers serialize on the class.
	 */
	public synchronized static String getAppName(Context context) {
		String appName=null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Concatenating with an empty string turns the CharSequence label into a String.
			appName = "" + info.loadLabel(context.getPackageManager());
			Log.d("\u7a33\u5b9a\u3001\u53ef\u9760\u83b7\u53d6App\u540d\u79f0", appName);
		} catch (Exception e) {
			e.printStackTrace();
			appName = null;
		}
		return appName;
	}

	public  String AppName(){
		// Passes the static instance, not this, so the result depends on onCreate having run.
		String AppName = getAppName(instance);
		return  AppName;

	}
	//获取渠道ID
	public String ChannelId(){
		// Fixed value; no lookup is made.
		String Id = "0";
		return Id;
	}
	public void getUniquePsuedoID() {

	}


	public void CopyTextToClipboard(String str) throws  Exception{
		// A calling thread may have no Looper; one is prepared here before the system service is
		// fetched.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		clipboard =(ClipboardManager) instance
				.getSystemService(Context.CLIPBOARD_SERVICE);


		// "data" is only the clip's label; str is the copied text.
		ClipData clip = ClipData.newPlainText("data", str);

		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Sends the named application meta-data string to Unity's ResultMeta; an absent name or a
	 * NameNotFoundException sends null.
	 */
	public  void getMeta(String MetaName) {
		String msg = null;
		PackageManager pm = getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString(MetaName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage("__SingletonGlobal__",
		"ResultMeta", msg);
	}

	public void joinQQGroup(String args) {
		Intent intent= new Intent();
		// args is appended as-is at the end of the fixed, already percent-encoded URI.
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + args));
		try{
		// startActivity throws when no installed app handles this URI; the catch turns that into a
		// JoinShiBai message to Unity.
		startActivity(intent);
	} catch (Exception e) { UnityPlayer.UnitySendMessage("__SingletonGlobal__", "JoinShiBai", "未安装手Q或安装的版本不支持");
	}
	}

	public void DetectionUpdate(){
		// Only sends InitGame with "1" to the StartUp object; nothing is checked here.
		UnityPlayer.UnitySendMessage("StartUp","InitGame", "1");
	}

	@Override
	public void onDestroy() {

		// Runs the quit hook before super.onDestroy, using the base context rather than this.
		CmgeSdkManager.getInstance().onGameQuit(getBaseContext());
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Paired with the hide in onPause, so the controller shows only while the activity is
		// resumed.
		CmgeSdkManager.getInstance().showDragonController(getBaseContext(), 0, 300, true);
		super.onResume();
	}

	@Override
	protected void onPause() {
		CmgeSdkManager.getInstance().hideDragonController(getBaseContext());
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void finish() {
		// Since finishing leads on to onDestroy, a finish call reaches onGameQuit twice.
		CmgeSdkManager.getInstance().onGameQuit(getBaseContext());
		super.finish();
	}
}
