/*
 * Test Activity that drives the SDK manager from buttons in the cmge_demo layout. onCreate finds
 * views by resource name through ResUtil, wires most buttons to the single onClick dispatcher and
 * pre-fills payParams; onClick then compares the clicked view id against ids resolved again by
 * name. Successful logins reveal the hidden payment layout and show the floating controller.
 * Payment buttons write feePointID into the shared payParams before each pay call, and the
 * lifecycle methods hide or show the controller and call onGameQuit on exit.
 */
package com.peldevik.overseas.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevik.overseas.sdk.payment.CmgePayListener;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.util.HashMap;

/**
 * SDK测试页面<br>
 */
public class CmgeSdkDemo extends Activity implements View.OnClickListener {
    private EditText propsIdInput;
    private EditText moneyInput;
    /**
     * Set true only by the single-game login and switch callbacks and false only by the netgameout
     * button; the other login buttons leave it unchanged. onResume shows the floating controller
     * only while it is false.
     */
    boolean loggedIn = false;
    private Button testLoginButton, loginButton, singleLoginButton, singleSwitchButton;

    private Button paymentOneButton, paymentOneFButton, openFloatButton, closeFloatButton, singlePayButton, openManagementButton,
            bindAccountButton, netGameOutButton, singleGameOutButton;

    private TextView demoMessage;
    private LinearLayout payLayout;
    /**
     * One map reused for every payment: onCreate fills the fixed entries and each pay button
     * overwrites only feePointID, so the value from the last click stays until the next one.
     */
    private HashMap<String, String> payParams = new HashMap<>();


