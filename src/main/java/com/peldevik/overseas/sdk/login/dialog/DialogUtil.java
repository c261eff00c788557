/*
 * Static helpers that open fixed message dialogs on an Activity. Each resolves one or two string
 * resources by name through the Activity's base context, builds a BaseDialog with those lines,
 * labels its button with the cmge_confirm string and shows it at once. Helpers that take a
 * listener push it only when it is non-null, so it runs on the button click just before the dialog
 * cancels itself. showEmailBind instead hands the email and listener to EmailBindDialog.
 */
package com.peldevik.overseas.sdk.login.dialog;

import android.app.Activity;
import android.view.View;

import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.utils.ResUtil;

public class DialogUtil {
	public DialogUtil() {
	}

	public static void showEmailFormatError(Activity ha) {
		BaseDialog emailFormatErrorDialog = new BaseDialog(ha, new String[]{ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_email_format_error"))});
		emailFormatErrorDialog.setButtonText(ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_confirm")));
		emailFormatErrorDialog.show();
	}

	public static void showEmailSent(Activity ha, View.OnClickListener l) {
		// Two lines, the sent info first and the please-check text second, stacked in that order;
		// the window width follows the wider of them.
		BaseDialog emailSentDialog = new BaseDialog(ha, new String[]{ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_email_sent_info")), ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_email_please_check"))});
		emailSentDialog.setButtonText(ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_confirm")));
		if(l != null) {
			// Runs above the base cancel listener, so the dialog is still showing while this
			// listener runs.
			emailSentDialog.pushButtonListener(l);
		}

		emailSentDialog.show();
	}

	public static void showEmailBind(Activity ha, String email, View.OnClickListener l) {
		(new EmailBindDialog(ha, email, l)).show();
	}

	public static void showEmailUsedError(Activity ha, String[] contentText) {
		BaseDialog emailUsedErrorDialog = new BaseDialog(ha, new String[]{ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_email_used_error"))});
		emailUsedErrorDialog.setButtonText(ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_confirm")));
		emailUsedErrorDialog.show();
	}

	/**
	 * Shows the caller's lines as given; null or empty lines give a dialog with only the button
	 * and an unadjusted window width.
	 */
	public static void showMessageDialog(Activity ha, String[] lines) {
		BaseDialog messageDialog = new BaseDialog(ha, lines);
		messageDialog.setButtonText(ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_confirm")));
		messageDialog.show();
	}

	public static void showBindEmailDone(Activity ha) {
		BaseDialog bindEmailDoneDialog = new BaseDialog(ha, new String[]{ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_m_bind_email_already_done"))});
		bindEmailDoneDialog.setButtonText(ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_confirm")));
		bindEmailDoneDialog.show();
	}

	public static void showDirectlyBindPhoneDone(Activity ha, View.OnClickListener l) {
		BaseDialog directlyBindPhoneDoneDialog = new BaseDialog(ha, new String[]{ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_directly_bind_phone_done"))});
		directlyBindPhoneDoneDialog.setButtonText(ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_confirm")));
		// Same order as the other helpers: the caller's listener first, then the dialog's own
		// cancel.
		if(l != null) {
			directlyBindPhoneDoneDialog.pushButtonListener(l);
		}

		directlyBindPhoneDoneDialog.show();
	}

	public static void showUnbindSuccess(Activity ha, View.OnClickListener l) {
		BaseDialog unbindSuccessDialog = new BaseDialog(ha, new String[]{ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_unbind_success_title"))});
		unbindSuccessDialog.setButtonText(ResourceUtil.getString(ha.getBaseContext(), ResUtil.getStringId(ha.getBaseContext(), "cmge_confirm")));
		// Without a listener the button only cancels the dialog.
		if(l != null) {
			unbindSuccessDialog.pushButtonListener(l);
		}

		unbindSuccessDialog.show();
	}
}
