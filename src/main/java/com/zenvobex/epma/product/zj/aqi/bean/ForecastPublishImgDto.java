/*
 * Forecast picture address paired with its caption text.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

/**
 * 预报图片及文字
 */
public class ForecastPublishImgDto {

	private String text;
	private String url;

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}
}
