/*
 * Sets the server root that relative request paths are appended to, by assigning BASE_SERVER in
 * the constructor.
 */
package com.zenvobex.epma.product.zj.aqi.app;

import com.zenvobex.epma.product.common.app.CommonIPPort;

/**
 * 继承自CommonIPPort，主要功能为定义服务器的IP和port，用于网络请求时地址拼接
 * 应用模块私有的一些url的IP和port定义在此类中
 */
public class IPPort extends CommonIPPort {

	public IPPort() {

		// 线上环境IP和port定义
		BASE_SERVER = "https://203.0.113.10:9909";

	}

}
