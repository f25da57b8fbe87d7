package com.zenvobex.epma.product.common.tools;

import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringTool {

	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern EMAIL = Pattern
			.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	/**
	 * 是否为空（null或只含空白）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 图片加载器可显示的drawable资源地址
	 */
	public static String generalURLDrawable(int resId) {
		return "drawable://" + resId;
	}

	/**
	 * 是否为11位大陆手机号
	 */
	public static boolean mobileFormat(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 是否为邮箱地址
	 */
	public static boolean emailFormat(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
