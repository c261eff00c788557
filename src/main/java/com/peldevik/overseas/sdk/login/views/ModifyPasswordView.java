/*
 * Change-password form for a username passed in by the caller, optionally locked against editing.
 * The user enters the old password, a new one and a confirmation. Submitting validates them in
 * order, then runs an ActivityTask that calls changePassword and, on success, saves the account
 * locally and refreshes the page. setBusy forwards to that task, and the attach and detach hooks
 * set and clear the activity's title chrome.
 */
package com.peldevik.overseas.sdk.login.views;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.peldevik.overseas.sdk.common.info.SessionCache;
import com.peldevik.overseas.sdk.common.util.ActivityTask;
import com.peldevik.overseas.sdk.common.util.DeviceStore;
import com.peldevik.overseas.sdk.common.util.NetworkUtil;
import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.common.views.BaseActivity;
import com.peldevik.overseas.sdk.common.views.BaseView;
import com.peldevik.overseas.sdk.login.model2.InitSimpleBundle;
import com.peldevik.overseas.sdk.login.request.AccountDbHelper;
import com.peldevik.overseas.sdk.login.request.AccountStore;
import com.peldevik.overseas.sdk.login.request.AccountValidator;
import com.peldevik.overseas.sdk.login.request.LoginApiClient;
import com.peldevik.overseas.sdk.utils.ResUtil;

/**
 * 修改密码
 */
public class ModifyPasswordView extends BaseView 
{
	private BaseActivity activity;
	private EditText usernameEdit;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button submitButton;
	private Button cancelButton;
	private ImageView userImg;
	private ImageView oldPasswordImg;
	private ImageView newPasswordImg;
	private ImageView confirmPasswordImg;
	private ImageView eyeImg;
	/**
	 * Initial text for the username field, filled in by initViews.
	 */
	private String presetUsername = "";
	/** 是否能编辑用户名 */
	boolean canEditUsername=false;
	/**
	 * Fetched in the constructor.
	 */
	AccountDbHelper accountDb;

	/**
	 * The latest submit task; null until the first submit, which setBusy allows for.
	 */
	ActivityTask<InitSimpleBundle> task;

	public ModifyPasswordView(BaseActivity activity, String username ,boolean canEdit,boolean useOldPassword) 
	{
		// initViews runs after the fields are set, because it reads presetUsername and
		// canEditUsername.
		super(activity, ResUtil.getLayoutId(activity, "cmge_modify_password_view"));
		this.activity = activity;
		this.presetUsername = username;
		this.canEditUsername=canEdit;
		accountDb = AccountDbHelper.getInstance(getContext());
		initViews();
	}

