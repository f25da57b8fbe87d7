/*
 * Read-only forecast entry pairing a time with an AQI category.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

/**
 * 空气质量预报
 */
public class AQIForcastDto {

	private String time;
	private String aqiType;

	public String getTime() {
		return time;
	}

	public String getAqiType() {
		return aqiType;
	}
}
