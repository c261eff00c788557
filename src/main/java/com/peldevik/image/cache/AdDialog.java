/*
 * Shows a full-window image ad that closes itself after a three-second countdown and reports how
 * it ended through AdListener. The constructor sets up the window, builds the views in initViews
 * and then creates the timer. show starts the timer and dismiss cancels it, and each
 * event-reporting path here calls dismiss. Each tick rewrites the countdown text from
 * remainingMillis. Reaching zero or tapping the text reports ADVERTISEMENT_DISPLAY_SUCCESS,
 * tapping the image opens clickUrl and reports ADVERTISEMENT_CLICK_SUCCESS, and an error while
 * building views reports ADVERTISEMENT_FAIL.
 */
package com.peldevik.image.cache;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class AdDialog extends Dialog implements View.OnClickListener {
    private ImageView adImage;
    private CountDownTimer countDownTimer = null;
    private AdListener listener;
    private String clickUrl;
    private Activity activity;
    private TextView adText;
    private Bitmap adBitmap = null;
    /**
     * Countdown length in milliseconds: it is the timer's total, and divided by 1000 it gives the
     * seconds shown, so 3000 first shows 3.
     */
    private long remainingMillis = 3000;

    public enum AdEvent {
        ADVERTISEMENT_DISPLAY_SUCCESS, ADVERTISEMENT_CLICK_SUCCESS,
        ADVERTISEMENT_FAIL, ADVERTISEMENT_CANCEL
    }

    public interface AdListener {
        public void onEvent(AdEvent event);
    }

    public AdDialog(Activity context, AdListener listener, Bitmap adBitmap, String clickUrl) {
        super(context, ResUtil.getStyleId(context, "slyx_full_dialog_window"));
        // Color 0 is fully transparent, so only the inflated layout is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // Neither the back key nor an outside tap closes the dialog, so only a click or the
        // countdown ends it.
        setCancelable(false);
        this.activity = context;
        // Must come before setContentView, which initViews calls next.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        this.clickUrl = clickUrl;
        this.adBitmap = adBitmap;
        // listener is assigned above, so the error path in initViews can already report
        // ADVERTISEMENT_FAIL, which then happens before the constructor returns.
        initViews(context);
        // Created after initViews, so while initViews runs the field is still null and the null
        // check in dismiss lets its error path close the dialog.
        countDownTimer = new CountDownTimer(remainingMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Counts down on the field rather than using millisUntilFinished: each tick takes
                // one second off, e.g. 3000 becomes 2000 and the text shows 2.
                remainingMillis = remainingMillis - 1000;
                int textId = ResUtil.getStringId(activity, "slyx_singlegame_text");
                String formatText = String.format(ResourceUtil.getString(activity, textId), remainingMillis / 1000);
                adText.setText(formatText);
            }

            @Override
            public void onFinish() {
                int textId = ResUtil.getStringId(activity, "slyx_singlegame_text");
                String formatText = String.format(ResourceUtil.getString(activity, textId), 0);
                adText.setText(formatText);
                // Running out the countdown counts as a completed display.
                AdDialog.this.listener.onEvent(AdEvent.ADVERTISEMENT_DISPLAY_SUCCESS);
                dismiss();
            }
        };
    }

    @SuppressWarnings("deprecation")
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        try {
            View content = inflater.inflate(ResUtil.getLayoutId(context, "cmge_singlegame_advertisement"), null);
            setContentView(content);

            adImage = (ImageView) content.findViewById(ResUtil.getId(context, "slyx_singlegame_ad"));
            if (adBitmap != null) {
                adImage.setImageBitmap(adBitmap);
            }
            adImage.setOnClickListener(this);
            adText = (TextView) content.findViewById(ResUtil.getId(context, "slyx_singlegame_ad_txt"));
            adText.setOnClickListener(this);
            String formatText = String.format(ResourceUtil.getString(getContext(), ResUtil.getStringId(context, "slyx_singlegame_text")), remainingMillis / 1000);
            adText.setText(formatText);
        } catch (Exception e) {
            Logger.logError("UI hava a problem");
            listener.onEvent(AdEvent.ADVERTISEMENT_FAIL);
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Cancelling keeps a pending onFinish from reporting a second event after a click has
        // already closed the dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResUtil.getId(getContext(), "slyx_singlegame_ad")) /* 点击广告 */{
            // With no URL, a tap on the image does nothing: no event is sent and the dialog stays
            // open.
            if (clickUrl == null || clickUrl.equals(""))
                return;
            try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri uri = Uri.parse(clickUrl);
                intent.setData(uri);
                activity.startActivity(intent);
            } catch (Exception ex) {
                // 打开链接失败时忽略异常
            } finally {
                // In finally, so the click is reported and the dialog closed even when no activity
                // can open the URL.
                listener.onEvent(AdEvent.ADVERTISEMENT_CLICK_SUCCESS);
                dismiss();
            }

        } else if (v.getId() == ResUtil.getId(getContext(), "slyx_singlegame_ad_txt")) /* 点击倒计时 */{
            // Tapping the countdown text skips the rest of the wait and counts as a completed
            // display.
            listener.onEvent(AdEvent.ADVERTISEMENT_DISPLAY_SUCCESS);
            dismiss();
        }
    }

    @Override
    public void show() {
        // The countdown starts with show, not at construction, so time before show does not count.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        super.show();
    }

}