	private void initViews() 
	{
		userImg = (ImageView) findViewById(ResUtil.getId(activity, "cmge_modify_user_img"));
		usernameEdit = (EditText) findViewById(ResUtil.getId(activity, "cmge_modify_username"));
		usernameEdit.setText(presetUsername);
		usernameEdit.setOnFocusChangeListener(new ImageFocusSelector(userImg));
		//是否能编辑用户名
		if(!canEditUsername)
		{
			// The field is disabled and its icon pre-selected, so it looks active even though it
			// can never take focus.
			usernameEdit.setEnabled(false);
			userImg.setSelected(true);
		}

		oldPasswordImg = (ImageView) findViewById(ResUtil.getId(activity,"cmge_modify_pass1_img"));
		oldPasswordEdit = (EditText) findViewById(ResUtil.getId(activity,"cmge_modify_old_password_et"));
		oldPasswordEdit.setOnFocusChangeListener(new ImageFocusSelector(oldPasswordImg));

		newPasswordImg = (ImageView) findViewById(ResUtil.getId(activity,"cmge_modify_pass2_img"));
		newPasswordEdit = (EditText) findViewById(ResUtil.getId(activity,"cmge_modify_new_password_et"));
		newPasswordEdit.setOnFocusChangeListener(new ImageFocusSelector(newPasswordImg));

		eyeImg = (ImageView) findViewById(ResUtil.getId(activity,"cmge_modify_eye_img"));
		eyeImg.setSelected(false);
		eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity,"cmge_eye_off"));
		eyeImg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// This toggle changes only the new-password field; the old-password and confirm
				// fields keep their input types.
				if (eyeImg.isSelected()) 
				{
					eyeImg.setSelected(false);
					eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity,"cmge_eye_off"));
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} 
				else 
				{
					eyeImg.setSelected(true);
					eyeImg.setBackgroundResource(ResUtil.getDrawableId(activity,"cmge_eye_on"));
					newPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);	
				}
			}
		});

		confirmPasswordImg = (ImageView) findViewById(ResUtil.getId(activity,"cmge_modify_pass3_img"));
		confirmPasswordEdit = (EditText) findViewById(ResUtil.getId(activity,"cmge_modify_confirm_password_et"));
		confirmPasswordEdit.setOnFocusChangeListener(new ImageFocusSelector(confirmPasswordImg));

		submitButton = (Button) findViewById(ResUtil.getId(activity,"cmge_modify_submit_bt"));
		submitButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(ResUtil.getId(activity,"cmge_modify_cancel_bt"));
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Reads and trims all four fields, then checks username, old password and new password for
	 * emptiness, then the match. An empty confirmation is caught by the match check: "abc" against
	 * "" fails there.
	 */
	private void submitChange() 
	{
		final String username = usernameEdit.getText().toString().trim();
		final String oldPassword = oldPasswordEdit.getText().toString().trim();
		final String newPassword = newPasswordEdit.getText().toString().trim();
		String confirmPassword = confirmPasswordEdit.getText().toString().trim();

		String errorMessage = AccountValidator.checkUsernameNotEmpty(username,getContext());
		if (!errorMessage.equals(AccountValidator.RESULT_OK)) 
		{
			activity.showToast(errorMessage);
			return;
		}
		
		errorMessage = AccountValidator.checkPasswordNotEmpty(oldPassword,getContext());
		if (!errorMessage.equals(AccountValidator.RESULT_OK)) 
		{
			activity.showToast(errorMessage);
			return;
		}
		errorMessage = AccountValidator.checkPasswordNotEmpty(newPassword,getContext());
		if (!errorMessage.equals(AccountValidator.RESULT_OK)) 
		{
			activity.showToast(errorMessage);
			return;
		}

		if (!newPassword.equals(confirmPassword)) 
		{
			activity.showToast(ResourceUtil.getString(getContext(),ResUtil.getStringId(activity,"cmge_password_match_error")));
			return;
		}

		// Checked last, so input errors are reported even while offline.
		if (!NetworkUtil.isNetworkConnected(getContext())) 
		{
			activity.showToast(ResourceUtil.getString(getContext(),ResUtil.getStringId(activity, "cmge_no_netwrok_connected")));
			return;
		}

		task = new ActivityTask<InitSimpleBundle>() 
		{
			@Override
			public Activity getActivity() 
			{
				return activity;
			}

			@Override
			protected InitSimpleBundle doInBackground() 
			{
				return requestChangePassword();
			}

			@Override
			protected void onCancelled() {}

			protected InitSimpleBundle requestChangePassword() 
			{
				// The strings are captured as final locals, so the request uses the values as read
				// at submit time.
				return LoginApiClient.getInstance(ModifyPasswordView.this.getContext()).changePassword(username,oldPassword, newPassword);
			}

			@Override
			protected void onResult(InitSimpleBundle result) 
			{
				// Dismissed first so every branch closes the indicator shown after execute().
				activity.dismissLoading();
				if (result != null) 
				{
					if (result.code == 0) 
					{
						// Stores the typed username with the new password, the session's user type
						// and the current time.
						AccountStore.saveAccount(activity,username, newPassword,SessionCache.getUserType(activity),System.currentTimeMillis());
						activity.showToast(ResourceUtil.getString(ModifyPasswordView.this.getContext(),ResUtil.getStringId(activity,"cmge_modify_password_ok")));
						activity.refreshPage();
					} 
					else 
					{
						// A failure without a server message shows nothing.
						if (result.message != null && !"".equals(result.message)) 
						{
							activity.showToast(result.message);
						}
					}
				} 
				else 
				{
					// A null bundle is treated as a network error.
					activity.showToast(ResourceUtil.getString(ModifyPasswordView.this.getContext(),ResUtil.getStringId(activity,"cmge_netwrok_error")));
				}
			}
		};
		task.execute();
		activity.showLoading();
	}

	@Override
	public void setBusy(boolean isBusy) 
	{
		// Forwards the busy flag to the task's cancelled flag; before the first submit there is no
		// task and nothing happens.
		if(task!=null)
		{
			task.setCancelled(isBusy);
		}
	}

	@Override
	protected void onAttachedToWindow() 
	{
		activity.setLogoBarVisibility(View.VISIBLE);
		activity.setTitleBarVisible(true);
		// onDetachedFromWindow reverses each of these calls in turn.
		activity.showTitleDesc(View.VISIBLE, ResourceUtil.getString(getContext(),ResUtil.getStringId(getContext(),"cmge_modify_password_title")));
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() 
	{
		activity.setLogoBarVisibility(View.GONE);
		activity.setTitleBarVisible(false);
		activity.showTitleDesc(View.GONE,"");
		super.onDetachedFromWindow();
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		// Submit goes through DeviceStore.allowOperation(); cancel just refreshes the page with no
		// request.
		if (id == ResUtil.getId(activity, "cmge_modify_submit_bt")) 
		{
			if (DeviceStore.allowOperation()) 
			{
				submitChange();
			}
		} 
		else if (id == ResUtil.getId(activity, "cmge_modify_cancel_bt")) 
		{
			activity.refreshPage();
		}
	}
}
