/*
 * Checks login input. Most methods return RESULT_OK on success and otherwise a localized message
 * looked up by resource name through ResUtil and ResourceUtil, so callers must compare the result
 * with RESULT_OK using equals. The int form of validateEmail instead returns a numeric code.
 */
package com.peldevik.overseas.sdk.login.request;

import android.content.Context;

import com.peldevik.overseas.sdk.common.util.ResourceUtil;
import com.peldevik.overseas.sdk.utils.ResUtil;

/**
 * 
 * 用户名密码等账号元素合法验证工具
 * 
 */
public class AccountValidator {

	/**
	 * 表示验证成功的返回值
	 */
	public static String RESULT_OK = "OK";

	/**
	 * @param email
	 * @return 0为合法，1为不能为空，2为不能为非法输入
	 */
	public static String validateEmail(String email, Context ctx) {
		// Despite its name, this only checks that the value is non-empty; it does not check the
		// format.
		return checkUsernameNotEmpty(email, ctx);
	}

	public static int validateEmail(String email) {
		if (email == null || "".equals(email))
			return 1;

		// The whole string must contain '@' with at least one character on each side. For example,
		// "a@b" gives 0 and "@b" gives 2.
		if (!email.matches(".+@.+"))
			return 2;

		return 0;
	}

	/**
	 * 验证用户名格式是否正确
	 * 
	 * @param username
	 *            用户名
	 * @param ctx
	 * @return
	 */
	public static String checkUsernameFormat(String username, Context ctx) {
		if (username == null || username.equals(""))
			return ResourceUtil
					.getString(
							ctx,
							ResUtil.getStringId(ctx,
									"cmge_username_empty_error"));
		else{
			if(username.matches("\\w+([-.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")){
				return RESULT_OK;
			}else {
				return ResourceUtil.getString(
						ctx,
						ResUtil.getStringId(ctx,
								"cmge_username_cons_error"));
			}
		}
	}

	/**
	 * 检查用户名是否为空
	 * 
	 * @param username
	 * @return
	 */
	public static String checkUsernameNotEmpty(String username, Context ctx) {
		if (username == null || username.equals(""))
			return ResourceUtil
					.getString(
							ctx,
							ResUtil.getStringId(ctx,
									"cmge_username_empty_error"));

		return RESULT_OK;
	}

	/**
	 * 检查密码是否为空
	 * 
	 * @param pwd
	 * @return
	 */
	public static String checkPasswordNotEmpty(String pwd, Context ctx) {
		if (pwd == null || pwd.equals(""))
			return ResourceUtil.getString(ctx,
					ResUtil.getStringId(ctx, "cmge_password_empty_error"));
		else
			return RESULT_OK;
	}

	/**
	 * 检查电话号码
	 * 
	 * @param phone
	 * @return
	 */
	public static String checkPhoneNumber(String phone, Context ctx) {
		if (phone == null || phone.equals(""))
			return ResourceUtil.getString(ctx,
					ResUtil.getStringId(ctx,
							"cmge_input_phone_null"));
		else{
			// String.matches requires the whole input to match one alternative: 11 digits starting
			// with 1 then 3 to 8, 8 digits starting with 6 or 9, 10 digits starting with 09, or 6
			// digits starting with 6.
			if(phone.matches("[1][3-8]\\d{9}$|([6|9])\\d{7}$|[0][9]\\d{8}$|6\\d{5}$")){
				return RESULT_OK;
			}else {
				return ResourceUtil.getString(ctx,
						ResUtil.getStringId(ctx,"cmge_input_phone_error"));
			}
		}
			
	}

	/**
	 * 检查验证码是否为空
	 * 
	 * @param code
	 * @return
	 */
	public static String checkVerifyCodeNotEmpty(String code, Context ctx) {
		if (code == null || code.equals(""))
			return ResourceUtil.getString(ctx,
					ResUtil.getStringId(ctx, "cmge_input_vcode_null"));
		else
			return RESULT_OK;
	}

}
