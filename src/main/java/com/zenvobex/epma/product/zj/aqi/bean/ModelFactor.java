/*
 * Serializable pollutant factor: name, measured value and its sub-index, all as text.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import java.io.Serializable;

/**
 * 污染物因子
 */
public class ModelFactor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private String aqi;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getAqi() {
		return aqi;
	}
}
