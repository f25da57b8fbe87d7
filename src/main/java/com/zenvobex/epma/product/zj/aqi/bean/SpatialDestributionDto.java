/*
 * Map image addresses with times; nothing here ties the two lists to equal length.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import java.util.List;

/**
 * 空间分布图
 */
public class SpatialDestributionDto {

	private List<String> urls;
	private List<String> times;

	public List<String> getUrls() {
		return urls;
	}

	public List<String> getTimes() {
		return times;
	}
}
