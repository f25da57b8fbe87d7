/*
 * Read-only system message title and time.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

/**
 * 系统消息
 */
public class SystemMessageDto {

	private String title;
	private String time;

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}
}
