/*
 * Serializable point on the AQI map, either a city or a site, with its reading and coordinates all
 * held as text. getGisThemePictureResourceId turns the Chinese category in aqiType into one of
 * seven marker drawables.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import com.zenvobex.epma.product.zj.aqi.R;

import java.io.Serializable;

/**
 * AQI点位（城市或站点）基础数据
 */
public class AQIBase implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Kept as text; no number is parsed here.
	 */
	private String aqiValue;
	private String aqiType;
	private String siteType;
	private String latitude;
	private String longitude;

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

	public String getSiteType() {
		return siteType;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	/**
	 * 地图标记图片：按AQI类别取 aqi_gis_1..6，其他为 aqi_gis_0
	 */
	public int getGisThemePictureResourceId() {
		// Exact string match, compared from the literal side, so a null or unknown aqiType (for
		// example "优良") falls through to aqi_gis_0 without an exception.
		if ("优".equals(aqiType)) {
			return R.drawable.aqi_gis_1;
		} else if ("良".equals(aqiType)) {
			return R.drawable.aqi_gis_2;
		} else if ("轻度污染".equals(aqiType)) {
			return R.drawable.aqi_gis_3;
		} else if ("中度污染".equals(aqiType)) {
			return R.drawable.aqi_gis_4;
		} else if ("重度污染".equals(aqiType)) {
			return R.drawable.aqi_gis_5;
		} else if ("严重污染".equals(aqiType)) {
			return R.drawable.aqi_gis_6;
		}
		return R.drawable.aqi_gis_0;
	}
}
