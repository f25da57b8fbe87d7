package com.zenvobex.epma.product.common.log;

/**
 * 日志开关
 */
public class LoggerConfig {

	public static boolean DEBUG = false;
}
