package com.dralezo.qinlaile.activity.util;

import java.util.regex.Pattern;

/**
 * Checks of typed-in phone numbers and e-mail addresses.
 */
public class CheckStringUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/** Returns null for a valid mobile number, else the text to show. */
	public static String checkAccount(String phone) {
		if (phone == null || "".equals(phone.trim())) {
			return "请输入手机号码";
		}
		if (!MOBILE.matcher(phone.trim()).matches()) {
			return "手机号码格式错误";
		}
		return null;
	}

	/** Returns true for a valid mobile number. */
	public static boolean checkPhone(String phone) {
		return phone != null && MOBILE.matcher(phone.trim()).matches();
	}

	/** Returns "邮箱格式错误" for an invalid address, else null. */
	public static String checkEmail(String email) {
		if (email == null || !EMAIL.matcher(email.trim()).matches()) {
			return "邮箱格式错误";
		}
		return null;
	}
}
