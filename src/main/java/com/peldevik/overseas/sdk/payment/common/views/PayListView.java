/*
 * Shows the payment options returned by the server as a grid and starts the matching payment flow
 * when one is tapped. The constructor stores the notice, order info and option array, then
 * initViews binds the grid to a PayOptionAdapter and shows or hides the help text. A tap routes by
 * payment id to MyCardPayment, PurchaseActivity or PaymentController, each given the same
 * orderInfo. setListViewHeightBasedOnChildren can size a grid to fit all of its items.
 */
package com.peldevik.overseas.sdk.payment.common.views;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.StringUtil;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.common.views.TriangleLabelView;
import com.peldevik.overseas.sdk.payment.PayActivity;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeList;
import com.peldevik.overseas.sdk.payment.common.entity.ChargeStyleResponse;
import com.peldevik.overseas.sdk.payment.common.entity.PayParams;
import com.peldevik.overseas.sdk.payment.common.entity.PaymentIds;
import com.peldevik.overseas.sdk.payment.common.entity.TradeNoInfo;
import com.peldevik.overseas.sdk.payment.googleplay.PurchaseActivity;
import com.peldevik.overseas.sdk.payment.mycard.MyCardPayment;
import com.peldevik.overseas.sdk.payment.gamecash.PaymentController;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class PayListView extends BaseView {

	LinearLayout helpLayout;
	PayGridView gridView;
	TextView descriptionView;
	private Context context;
	PayActivity activity;
	private ChargeStyleResponse notice;
	private PayParams orderInfo;
	private ChargeList[] paymentOptions;
	private TradeNoInfo[] billingInfos;

	public PayListView(Context context, PayActivity activity,
			ChargeStyleResponse notice,
			ChargeList[] paymentOptions, PayParams orderInfo,
			TradeNoInfo[] billingInfos) {
		super(context,ResUtil.getLayoutId(context, "cmge_pay_paylist_view"));
		this.context = context;
		this.activity = activity;
		this.notice = notice;
		this.orderInfo = orderInfo;
		this.paymentOptions = paymentOptions;
		this.billingInfos = billingInfos;
		initViews();
	}

	private void initViews() {
		gridView = (PayGridView) findViewById(ResUtil.getId(context,
				"cmge_paylist"));

		gridView.setOnItemClickListener(itemClickListener);
		descriptionView = (TextView) findViewById(ResUtil.getId(context,
				"cmge_paylist_des"));
		helpLayout = (LinearLayout) findViewById(ResUtil
				.getId(context, "cmge_pay_help"));

		gridView.setAdapter(new PayOptionAdapter(paymentOptions));
		// A null or empty help string hides the whole help layout; otherwise the string is passed
		// through StringUtil.formatHtml and rendered as HTML.
		String helpInfo = notice.getHelpInfo();
		if (helpInfo != null && !helpInfo.equals("")) {
			String text = StringUtil.formatHtml(helpInfo);
			descriptionView.setText(Html.fromHtml(text));
		} else {
			helpLayout.setVisibility(View.GONE);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The item comes from the adapter, so it is the ChargeList at that position in
			// paymentOptions.
			ChargeList payment = (ChargeList) parent.getAdapter().getItem(position);
			Logger.logMessage("paymentId: " + payment.getPaymentId());
			// Nine ids share the MyCardPayment path, which gets the id and display name so one
			// class serves several methods. Ids with no case, such as PAYMENT_108, MOL_109 and the
			// MYCARD_ ids, do nothing when tapped.
			switch (payment.getPaymentId()) {
			case PaymentIds.MOL_106:
			case PaymentIds.GASH:
			case PaymentIds.BLUE_PAY:
			case PaymentIds.MOL_112:
			case PaymentIds.PAYPAL:
			case PaymentIds.CHERRY:
			case PaymentIds.CODAPAY:
			case PaymentIds.UPAY:
			case PaymentIds.PAYMENT_105:
				MyCardPayment myCardPayment = new MyCardPayment(activity,
						orderInfo);
				myCardPayment.requestPay(payment.getPaymentId(),
						payment.getPaymentName(), "");
				break;
			// Starts the purchase screen through a static starter, passing the pay activity and
			// the order info.
			case PaymentIds.GOOGLE_PLAY:
				PurchaseActivity.startFromPayActivity(activity, orderInfo);
				break;
			case PaymentIds.DAGEDA:
				// A new PaymentController is made on each tap, and initGameCash is called before
				// startPayment.
				PaymentController paymentController = new PaymentController(
						activity, orderInfo);
				paymentController.initGameCash(activity);
				paymentController.startPayment();

				break;
			}
		}
	};

	@Override
	public void onClick(View v) {

	}

	/**
	 * Sums the measured height of every item, each measured with an unspecified size through
	 * measure(0, 0), as if stacked in one column, then adds the horizontal fading edge length once
	 * per gap between items. Example: 3 items of 120 px with a fading edge of 10 give 360 + 10 * 2
	 * = 380 px. A grid without an adapter is left untouched.
	 */
	public void setListViewHeightBasedOnChildren(GridView listView) {
		PayOptionAdapter listAdapter = (PayOptionAdapter) listView.getAdapter();
		if (listAdapter == null) {

			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getHorizontalFadingEdgeLength() * (listView
						.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Wraps the option array as is; getCount reads items.length, so the array must not be null,
	 * and each item's position doubles as its id.
	 */
	class PayOptionAdapter extends BaseAdapter {
		private ChargeList[] items;

		public PayOptionAdapter(ChargeList[] items) {
			super();
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						ResUtil.getLayoutId(context, "cmge_pay_paylist_adaper"),
						null);
			}
			ImageView image = (ImageView) convertView
					.findViewById(ResUtil.getId(context, "cmge_pay_paylist_iv"));
			TextView text = (TextView) convertView
					.findViewById(ResUtil.getId(context, "cmge_pay_paylist_tv"));

			TriangleLabelView rebateView = (TriangleLabelView) convertView
					.findViewById(ResUtil.getId(context, "cmge_pay_rebatetitle"));
			// The rebate label and icon visibility are reset first because a recycled row may
			// still carry the previous item's state.
			rebateView.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			ChargeList obj = items[position];

			String rebateTitle = obj.getRebateTitle();
			// A null, empty or whitespace-only rebate title keeps the label hidden.
			if (rebateTitle == null || rebateTitle.trim().equals("")) {
				rebateView.setVisibility(View.GONE);
			} else {
				rebateView.setPrimaryText(rebateTitle);
				rebateView.setVisibility(View.VISIBLE);
			}
			// The icon is picked by payment id; MOL_109 gets the MOL icon but then hides the
			// image, so its row shows text only.
			if (obj.getPaymentId() == PaymentIds.GOOGLE_PLAY) {
				image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_img_googleplay_icon"));
			} else if (obj.getPaymentId() == PaymentIds.PAYMENT_105
					|| obj.getPaymentId() == PaymentIds.MYCARD_56
					|| obj.getPaymentId() == PaymentIds.MYCARD_55
					|| obj.getPaymentId() == PaymentIds.MYCARD_57) {
				image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_img_mycard_icon"));
			} else if (obj.getPaymentId() == PaymentIds.DAGEDA) {
				image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_dageda_icon"));
			} else if (obj.getPaymentId() == PaymentIds.BLUE_PAY) {
				image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_blue_pay"));
			} else if (obj.getPaymentId() == PaymentIds.MOL_106
					|| obj.getPaymentId() == PaymentIds.MOL_112) {
				image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_mol_pay"));
			}else if (obj.getPaymentId() == PaymentIds.CHERRY) {
					image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_cherry_pay"));
			} else if(obj.getPaymentId() == PaymentIds.GASH) {
				image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_gash_pay"));
			}else if(obj.getPaymentId() == PaymentIds.PAYPAL) {
				image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_img_paypal_icon"));
			} else if(obj.getPaymentId() == PaymentIds.CODAPAY) {
				image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_img_codapay_icon"));
			}else if(obj.getPaymentId() == PaymentIds.UPAY) {
				image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_img_upay_icon"));
			} else if(obj.getPaymentId() == PaymentIds.MOL_109) {
				image.setBackgroundResource(ResUtil.getDrawableId(context,"cmge_mol_pay"));
				image.setVisibility(View.GONE);
			}

			text.setText(obj.getPaymentName());
			return convertView;
		}
	}
}
