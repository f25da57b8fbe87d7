package com.zenvobex.epma.product.common.app;

/**
 * 公共常量，应用名由子类设置
 */
public class CommonConstants {

	public static String APP_NAME;
}