    /**
     * 显示Toast提示
     */
    public void showToast(final String str) {
        // Posts to the UI thread so SDK callbacks can call it from whatever thread they run on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CmgeSdkDemo.this, str, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void finish() {
        // SDK cleanup runs before super.finish(); onDestroy calls onGameQuit again when the
        // Activity is destroyed.
        CmgeSdkManager.getInstance().onGameQuit(getBaseContext());
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: only the positive button calls finish, while cancelling or
        // the negative button closes the dialog and keeps the Activity open.
        new AlertDialog.Builder(this).setMessage("确定退出？")
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by resource name through ResUtil on every click, and the first matching
        // branch handles the view; an id matching no branch does nothing.
        int id = v.getId();
        {
            // Both login buttons call launchLoginActivity. This one passes true, while
            // testLoginModuleBtn passes false and also records a sample role after success.
            if (id == ResUtil.getId(getBaseContext(), "Button01")) {
                //登录
                CmgeSdkManager.getInstance().launchLoginActivity(CmgeSdkDemo.this,new ILoginCallback() {
                            @Override
                            public void callback(int arg0, String arg1,
                                                 LoginResult arg2) {
                                // Only success and user quit are handled, so any other code is
                                // ignored silently; arg2 is read only on success.
                                if (arg0 == ILoginCallback.SUCCEEDED) {
                                    showToast("Demo: [" + arg2.userName + "] 登录成功 ,id = " + arg2.userId);
                                    payLayout.setVisibility(View.VISIBLE);
                                    CmgeSdkManager.getInstance().showDragonController(CmgeSdkDemo.this, 0, 300, true);
                                } else if (arg0 == ILoginCallback.USER_QUIT) {
                                    Log.e("cmge_sdk_login_user_quit", arg1);
                                    showToast("Demo: 退出登录模块");
                                }
                            }
                        }, true);

            } else if (id == ResUtil.getId(getBaseContext(), "testLoginModuleBtn")) {
                //登录
                CmgeSdkManager.getInstance().launchLoginActivity(CmgeSdkDemo.this, new ILoginCallback() {
                    @Override
                    public void callback(int arg0, String arg1, LoginResult arg2) {

                        if (arg0 == ILoginCallback.SUCCEEDED) {
                            showToast("Demo: [" + arg2.userName + "] 登录成功 ,id = " + arg2.userId);
                            payLayout.setVisibility(View.VISIBLE);
                            CmgeSdkManager.getInstance().recordUserRole(CmgeSdkDemo.this, "s1231", "serverId2", "r1233", "熊猫4", "7");
                            CmgeSdkManager.getInstance().showDragonController(CmgeSdkDemo.this, 0, 600, true);
                        } else if (arg0 == ILoginCallback.USER_QUIT) {
                            Log.e("cmge_sdk_login_user_quit", arg1);
                            showToast("Demo: 退出登录模块");
                        }
                    }
                }, false);

            } else if (id == ResUtil.getId(getBaseContext(), "paymentBtnOne") || id == ResUtil.getId(getBaseContext(), "paymentBtnOneF")) {
                // The fee point falls back to a fixed default when the field is empty, so an empty
                // input still yields a pay request.
                String feePoint = propsIdInput.getText().toString();
                String gprice = moneyInput.getText().toString();
                if ("".equals(feePoint)) {
                    feePoint = "101191397";
                }

                // 金额仅做格式校验，不参与支付参数
                if (!"".equals(gprice)) {
                    // An empty amount skips the check; "12a" throws NumberFormatException and
                    // returns before payParams is touched, while "12" passes and is then
                    // discarded.
                    try {
                        Integer.parseInt(gprice);
                    } catch (NumberFormatException e) {
                        showToast("Demo: 金额须为整数");
                        return;
                    }
                }

                // paymentBtnOne and paymentBtnOneF send identical requests and differ only in the
                // toast text shown for the result.
                if(id == ResUtil.getId(getBaseContext(), "paymentBtnOne")){
                    payParams.put("feePointID", feePoint);
                    CmgeSdkManager.getInstance().pay(CmgeSdkDemo.this, payParams, new CmgePayListener() {

                        @Override
                        public void onPayFinish(PayCallbackInfo arg0) {
                            Toast.makeText(CmgeSdkDemo.this, arg0.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if(id == ResUtil.getId(getBaseContext(), "paymentBtnOneF")){
                    payParams.put("feePointID", feePoint);
                    CmgeSdkManager.getInstance().pay(CmgeSdkDemo.this, payParams, new CmgePayListener() {

                        @Override
                        public void onPayFinish(PayCallbackInfo arg0) {
                            Toast.makeText(CmgeSdkDemo.this, "ＤＥＭＯ" + arg0.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } else if (id == ResUtil.getId(getBaseContext(), "paymentBtnTwo")) {

                // The single-game payment sets feePointID to an empty string, so each pay branch
                // writes it again before calling pay.
                payParams.put("feePointID", "");
                CmgeSdkManager.getInstance().singleGamePay(CmgeSdkDemo.this, payParams, new CmgePayListener() {

                    @Override
                    public void onPayFinish(PayCallbackInfo arg0) {
                        Toast.makeText(CmgeSdkDemo.this, arg0.toString(), Toast.LENGTH_SHORT).show();
                    }
                });

            } else if (id == ResUtil.getId(getBaseContext(), "openMBtn")) {

                CmgeSdkManager.getInstance().openUserManagementCenter(getBaseContext());

            } else if (id == ResUtil.getId(getBaseContext(), "closefloat")) {
                CmgeSdkManager.getInstance().hideDragonController(getBaseContext());

            } else if (id == ResUtil.getId(getBaseContext(), "openfloat")) {
                CmgeSdkManager.getInstance().showDragonController(getBaseContext(), 0, 100, true);

            } else if (id == ResUtil.getId(getBaseContext(), "netgameout")) {
                // Clearing loggedIn makes the next onResume show the floating controller again.
                loggedIn = false;
                CmgeSdkManager.getInstance().onGameQuit(CmgeSdkDemo.this);

            } else if (id == ResUtil.getId(getBaseContext(), "singlegameout")) {
                CmgeSdkManager.getInstance().singleGameQuit(CmgeSdkDemo.this, new ICmgeGameQuitCallBack() {

                    @Override
                    public void callback() {
                        // The quit callback ends the whole process with status 0, so neither
                        // finish nor onDestroy runs.
                        System.exit(0);
                    }
                });

            } else if (id == ResUtil.getId(getBaseContext(), "bindMBtn")) {

                //切换账号
                CmgeSdkManager.getInstance().switchLoginAccount(
                        CmgeSdkDemo.this, new ILoginCallback() {
                            @Override
                            public void callback(int arg0, String arg1, LoginResult arg2) {
                                // Same handling as testLoginModuleBtn, with a different sample
                                // role and controller position.
                                if (arg0 == ILoginCallback.SUCCEEDED) {
                                    showToast("Demo: [" + arg2.userName + "] 登录成功 ,id = " + arg2.userId);
                                    payLayout.setVisibility(View.VISIBLE);
                                    CmgeSdkManager.getInstance().recordUserRole(CmgeSdkDemo.this, "s1232", "serverId3", "r1234", "熊猫5", "9");
                                    CmgeSdkManager.getInstance().showDragonController(CmgeSdkDemo.this, 0, 800, true);
                                } else if (arg0 == ILoginCallback.USER_QUIT) {
                                    Log.e("cmge_sdk_login_user_quit", arg1);
                                    showToast("Demo: 退出登录模块");
                                }
                            }
                        }, false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view are found by name through ResUtil, so each named id must exist
        // in the layout, or findViewById returns null and the next call on that view throws.
        setContentView(ResUtil.getLayoutId(getBaseContext(), "cmge_demo"));
        demoMessage = (TextView) findViewById(ResUtil.getId(getBaseContext(), "DemoMsg"));
        testLoginButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "testLoginModuleBtn"));
        testLoginButton.setOnClickListener(CmgeSdkDemo.this);
        testLoginButton.setVisibility(View.VISIBLE);

        singleLoginButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "singleLoginModuleBtn"));
        singleSwitchButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "singleChangebuttom"));
        // The single-game login is given the button itself, with true and a callback; the demo
        // sets no click listener of its own on singleLoginButton.
        CmgeSdkManager.getInstance().singleGameLunchLogin(this, singleLoginButton, true, new ILoginCallback() {
            @Override
            public void callback(int code, String msg, LoginResult loginResult) {
                // Unlike the other login callbacks, every non-success code is shown as an error
                // toast, and success sets loggedIn and hides the demo message.
                if (ILoginCallback.SUCCEEDED == code) {
                    showToast("Demo: [" + loginResult.userName + "] 登录成功 ,id = " + loginResult.userId);
                    loggedIn = true;
                    demoMessage.setVisibility(View.GONE);
                    payLayout.setVisibility(View.VISIBLE);
                } else {
                    showToast("err info:" + msg);
                }
            }
        });
        // The switch button calls the SDK through its own listener instead of the shared onClick.
        singleSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CmgeSdkManager.getInstance().singleGameSwitchLoginAccount(CmgeSdkDemo.this, new ILoginCallback() {
                    @Override
                    public void callback(int code, String msg, LoginResult loginResult) {
                        if (ILoginCallback.SUCCEEDED == code) {
                            showToast("Demo: [" + loginResult.userName + "] 登录成功 ,id = " + loginResult.userId);
                            demoMessage.setVisibility(View.GONE);
                            loggedIn = true;
                            payLayout.setVisibility(View.VISIBLE);
                        } else {
                            showToast("err info:" + msg);
                        }
                    }
                });
            }
        });

        loginButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "Button01"));
        loginButton.setOnClickListener(CmgeSdkDemo.this);
        loginButton.setVisibility(View.VISIBLE);

        payLayout = (LinearLayout) findViewById(ResUtil.getId(getBaseContext(), "slyx_demo_pay"));
        // The payment controls stay hidden until a login callback reports success.
        payLayout.setVisibility(View.GONE);

        moneyInput = (EditText) findViewById(ResUtil.getId(getBaseContext(), "slyx_demo_money"));
        propsIdInput = (EditText) findViewById(ResUtil.getId(getBaseContext(), "slyx_demo_propsid"));
        // Prefilled fee point; the fallback in onClick applies only once the user clears this
        // field.
        propsIdInput.setText("101271486");

        paymentOneButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "paymentBtnOne"));
        paymentOneButton.setOnClickListener(CmgeSdkDemo.this);

        paymentOneFButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "paymentBtnOneF"));
        paymentOneFButton.setOnClickListener(CmgeSdkDemo.this);

        singlePayButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "paymentBtnTwo"));
        singlePayButton.setText("单机支付");
        singlePayButton.setOnClickListener(CmgeSdkDemo.this);

        openManagementButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "openMBtn"));
        openManagementButton.setOnClickListener(CmgeSdkDemo.this);

        bindAccountButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "bindMBtn"));
        bindAccountButton.setOnClickListener(CmgeSdkDemo.this);

        openFloatButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "openfloat"));
        openFloatButton.setOnClickListener(CmgeSdkDemo.this);

        closeFloatButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "closefloat"));
        closeFloatButton.setOnClickListener(CmgeSdkDemo.this);

        netGameOutButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "netgameout"));
        netGameOutButton.setOnClickListener(CmgeSdkDemo.this);

        singleGameOutButton = (Button) findViewById(ResUtil.getId(getBaseContext(), "singlegameout"));
        singleGameOutButton.setOnClickListener(CmgeSdkDemo.this);

        // Fixed sample values under the same strings CmgeHwSdkManager defines as EXTRA_ constants;
        // feePointID is absent here and is set on each payment click.
        payParams.put("server", "s123");
        payParams.put("serverId", "serverId");
        payParams.put("role", "武神");
        payParams.put("roleId", "1010");
        payParams.put("goodsDes", "100金币");
        payParams.put("goodsName", "100金币");
        payParams.put("title", "");
        payParams.put("callBackInfo", "1234567890");

    }

    @Override
    public void onDestroy() {
        // Cleanup also runs on destruction, so it happens when the system destroys the Activity
        // without finish; after finish it runs a second time.
        CmgeSdkManager.getInstance().onGameQuit(getBaseContext());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // The controller is hidden whenever the Activity pauses; onResume decides whether to show
        // it again.
        CmgeSdkManager.getInstance().hideDragonController(getBaseContext());
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The controller reappears on resume only while no single-game login has succeeded; once
        // loggedIn is true it stays hidden after a pause.
        if (!loggedIn) {
            CmgeSdkManager.getInstance().showDragonController(getBaseContext(), 0, 300, true);
        }
        super.onResume();
    }

}
