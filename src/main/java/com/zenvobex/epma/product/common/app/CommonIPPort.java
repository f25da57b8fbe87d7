package com.zenvobex.epma.product.common.app;

/**
 * 服务器地址，由子类设置
 */
public class CommonIPPort {

	public static String BASE_SERVER;
}
