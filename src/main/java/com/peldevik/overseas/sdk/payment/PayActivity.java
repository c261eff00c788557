/*
 * Shows the in-game payment screen and reports one result to the caller. In sandbox mode `start`
 * hands the purchase to `PurchaseLauncher`; otherwise it launches this activity with the caller's
 * parameters copied into the Intent. `onCreate` copies those extras into a `ChargeStyle` request
 * and a `PayParams`, then runs `payListTask`. On its result the task filters the channels against
 * `PaymentIds` and builds the layout. It then shows a `PayListView`, an embedded `CmgeWebView` for
 * a `MOL_109` channel, or a `PayErrorView`. Screens are pushed onto `viewStack` by `switchView`;
 * `finishPage` pops one level or, at the bottom, reports a -1 result to the static `payListener`
 * and closes.
 */
package com.peldevik.overseas.sdk.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.config.PermissionMask;
import com.peldevik.overseas.sdk.common.info.BaseResult;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.JsonParser;
import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.StringUtil;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.common.views.LoadingDialog;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeList;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeStyle;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeStyleResponse;
import com.peldevik.overseas.sdk.payment.common.entity.PayCallbackInfo;
import com.peldevik.overseas.sdk.payment.common.entity.PayParams;
import com.peldevik.overseas.sdk.payment.common.entity.PaymentIds;
import com.peldevik.overseas.sdk.payment.common.entity.TradeNoInfo;
import com.peldevik.overseas.sdk.payment.common.views.CmgeWebView;
import com.peldevik.overseas.sdk.payment.common.views.PayErrorView;
import com.peldevik.overseas.sdk.payment.common.views.PayListView;
import com.peldevik.overseas.sdk.payment.common.views.PaySuccessDialog;
import com.peldevik.overseas.sdk.payment.googleplay.PurchaseLauncher;
import com.peldevik.overseas.sdk.payment.mycard.IngameView;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class PayActivity extends BaseActivity implements OnClickListener {
    private Context activityContext;
    /**
     * Static so that `start` can hand the listener to the activity it launches. Only the
     * non-sandbox path sets it, and each such call replaces it. `finishPage` and the result dialog
     * buttons read it.
     */
    public static CmgePayListener payListener;
    private LinearLayout logoBar;
    private ScrollView contentScroll;
    /**
     * Holds every Intent extra, including title and callBackInfo. It is passed to the list and web
     * views and is read for the title and for the fee point in the failure result.
     */
    private PayParams payInfo;
    /**
     * Carries only serverId, roleId and feePointId; it is the request that `loadPayList` sends.
     */
    private ChargeStyle requestInfo;
    /**
     * Always the top of `viewStack` after `switchView` or `finishPage`; `onBackPressed` also
     * overwrites it with the peeked view.
     */
    private BaseView currentView;

    private Dialog loadingDialog;

    private ImageView backButton;
    private TextView titleView;
    private LinearLayout webContent;
    
    /**
     * Navigation history of content views. With a size of 1 or less, back closes the activity with
     * a failure result instead of popping.
     */
    private Stack<BaseView> viewStack = new Stack<BaseView>();

    /**
     * Recreated on each `showPayResult` call. The button handlers read this field, so they act on
     * the most recently created dialog.
     */
    PaySuccessDialog messageDialog;

    /**
     * Kept in a field so that cancelling the loading dialog can flag the task as cancelled.
     */
    ActivityTask<String> payListTask = null;
    /**
     * Set only when the filtered list contains a `MYCARD_56` channel; otherwise it stays null and
     * is passed to `PayListView` as null.
     */
    public TradeNoInfo[] billingInfos;

    /**
     * In sandbox mode the whole params map and the listener go straight to `PurchaseLauncher`, and
     * no activity starts. Otherwise only the nine named keys are copied into extras. Other keys
     * are dropped, and a missing key becomes a null extra.
     */
    public static void start(Context context, HashMap<String, String> params, CmgePayListener listener) {
        if (AppSignature.sandboxMode) { // 如果是SandBox接口，不弹出充值列表，使用内购
            PurchaseLauncher.launchPurchase(context, params, listener);
        } else {
            Intent intent = new Intent();
            PayActivity.payListener = listener;
            // 获取对应参数项
            intent.putExtra("server", params.get("server"));
            intent.putExtra("serverId", params.get("serverId"));
            intent.putExtra("roleId", params.get("roleId"));
            intent.putExtra("role", params.get("role"));
            intent.putExtra("goodsName", params.get("goodsName"));
            intent.putExtra("goodsDes", params.get("goodsDes"));
            intent.putExtra("feePointID", params.get("feePointID"));
            intent.putExtra("callBackInfo", params.get("callBackInfo"));
            intent.putExtra("title", params.get("title"));
            // Needed because `context` may not be an Activity, and starting an activity from a
            // non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(context, PayActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Keeps only channels whose payment id is in `getAvailablePaymentIds`, in server order. A null
     * or empty input returns null, but when nothing passes it returns an empty array, so callers
     * check both. For example, if two of three channels have available ids, the result has length
     * 2 and keeps their order.
     */
    private ChargeList[] filterPaymentChannels(ChargeList[] lists) {
        if (lists == null || lists.length == 0) {
            return null;
        }
        ArrayList<ChargeList> listsToShow = new ArrayList<ChargeList>();
        List<Integer> availablePayIds = PaymentIds.getAvailablePaymentIds();
        for (ChargeList chargeList : lists) {
            if (availablePayIds.contains(chargeList.getPaymentId())) {
                listsToShow.add(chargeList);
                // Only a `MYCARD_56` channel that passed the filter supplies billing data; if
                // several do, the last one wins.
                if (chargeList.getPaymentId() == PaymentIds.MYCARD_56) {
                    billingInfos = JsonParser.parseObjectArray(TradeNoInfo.class, chargeList.getBillingInfoStr());
                }
            }
        }
        // Sized exactly, so `toArray` fills and returns this same array.
        lists = new ChargeList[listsToShow.size()];
        return listsToShow.toArray(lists);
    }

    /**
     * Inflates the layout and looks up the shared widgets. It must run before `switchView` or
     * `updateContent`, which use `contentScroll`. `onResult` calls it on both the success and
     * error paths. It can run twice in one `onResult` when no screen was chosen, and the second
     * `setContentView` replaces the first layout.
     */
    private void initViews() {
        // 创建充值页面试图窗口并显示
        setContentView(ResUtil.getLayoutId(activityContext, "cmge_pay_activity"));

        // 二级界面返回按钮绑定事件
        backButton = (ImageView) findViewById(ResUtil.getId(activityContext, "cmge_pay_back"));
        backButton.setOnClickListener(this);

        // 二级界面标题栏标题文本初始化
        titleView = (TextView) findViewById(ResUtil.getId(activityContext, "cmge_pay_title"));

        contentScroll = (ScrollView) findViewById(ResUtil.getId(activityContext, "cmge_pay_content"));
        contentScroll.requestFocus();
        webContent = (LinearLayout) findViewById(ResUtil.getId(activityContext, "cmge_webview_content"));

        // cmge logo标签初始化
        logoBar = (LinearLayout) findViewById(ResUtil.getId(activityContext, "cmge_logo_bar"));
        // Hidden when `flagStorage` is 0, shown for any other value.
        logoBar.setVisibility(PermissionMask.flagStorage == 0 ? View.GONE : View.VISIBLE);

        // Needs `payInfo` already filled from the Intent, which `onCreate` does before starting
        // the task.
        titleView.setText(payInfo.getTitleStr());
    }

    /**
     * Passes `hasResult` false. On failure the dialog then only closes and the user stays on the
     * payment screen; on success the listener is still called from the dialog.
     */
    public void handlePayResult(PayCallbackInfo result){
    	showPayResult(result, false);
    }

    /**
     * Forwards to `handlePayResult`, so it behaves the same.
     */
    public void onPayResult(PayCallbackInfo result){
    	handlePayResult(result);
    }

    /**
     * Always dismisses the loading dialog first, then shows a `PaySuccessDialog` for status 0 or
     * -1. Any other status returns with no dialog and no callback.
     */
    public void showPayResult(final PayCallbackInfo result, final boolean hasResult){
        LoadingDialog.dismissDialog(loadingDialog);
        switch (result.statusCode) {
            case 0:// 充值成功
                // 支付成功，弹出消息框， 不需要回调，回调放在messageDialog点击事件中
            	String textString = getResources().getString(ResUtil.getStringId(this, "cmge_pay_success"));
            	// The success string is a format with one placeholder. A non-blank value is
            	// inserted after a colon and space inside a colored font tag, while a blank or
            	// null value fills it with "". Only the emptiness check trims, so " 100 " is
            	// inserted with its spaces.
            	String value = SdkPrefs.getMValue(getBaseContext());
            	if(null != value){
					value=value.trim().length()==0?"":": <font color=\"#ce8373\">"+value+"</font>";
                	textString = String.format(textString, value);
            	}else{
            		textString = String.format(textString, "");
            	}
                // The listener is notified only when the user taps the dialog button. The activity
                // then finishes whether or not a listener is set.
                messageDialog = new PaySuccessDialog(PayActivity.this, textString, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	messageDialog.cancel();
                        if (PayActivity.payListener != null)
                            PayActivity.payListener.onPayFinish(result);
                        PayActivity.this.finish();
                    }
                });
                break;
            case -1://fail
                // `result.desc` is used as the format string. It must be non-null and hold at most
                // one placeholder, or `String.format` throws.
                String message = result.desc;
                String value2 = SdkPrefs.getMValue(getBaseContext());
                if(null != value2){
                	// Unlike the success text, no space follows the colon here.
                	value2=value2.trim().length()==0?"":":<font color=\"#ce8373\">"+value2+"</font>";
                	message = String.format(message, value2);
                }else{
                	message = String.format(message, "");
                }
                messageDialog = new PaySuccessDialog(PayActivity.this, message, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        messageDialog.dismiss();
                        // With `hasResult` false the tap only dismisses the dialog. No callback is
                        // made and the activity stays open.
                        if(hasResult){
	                        if (PayActivity.payListener != null)
	                            PayActivity.payListener.onPayFinish(result);
	                        PayActivity.this.finish();
                        }
                    }
                });
                break;
            default:
                // Returning here means `show` below is never reached for other statuses.
                return;
        }
        messageDialog.show();
    }

    /**
     * Error screens go onto `viewStack` like any other, so back from one pops to the previous view
     * if there is one.
     */
    private void showError(String message) {
        switchView(new PayErrorView(activityContext, message));
    }

    /**
     * Only forwards to the superclass; this class handles no activity results itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When the stack holds more than one view and an `IngameView` is on top, it first tells that
     * view to `quitCharge`. `finishPage` then pops, or at the bottom reports failure and finishes.
     */
    @Override
    public void onBackPressed() {
        synchronized (this) {
            if (viewStack.size()>1) {
                // Assigns `currentView` as a side effect; `finishPage` reassigns it after the pop.
                if ((currentView = viewStack.peek()) instanceof IngameView) {
                    ((IngameView)currentView).quitCharge();
					Logger.logMessage("Quit from MyCardIngameCharge server side");
                }
            }
        }
        finishPage();
    }

    @Override
    public void onClick(View v) {
        // The title bar back button goes through the same path as the system back key.
        if(v.getId()==ResUtil.getId(activityContext, "cmge_pay_back")){
            onBackPressed();
        }
    }

    /**
     * The list request starts before any layout exists. Views are built only in the task's
     * `onResult`, so until then only the waiting dialog is visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede any `setContentView`, which here happens later in `initViews`.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activityContext = this;

        // 获取主界面传来的数据
        Intent it = this.getIntent();
        requestInfo = new ChargeStyle();
        payInfo = new PayParams();

        // Only these three values reach the pay list request; the rest go only into `payInfo`.
        requestInfo.setServerId(it.getStringExtra("serverId"));
        requestInfo.setRoleId(it.getStringExtra("roleId"));
        requestInfo.setFeePointId(it.getStringExtra("feePointID"));

        payInfo.setServerId(it.getStringExtra("serverId"));
        payInfo.setRoleId(it.getStringExtra("roleId"));
        payInfo.setFeePointId(it.getStringExtra("feePointID"));
        payInfo.setTitleStr(it.getStringExtra("title"));
        payInfo.setServer(it.getStringExtra("server"));
        payInfo.setRole(it.getStringExtra("role"));
        payInfo.setGoodsDes(it.getStringExtra("goodsDes"));
        payInfo.setGoodsName(it.getStringExtra("goodsName"));
        payInfo.setCallBackInfo(it.getStringExtra("callBackInfo"));

        // `onResult` checks in order: a parsable envelope with code 0, a non-empty charge list
        // string, and at least one channel left after filtering. Any failed step falls through to
        // the error screen.
        payListTask = new ActivityTask<String>(){
            @Override
            protected void onResult(String result) {
                if (result != null)
                    Logger.logMessage(result);
                LoadingDialog.dismissDialog(loadingDialog);

                // Default message, replaced below only when the server sent a non-zero code with a
                // non-empty message.
                String errMsg = PayActivity.this.activityContext.getResources().getString(
                        ResUtil.getStringId(PayActivity.this.activityContext, "cmge_pay_paylist_fail"));
                if (!StringUtil.isNullOrEmpty(result)) {
                    // The same JSON string is parsed twice: first for the common code and message,
                    // then as the named `ChargeStyleResponse`.
                    BaseResult baseResult = JsonParser.parseObject(BaseResult.class, result);
                    if (baseResult != null && baseResult.code == 0) {
                        ChargeStyleResponse response = JsonParser.parseNamedObject(ChargeStyleResponse.class, result);
                        if (response != null && !StringUtil.isNullOrEmpty(response.getChargeLists())) {
                            ChargeList[] lists = filterPaymentChannels(JsonParser.parseObjectArray(ChargeList.class, response.getChargeLists()));
                            if (lists != null && lists.length != 0) {
                                // 更新（初始化）充值页面Views
                                initViews();
                                // 充值渠道列表获取正常并且有可用的充值渠道，显示充值列表
                                if (response.getAvailable()) {
                                    // With `getAvailable` true, the channel list becomes the first
                                    // view on the stack.
                                    switchView(new PayListView(activityContext, PayActivity.this, response, lists,
                                                    payInfo,
                                                    billingInfos));
                                    return;
                                }
                                // When the response is not available, only the first `MOL_109`
                                // channel is shown. It is embedded in `webContent` rather than
                                // pushed onto `viewStack`, so back goes straight to `finishPage`'s
                                // failure path. With no such channel, the loop ends and the error
                                // screen is shown.
                                for (ChargeList chargeList : lists) {
                                    if(PaymentIds.MOL_109==chargeList.getPaymentId()){
                                        CmgeWebView wv=new CmgeWebView(PayActivity.this,payInfo, CmgeWebView.VIEW_TYPE_PAY, chargeList);
                                        if(webContent!=null){
                                            webContent.addView(wv, new RelativeLayout.LayoutParams(
                                                    RelativeLayout.LayoutParams.FILL_PARENT,
                                                    RelativeLayout.LayoutParams.FILL_PARENT));
                                            // The scroll view is hidden so that only the web view
                                            // occupies the content area.
                                            contentScroll.setVisibility(View.GONE);
                                            webContent.setVisibility(View.VISIBLE);
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // 使用服务端返回的错误信息
                    if (baseResult != null && baseResult.code != 0 && baseResult.message != null && baseResult.message.length() != 0) {
                        errMsg = baseResult.message;
                    }
                }
                // 渠道列表获取失败时显示错误信息
                // initViews初始化标题显示
                initViews();
                // Reached on every failure path, including an empty filtered list and an
                // unavailable response with no `MOL_109` channel.
                showError(errMsg);
            }

            @Override
            protected String doInBackground() {
                // Supplies the raw response string that `onResult` parses; a null or empty string
                // leads to the default error.
                return loadPayList();
            }

            @Override
            protected void onCancelled() {
            }

            /**
             * @return String chargeLists
             */
            protected String loadPayList() {
                Logger.logMessage("------开始获取支付列表--------");
                // Sends only `requestInfo`, so the channel list depends on serverId, roleId and
                // feePointId.
                return LoginApiClient.getInstance(activityContext).requestPayList(requestInfo);
            }

            @Override
            public Activity getActivity() {
                return PayActivity.this;
            }
        };
        payListTask.execute();

        // Cancelling the waiting dialog flags the task and calls `finishPage`. With the stack
        // still empty, that reports a -1 result and closes.
        loadingDialog = LoadingDialog.showWaitingDialog(activityContext, new OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
            	if (PayActivity.this.payListTask != null) {
            		PayActivity.this.payListTask.setCancelled(true);
            	}
                PayActivity.this.finishPage();
            }
        });
    }

    /**
     * Empty; loading is shown only through `loadingDialog`.
     */
    public void showLoading(String message) {

    }

    @Override
    public void setTitleBarVisible(boolean visible) {

    }

    @Override
    public void dismissLoading() {

    }

    /**
     * Synchronized on this, as are `finishPage` and `onBackPressed`, so pushes and pops of
     * `viewStack` do not interleave. The new view replaces whatever `contentScroll` held.
     */
    @Override
    public void switchView(BaseView view) {
        synchronized (this) {
            this.currentView = view;
            viewStack.push(currentView);
            updateContent(currentView);
        }
    }

    @Override
    public void finishPage() {
        // 若视图栈多于一层则返回上一层, 否则回调失败并关闭页面
        synchronized (this) {
            if (viewStack.size()>1) {
                // The popped view's focus is cleared before the view below it is put back.
                viewStack.pop().clearFocus();
                currentView = viewStack.peek();
                updateContent(currentView);
            } else {
                // The failure carries the Intent's fee point id and the localized `cmge_pay_fail`
                // text.
                PayCallbackInfo payCallbackInfo = new PayCallbackInfo();
                payCallbackInfo.statusCode = -1;
                payCallbackInfo.feePointId = payInfo.getFeePointId();
                payCallbackInfo.desc = getResources().getString(ResUtil.getStringId(activityContext, "cmge_pay_fail"));
                if (payListener != null) {
                    payListener.onPayFinish(payCallbackInfo);
                }

                // Runs even when no listener is set, so the page always closes at the bottom of
                // the stack.
                this.finish();
            }
        }
    }

    @Override
    public void refreshPage() {

    }

    @Override
    public void showTitle(String str) {

    }

    /**
     * Restores the Intent's title after `showTitleText` replaced it.
     */
    public void refreshTitle() {
        titleView.setText(payInfo.getTitleStr());
    }

    public void showTitleText(String titleString) {
        titleView.setText(titleString);
    }

    /**
     * A `ScrollView` accepts a single direct child, hence `removeAllViews` before `addView`.
     * `initViews` must have run, or `contentScroll` is null.
     */
    public void updateContent(View view) {
        contentScroll.removeAllViews();
        contentScroll.addView(view);
    }

    /**
     * Callable from any thread; the toast is posted to the UI thread.
     */
    public void showToastOnUiThread(final String toastString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PayActivity.this, toastString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void setLogoBarVisibility(int visibility) {

    }
    
	@Override
	public void showLoading() {		
	}

	@Override
	public void showSteps(int visibility, int step) {		
	}

	@Override
	public void showInfo(String info) {		
	}

	@Override
	public void showMenuTabs(int visibility, int step) {		
	}

	@Override
	public void showTitleDesc(int visibility, String desc) {		
	}
}
