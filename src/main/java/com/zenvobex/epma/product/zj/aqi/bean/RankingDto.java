/*
 * Read-only ranking row; rank and value are kept as text, so sorting them would be by string
 * order.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

/**
 * 排名数据
 */
public class RankingDto {

	private String rank;
	private String cityName;
	private String chiefPollutant;
	private String value;
	private String dateType;
	private String dateTime;

	public String getRank() {
		return rank;
	}

	public String getCityName() {
		return cityName;
	}

	public String getChiefPollutant() {
		return chiefPollutant;
	}

	public String getValue() {
		return value;
	}

	public String getDateType() {
		return dateType;
	}

	public String getDateTime() {
		return dateTime;
	}
}
