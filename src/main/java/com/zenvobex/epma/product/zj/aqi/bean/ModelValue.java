/*
 * Mutable chart point of two strings; the no-argument constructor leaves both null.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

/**
 * 折线图上的一个点：时间（或点序号）和值
 */
public class ModelValue {

	private String time;
	private String value;

	public ModelValue() {
	}

	public ModelValue(String time, String value) {
		this.time = time;
		this.value = value;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
