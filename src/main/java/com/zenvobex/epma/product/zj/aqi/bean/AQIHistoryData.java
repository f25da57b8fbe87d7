/*
 * Serializable history point; factorType and dateType say which pollutant and which time
 * granularity the value belongs to.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import java.io.Serializable;

/**
 * 空质历史数据
 */
public class AQIHistoryData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String time;
	private String value;
	/**
	 * Stored as text; no value set is enforced here.
	 */
	private String factorType;
	private String dateType;

	public String getTime() {
		return time;
	}

	public String getValue() {
		return value;
	}

	public String getFactorType() {
		return factorType;
	}

	public String getDateType() {
		return dateType;
	}
}
