/*
 * Serializable current AQI reading for one city or station: the index, its category, the chief
 * pollutants, the reading and refresh times, and one ModelFactor per pollutant. The fields are
 * read-only here.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 实时空气质量
 */
public class AQICurrentDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String aqiValue;
	private String aqiType;
	private String chiefPollutants;
	private String time;
	private String refreshTime;
	/**
	 * One entry per pollutant; it may be null when the data carried none.
	 */
	private ArrayList<ModelFactor> datasFactor;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAqiValue() {
		return aqiValue;
	}

	public String getAqiType() {
		return aqiType;
	}

	public String getChiefPollutants() {
		return chiefPollutants;
	}

	public String getTime() {
		return time;
	}

	public String getRefreshTime() {
		return refreshTime;
	}

	public ArrayList<ModelFactor> getDatasFactor() {
		return datasFactor;
	}
}
