/*
 * Shows customer service contact details: a hotline and an email read from SdkPrefs, each put into
 * its string resource in place of the letter x. The contact section is hidden when
 * PermissionMask.flagStorage is 0. Attaching shows the host's logo and title bars, plus either a
 * contact title or menu tab 2, and detaching hides the same elements again.
 */
package com.peldevik.overseas.sdk.login.views;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevik.overseas.sdk.common.config.PermissionMask;
import com.peldevik.overseas.sdk.common.info.SdkPrefs;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.common.views.ViewCallbacks;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class CustomerServicesView extends BaseView {
	
	private TextView hotlineText;
	private TextView emailText;
	LinearLayout contactLayout;
	private boolean showContactTitle = false;
	
	private ViewCallbacks host;

	/**
	 * needTitle chooses between a separate contact title and the menu tabs, both when the view is
	 * attached and when it is detached.
	 */
	public CustomerServicesView(BaseActivity host, boolean needTitle) {
		super(host, ResUtil.getLayoutId(host, "cmge_customer_services_view"));
		this.host = host;
		showContactTitle = needTitle;
		initViews();
	}
	
	private void initViews() {
		contactLayout = (LinearLayout) findViewById(ResUtil.getId(getContext(), "cmge_s_4"));
		if(PermissionMask.flagStorage == 0) {
			contactLayout.setVisibility(View.GONE);
		} else {
			contactLayout.setVisibility(View.VISIBLE);
		}
		hotlineText = (TextView) findViewById(ResUtil.getId(getContext(), "cmge_s_hotline_tv"));
		emailText = (TextView) findViewById(ResUtil.getId(getContext(), "cmge_s_email_tv"));
		// Cleared first, so a missing or empty hotline or email leaves its line blank rather than
		// showing the layout's own text.
		hotlineText.setText("");
		emailText.setText("");
		String hotline = SdkPrefs.getHotline(getContext());
		String email = SdkPrefs.getEmail(getContext());
		if(hotline != null && !"".equals(hotline)) {
			String str = ResourceUtil.getString(getContext(), ResUtil.getStringId(getContext(), "cmge_hotline"));
			str = str.replace("x", hotline);
			hotlineText.setText(str);
		}
		
		if(email != null && !"".equals(email)) {
			String str = ResourceUtil.getString(getContext(), ResUtil.getStringId(getContext(), "cmge_email"));
			str = str.replace("x", email);
			emailText.setText(str);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		host.setLogoBarVisibility(View.VISIBLE);
		host.setTitleBarVisible(true);
		if(showContactTitle) {
			host.showTitleDesc(View.VISIBLE, ResourceUtil.getString(getContext(), ResUtil.getStringId(getContext(), "cmge_contact_us_title")));
		} else {
			host.showMenuTabs(View.VISIBLE, 2);
		}
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDetachedFromWindow() {
		// Uses the same showContactTitle flag as onAttachedToWindow, so it hides exactly the title
		// or tabs that attaching showed.
		host.setLogoBarVisibility(View.GONE);
		host.setTitleBarVisible(false);
		if(showContactTitle) {
			host.showTitleDesc(View.GONE, "");
		} else {
			host.showMenuTabs(View.GONE, 0);
		}
		super.onDetachedFromWindow();
	}

}
