/*
 * Test screen that wires one button to each CmgeHwSdkManager call: account login, auto-login,
 * login by user ID, binding and unbinding Facebook or Google, listing bound IDs, and payment.
 * onCreate resolves each button's view ID by name and keeps it in a field, and onClick compares
 * the clicked view's ID against those fields to choose the call. Every SDK result is shown as a
 * toast through showMessage. Two fields carry state between calls: login results fill userId, and
 * the bound-ID lookups fill thirdUserId, which the user-ID login then sends. Three check boxes act
 * as a single choice that sets selectedThirdType for unbinding.
 */
package com.peldevik.overseas.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.peldevik.overseas.sdk.payment.CmgePayListener;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.util.HashMap;
import java.util.List;

public class CmgeHwSdkDemo extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Button gaCountLoginButton;
	/**
	 * Each ID field is resolved by name in onCreate and kept so onClick can match the clicked view
	 * against it.
	 */
	private int gaCountLoginId;

	private Button autoLoginButton;
	private int autoLoginId;

	private Button userIdLoginButton;
	private int userIdLoginId;

	private Button bindFbButton;
	private int bindFbId;

	private Button bindGoogleButton;
	private int bindGoogleId;

	private Button payButton;
	private int payId;

	private Button sfbLoginButton;
	private int sfbLoginId;

	private Button sgoogleLoginButton;
	private int sgoogleLoginId;

	private Button unbindButton;
	private int unbindId;

	// 添加checkbox
	private CheckBox googleCheckBox;
	private CheckBox facebookCheckBox;
	private CheckBox gameCenterCheckBox;

	// 第三方类型
	private int selectedThirdType = 1;

	/**
	 * Filled in onCreate in google, facebook, game-center order; onCheckedChanged turns a box's
	 * position in this order into selectedThirdType.
	 */
	CheckBox[] checkBoxes = new CheckBox[3];

	public void showMessage(final String errCode, final String msg) {
		// Posts the toast to the UI thread, so SDK callbacks can call this whatever thread they
		// run on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CmgeHwSdkDemo.this, "errCode:" + errCode + ",msg:" + msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	private String userId = "";
	/**
	 * Empty until a Facebook or Google bound-ID lookup fills it; the user-ID login sends whatever
	 * it holds at that moment.
	 */
	private String thirdUserId = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is handed to the SDK manager before the default handling.
		CmgeHwSdkManager.getInstance().onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 当前选中的设置为true
		if (isChecked) {
			// Checks the tapped box and unchecks the others, e.g. tapping the second (facebook)
			// box sets selectedThirdType to 2. An uncheck calls this with isChecked false and is
			// ignored, so unchecking the only checked box leaves selectedThirdType as it was.
			for (int i = 0; i < checkBoxes.length; i++) {
				if (checkBoxes[i].getText().toString().equals(buttonView.getText().toString())) {
					checkBoxes[i].setChecked(true);
					selectedThirdType = i + 1;
				} else {
					checkBoxes[i].setChecked(false);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {

		// 游客/GA通行证登录
		if (v.getId() == gaCountLoginId) {

			CmgeHwSdkManager.getInstance().generateAccountLogin(CmgeHwSdkDemo.this, new ILoginCallback() {
				@Override
				public void callback(int code, String msg, LoginResult result) {
					showMessage(code + "", msg);
					if (result != null) {
						Log.e("__MY_LOG__", result.toString());
						userId = result.userId;
					}
				}
			});

		}

		// 自动登录
		else if (v.getId() == autoLoginId) {

			CmgeHwSdkManager.getInstance().autoLogin(CmgeHwSdkDemo.this, new ILoginCallback() {
				@Override
				public void callback(int code, String msg, LoginResult result) {
					showMessage(code + "", msg);
					if (result != null) {
						Log.e("__MY_LOG__", result.toString());
						userId = result.userId;
					}
				}
			});

		}

		// 通过用户ID快速登录
		else if (v.getId() == userIdLoginId) {

			// Sends thirdUserId, so a Facebook or Google bound-ID lookup must run first; before
			// that it sends an empty string.
			CmgeHwSdkManager.getInstance().loginWithUserId(this, thirdUserId, new ILoginCallback() {
				@Override
				public void callback(int code, String msg, LoginResult result) {
					showMessage(code + "", msg);
					if (result != null) {
						Log.e("__MY_LOG__", result.toString());
					}
				}
			});

		}

		// 绑定FB
		else if (v.getId() == bindFbId) {

			CmgeHwSdkManager.getInstance().bindingThirdPartyWithType(this,
					CmgeHwSdkManager.EnumThirdType.TFACE_BOOK.getValue(), new IBindThirdCallback() {

						@Override
						public void call(boolean success, String errCode, String msg, String extra) {

							// The binding outcome is only shown; nothing is stored.
							showMessage(errCode, msg);

						}
					});
		}

		// 绑定Google
		else if (v.getId() == bindGoogleId) {

			CmgeHwSdkManager.getInstance().bindingThirdPartyWithType(this,
					CmgeHwSdkManager.EnumThirdType.TGOOGLE.getValue(), new IBindThirdCallback() {

						@Override
						public void call(boolean success, String errCode, String msg, String extra) {

							showMessage(errCode, msg);

						}
					});

		}

		// 支付
		else if (v.getId() == payId) {
			// Fixed sample order values, sent to the SDK as they stand.
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("server", "s123");
			params.put("serverId", "serverId");
			params.put("role", "武神");
			params.put("roleId", "1010");

			params.put("goodsDes", "100金币");
			params.put("goodsName", "100金币");
			params.put("feePointID", "101191397");
			params.put("title", "");
			params.put("callBackInfo", "1234567890");

			CmgeHwSdkManager.getInstance().pay(CmgeHwSdkDemo.this, params, new CmgePayListener() {
				@Override
				public void onPayFinish(PayCallbackInfo info) {

					showMessage("", info.toString());

				}
			});
		}

		// 使用FB登录
		else if (v.getId() == sfbLoginId) {

			CmgeHwSdkManager.getInstance().getBindingUserIdsWithType(this,
					CmgeHwSdkManager.EnumThirdType.TFACE_BOOK.getValue(), new IOperationThirdCallback() {

						@Override
						public void operationCallback(boolean success, String errCode, String msg, List<String> data,
								String extra) {

							showMessage(errCode, msg);

							try {
								// Each ID overwrites the previous one, so the last entry in the
								// list is kept; a null list throws here and the empty catch leaves
								// thirdUserId unchanged.
								for (String _userId : data) {
									thirdUserId = _userId;
									Log.e("__MY_LOG__", _userId);
								}
							} catch (Exception e) {

							}
						}
					});

		}

		// 使用Google登录
		else if (v.getId() == sgoogleLoginId) {

			CmgeHwSdkManager.getInstance().getBindingUserIdsWithType(this,
					CmgeHwSdkManager.EnumThirdType.TGOOGLE.getValue(), new IOperationThirdCallback() {

						@Override
						public void operationCallback(boolean success, String errCode, String msg, List<String> data,
								String extra) {

							showMessage(errCode, msg);

							try {
								// Same as the Facebook lookup: the last listed Google ID is the
								// one kept.
								for (String _userId : data) {
									thirdUserId = _userId;
									Log.e("__MY_LOG__", _userId);
								}
							} catch (Exception e) {

							}
						}
					});

		}

		// 解绑
		else if (v.getId() == unbindId) {

			// Uses the type picked with the check boxes, 1 until a box is checked.
			CmgeHwSdkManager.getInstance().unBindingThirdPartyWithType(this, selectedThirdType, new IBindThirdCallback() {

				@Override
				public void call(boolean success, String errCode, String msg, String extra) {

					showMessage(errCode, msg + " ,issuccess:" + success);
				}
			});
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout and every view ID are looked up by name at runtime; each view must exist in
		// the layout, or the setOnClickListener calls below fail on null.
		setContentView(ResUtil.getLayoutId(this, "cmge_hw_demo"));

		gaCountLoginId = ResUtil.getId(this, "gacountlogin");
		gaCountLoginButton = (Button) findViewById(gaCountLoginId);
		gaCountLoginButton.setOnClickListener(this);

		autoLoginId = ResUtil.getId(this, "autologin");
		autoLoginButton = (Button) findViewById(autoLoginId);
		autoLoginButton.setOnClickListener(this);

		userIdLoginId = ResUtil.getId(this, "useridlogin");
		userIdLoginButton = (Button) findViewById(userIdLoginId);
		userIdLoginButton.setOnClickListener(this);

		bindFbId = ResUtil.getId(this, "bindfb");
		bindFbButton = (Button) findViewById(bindFbId);
		bindFbButton.setOnClickListener(this);

		bindGoogleId = ResUtil.getId(this, "bindgoogle");
		bindGoogleButton = (Button) findViewById(bindGoogleId);
		bindGoogleButton.setOnClickListener(this);

		payId = ResUtil.getId(this, "pay");
		payButton = (Button) findViewById(payId);
		payButton.setOnClickListener(this);

		sfbLoginId = ResUtil.getId(this, "sfblogin");
		sfbLoginButton = (Button) findViewById(sfbLoginId);
		sfbLoginButton.setOnClickListener(this);

		sgoogleLoginId = ResUtil.getId(this, "sgooglelogin");
		sgoogleLoginButton = (Button) findViewById(sgoogleLoginId);
		sgoogleLoginButton.setOnClickListener(this);

		unbindId = ResUtil.getId(this, "unbind");
		unbindButton = (Button) findViewById(unbindId);
		unbindButton.setOnClickListener(this);

		// 添加checkbox处理
		googleCheckBox = (CheckBox) findViewById(ResUtil.getId(getBaseContext(), "cb_google"));
		googleCheckBox.setOnCheckedChangeListener(this);
		checkBoxes[0] = googleCheckBox;

		facebookCheckBox = (CheckBox) findViewById(ResUtil.getId(getBaseContext(), "cb_facebook"));
		facebookCheckBox.setOnCheckedChangeListener(this);
		checkBoxes[1] = facebookCheckBox;

		gameCenterCheckBox = (CheckBox) findViewById(ResUtil.getId(getBaseContext(), "cb_gemecenter"));
		gameCenterCheckBox.setOnCheckedChangeListener(this);
		checkBoxes[2] = gameCenterCheckBox;

		// Initialization starts last, after every listener is in place; its result is only shown
		// and logged.
		CmgeHwSdkManager.getInstance().init(this, new ICallback() {

			@Override
			public void call(boolean success, String errCode, String msg) {
				showMessage(errCode + "", msg);
				if (msg != null) {
					Log.e("__MY_LOG__", msg.toString());
				}
			}
		});

	}

}
