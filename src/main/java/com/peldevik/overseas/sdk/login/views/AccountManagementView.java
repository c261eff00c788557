/*
 * Builds the account-management screen inside the management activity and routes taps on its rows
 * to password, email and phone views through activity.switchView. The constructor stores the login
 * mode and account, then initViews wires every row and button to this view's onClick and sets
 * which rows show. onAttachedToWindow refreshes the email and mobile rows from SessionCache and
 * shows the activity's logo bar, title bar and tab 1. onDetachedFromWindow hides that header
 * again. The auto-login switch reads and writes its state through DeviceStore on its own.
 */
package com.peldevik.overseas.sdk.login.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevik.overseas.sdk.common.config.AppSignature;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.ManagementCenterActivity;
import com.peldevik.overseas.sdk.login.dialog.DialogUtil;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class AccountManagementView extends BaseView {
    private Button bindEmailButton;
    private Button bindMobileButton;
    private Button unbindMobileButton;
    private Button modifyButton;

    private LinearLayout bindLayout;
    private LinearLayout bindMobileLayout;
    private LinearLayout unbindMobileLayout;
    private LinearLayout modifyLayout;
    private LinearLayout autoLoginLayout;
    private LinearLayout operationLayout;
    private RelativeLayout accountInfoLayout;

    private TextView bindedEmailText;
    private TextView bindText;
    private TextView bindedMobileText;
    private TextView unbindedMobileText;

    /**
     * Package-private, unlike the other views here; its checked state mirrors
     * DeviceStore.isAutoLogin.
     */
    SwitchButton autoLoginSwitch;
    /**
     * Picks where child views get the account from, and whether the mobile rows can show at all.
     */
    private boolean isAccountLogin = true;
    /**
     * Passed to child views only when isAccountLogin is false; otherwise SessionCache.getAccount
     * is used.
     */
    private String accountName = null;
    /**
     * Kept as BaseActivity for header control and switchView; the modify row casts it to
     * ManagementCenterActivity.
     */
    private BaseActivity activity;

    /**
     * The super call inflates the layout, so every findViewById in initViews can resolve.
     */
    public AccountManagementView(final BaseActivity activity, boolean isAccountLogin, String account) {
        super(activity, ResUtil.getLayoutId(activity, "cmge_account_manage_view"));

        // Must be assigned before initViews, whose listeners read the activity field.
        this.activity = activity;
        this.isAccountLogin = isAccountLogin;
        this.accountName = account;

        initViews();
    }

    private void initViews() {
        this.operationLayout = (LinearLayout) findViewById(
                ResUtil.getId(getContext(), "cmge_mc_acct_operation_layout"));
        this.accountInfoLayout = (RelativeLayout) findViewById(
                ResUtil.getId(getContext(), "cmge_mc_acct_info_layout"));
        // Read once at construction. The modify-row visibility chosen at the end of initViews does
        // not follow later changes to the stored login type.
        int loginType = SdkPrefs.getLoginType(getContext());
        operationLayout.setVisibility(View.VISIBLE);

        bindLayout = (LinearLayout) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_bind_layout"));
        bindLayout.setOnClickListener(this);
        // Gives the row a pressed colour on ACTION_DOWN and clears it on ACTION_UP. Returning
        // false lets the touch go on to the click listener, so onClick still fires.
        bindLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bindLayout.setBackgroundColor(0xFFF5F4ED);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    bindLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        bindEmailButton = (Button) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_bind_go"));
        bindEmailButton.setOnClickListener(this);

        bindedEmailText = (TextView) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_binded_email_txt"));
        bindText = (TextView) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_bind_txt"));

        bindMobileLayout = (LinearLayout) findViewById(ResUtil.getId(
                getContext(), "cmge_mc_bindmobile_layout"));
        bindMobileLayout.setOnClickListener(this);
        // Same press highlight as the email row; returning false keeps the click working.
        bindMobileLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bindMobileLayout.setBackgroundColor(0xFFF5F4ED);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    bindMobileLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        unbindMobileButton = (Button) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_ubindmobile_go"));
        unbindMobileButton.setOnClickListener(this);

        unbindedMobileText = (TextView) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_ubinded_mobile_txt"));

        unbindMobileLayout = (LinearLayout) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_ubindmobile_layout"));
        unbindMobileLayout.setOnClickListener(this);
        // Same press highlight as the other rows; returning false keeps the click working.
        unbindMobileLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    unbindMobileLayout.setBackgroundColor(0xFFF5F4ED);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    unbindMobileLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        bindMobileButton = (Button) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_bindmobile_go"));
        bindMobileButton.setOnClickListener(this);

        bindedMobileText = (TextView) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_binded_mobile_txt"));

        modifyLayout = (LinearLayout) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_modify_layout"));
        modifyLayout.setOnClickListener(this);
        modifyLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Besides the highlight, this hides the activity's content while pressed and shows
                // it on release. The cast throws ClassCastException if the host is not a
                // ManagementCenterActivity.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ManagementCenterActivity) activity)
                            .setContentVisible(false);
                    modifyLayout.setBackgroundColor(0xFFF5F4ED);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ((ManagementCenterActivity) activity)
                            .setContentVisible(true);
                    modifyLayout.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        modifyButton = (Button) findViewById(ResUtil.getId(getContext(),
                "cmge_mc_modify_go"));
        modifyButton.setOnClickListener(this);

        autoLoginLayout = (LinearLayout) findViewById(ResUtil.getId(getContext(), "cmge_mc_autologin_layout"));
        autoLoginSwitch = (SwitchButton) findViewById(ResUtil.getId(activity,
                "cmge_mc_autologin_go"));
        // The checked state is set before the listener is attached, so this initial value is not
        // written back to DeviceStore.
        autoLoginSwitch.setChecked(DeviceStore.isAutoLogin(activity));
        autoLoginSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Each toggle is stored right away; there is no confirm step.
                        DeviceStore.setAutoLogin(activity, isChecked);
                    }
                });

        // Password change is hidden for account logins of another login type
        if (loginType == AppSignature.accountLoginType || !isAccountLogin) {
            // For example, with isAccountLogin false the row shows whatever the stored type is.
            // With isAccountLogin true and a stored type other than accountLoginType it is hidden.
            modifyLayout.setVisibility(View.VISIBLE);
        } else {
            modifyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every attach, so the email text and mobile rows reflect SessionCache at that moment.
     */
    @Override
    protected void onAttachedToWindow() {
        activity.setLogoBarVisibility(View.VISIBLE);
        activity.setTitleBarVisible(true);
        activity.showMenuTabs(View.VISIBLE, 1);
        // The session nickname is treated as the bound email; null or "" counts as not bound.
        String email = SessionCache.getNickname(getContext());
        if (email != null && !"".equals((email))) {
            bindedEmailText.setText(email);
            bindText.setText(ResUtil.getStringId(getContext(),
                    "cmge_m_bind_email_already"));
        } else {
            bindedEmailText.setText("");
            bindText.setText(ResUtil.getStringId(getContext(),
                    "cmge_m_bind_email"));
        }
        if (isAccountLogin) {
            // With no session key, the bind-mobile row shows; with one, the unbind row shows
            // instead. Non-account logins hide both rows further down.
            if ((SessionCache.getSessionKey(activity) == null
                    || "".equals(SessionCache.getSessionKey(activity)))) {
                bindMobileLayout.setVisibility(View.VISIBLE);
                unbindMobileLayout.setVisibility(View.GONE);
            } else {
                bindMobileLayout.setVisibility(View.GONE);
                unbindMobileLayout.setVisibility(View.VISIBLE);
            }
        } else {
            bindMobileLayout.setVisibility(View.GONE);
            unbindMobileLayout.setVisibility(View.GONE);
        }
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View view) {
        // Each row and its button resolve to the same action, so a tap on either opens the same
        // view. The ids are looked up through ResUtil on every click.
        int viewId = view.getId();
        if (viewId == ResUtil.getId(getContext(), "cmge_mc_modify_layout")
                || viewId == ResUtil.getId(getContext(), "cmge_mc_modify_go")) {
            if (isAccountLogin) {
                // Account login takes the account from SessionCache and passes false. Other logins
                // pass the constructor's accountName and true.
                activity.switchView(new ModifyPasswordView(activity,
                        SessionCache.getAccount(getContext()), false,
                        isAccountLogin));
            } else {
                activity.switchView(new ModifyPasswordView(activity,
                        accountName, true, isAccountLogin));
            }

        } else if (viewId == ResUtil.getId(getContext(), "cmge_mc_bind_layout")
                || viewId == ResUtil.getId(getContext(), "cmge_mc_bind_go")) {
            String email = SessionCache.getNickname(getContext());
            // Only an unbound email opens BindEmailView; an already bound one shows a dialog
            // instead.
            if (email == null || "".equals((email))) {
                if (isAccountLogin) {
                    activity.switchView(new BindEmailView(activity,
                            SessionCache.getAccount(getContext()),
                            isAccountLogin));
                } else {
                    activity.switchView(new BindEmailView(activity,
                            accountName, isAccountLogin));
                }
            } else {
                DialogUtil.showBindEmailDone(activity);
            }
        } else if (viewId == ResUtil.getId(getContext(), "cmge_mc_bindmobile_layout")
                || viewId == ResUtil.getId(getContext(), "cmge_mc_bindmobile_go")) {
            // The account source follows the same isAccountLogin split as the password and email
            // actions.
            if (isAccountLogin) {
                activity.switchView(new BindPhoneView(activity,
                        SessionCache.getAccount(getContext()), isAccountLogin));
            } else {
                activity.switchView(new BindPhoneView(activity, accountName, isAccountLogin));
            }

        } else if (viewId == ResUtil.getId(getContext(), "cmge_mc_ubindmobile_layout")
                || viewId == ResUtil.getId(getContext(), "cmge_mc_ubindmobile_go")) {
            // Unbinding passes no account, only false.
            activity.switchView(new UnbindPhoneView(activity, false));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hides the logo bar, title bar and tabs that onAttachedToWindow showed, using tab index
        // 0.
        activity.setLogoBarVisibility(View.GONE);
        activity.setTitleBarVisible(false);
        activity.showMenuTabs(View.GONE, 0);

        // Unlike onAttachedToWindow, this ignores isAccountLogin, so one mobile row can become
        // visible for a non-account login. The next attach recomputes both rows.
        if ((SessionCache.getSessionKey(activity) == null
                || "".equals(SessionCache.getSessionKey(activity)))) {
            bindMobileLayout.setVisibility(View.VISIBLE);
            unbindMobileLayout.setVisibility(View.GONE);
        } else {
            bindMobileLayout.setVisibility(View.GONE);
            unbindMobileLayout.setVisibility(View.VISIBLE);
        }
        super.onDetachedFromWindow();
    }
}
