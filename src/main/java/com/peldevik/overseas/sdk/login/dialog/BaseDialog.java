/*
 * Builds a modal message dialog from an inflated layout: text lines or a custom view go into a
 * content container, and one button runs a stack of click listeners. The constructor pushes a
 * cancel listener first, so listeners added later with pushButtonListener sit above it and run
 * newest first, before the dialog cancels. measureWidth and adjustWindowWidth size the window to
 * the widest content plus a margin, capped at 90% of the screen. setCancelable(false) keeps the
 * back key from closing it.
 */
package com.peldevik.overseas.sdk.login.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevik.overseas.sdk.common.util.Logger;
import com.peldevik.overseas.sdk.common.util.ScreenUtils;
import com.peldevik.overseas.sdk.utils.ResUtil;

import java.util.Stack;

public class BaseDialog extends Dialog{
	private LinearLayout contentContainer;
	private Button confirmButton;
	/**
	 * Listeners run last-in, first-out, and the click handler pops each one after it runs, so one
	 * click empties the stack, base cancel listener included.
	 */
	private Stack<View.OnClickListener> buttonListeners = new Stack();
	/**
	 * Public and mutable, so a new value changes the margin of every dialog sized after the
	 * change.
	 */
	public static int WIDTH_MARGIN_DP = 40;
	public View baseView;


	public BaseDialog(Context context) {
		super(context, ResUtil.getStyleId(context, "cmge_base_dialog_style"));
		baseView = LayoutInflater.from(context).inflate(ResUtil
				.getLayoutId(context,"cmge_base_dialog_view"), null);
		this.setContentView(baseView);
		this.setCancelable(false);
		this.contentContainer = ((LinearLayout)this.findViewById(ResUtil.getId(context, "cmge_base_dialog_content")));
		this.confirmButton = ((Button)this.findViewById(ResUtil.getId(context,"cmge_base_dialog_btn")));
		// The bottom listener always cancels the dialog after the pushed ones have run
		this.buttonListeners.push(new View.OnClickListener() {
			public void onClick(View view) {
				Logger.logMessage("OnClicklistener in BaseDialog");
				BaseDialog.this.cancel();
			}
		});
		// Runs every pushed listener once, newest first
		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				while(BaseDialog.this.buttonListeners.size() > 0) {
					// peek before pop keeps the listener on the stack while it runs; after the
					// loop the stack is empty, so a later click runs nothing.
					BaseDialog.this.buttonListeners.peek().onClick(view);
					BaseDialog.this.buttonListeners.pop();
				}
			}
		});
	}

	public BaseDialog(Context context, String[] contents) {
		this(context);
		if(contents != null && contents.length > 0) {
			int maxWidth = 0;

			for(int i = 0; i < contents.length; ++i) {
				String content = contents[i];
				TextView textView = new TextView(context);
				textView.setText(content);
				textView.setTextColor(Color.parseColor("#ff626262"));
				textView.setTextSize(18.0F);
				textView.setGravity(Gravity.CENTER);
				// Each line is measured before it is added, and maxWidth ends as the widest: lines
				// measuring 200 and 310 px give 205 and 315, so 315.
				int temp  = this.measureWidth(textView);
				if(temp > maxWidth) {
					maxWidth = temp;
				}
				this.contentContainer.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			// measureWidth adds 5, so this holds for any non-empty contents; null or empty
			// contents skip the loop and leave the window width untouched.
			if(maxWidth != 0) {
				this.adjustWindowWidth(maxWidth);
			}
		}
	}

	/**
	 * A null listener is dropped; a pushed listener runs before all those pushed earlier, with the
	 * constructor's cancel always last.
	 */
	public void pushButtonListener(View.OnClickListener pushButtonListener) {
		if(pushButtonListener != null) {
			this.buttonListeners.push(pushButtonListener);
		}
	}

	/**
	 * Removes any text lines added by the constructor; a view must be attached here before the
	 * dialog's findViewById can find its children.
	 */
	public void replaceContent(View v) {
		this.contentContainer.removeAllViews();
		this.contentContainer.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setButtonText(String text) {
		this.confirmButton.setText(text);
	}

	public int measureWidth(View view) {
		// UNSPECIFIED in both directions lets the view report its natural width, unconstrained by
		// the screen.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Adds 5 px of slack, so a line measuring 200 px returns 205.
		return 5 + view.getMeasuredWidth();
	}

	// Widens the window to fit the content, capped at 90% of the screen width
	public void adjustWindowWidth(int contentTextWidth) {
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// If dpToPx gives 120 px for the 40 dp margin on a 1080 px wide screen, content 205
		// becomes 325, while content 1000 becomes 1120, above the 972 cap, so 972.
		lp.width = contentTextWidth + ScreenUtils.dpToPx(this.getContext(), WIDTH_MARGIN_DP);
		int metricsWidth = ScreenUtils.getScreenWidth(this.getContext());
		if(lp.width > metricsWidth * 0.9D) {
			lp.width = (int)(metricsWidth * 0.9D);
		}
	}
}
