package com.zenvobex.epma.product.zj.aqi.bean;

/**
 * 系统消息
 */
public class SystemMessageDto {

	private String id;
	private String title;
	private String content;
	private String time;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
