/*
 * Serializable identity of a city: id, name, coordinates as text, and whether it was found by
 * location.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import java.io.Serializable;

/**
 * 城市信息
 */
public class CityInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cityId;
	private String cityName;
	private String longitude;
	private String latitude;
	/**
	 * Has a getter but no setter here, so it can only be filled without one, for instance when the
	 * object is built from data or deserialized.
	 */
	private boolean isLocate;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public boolean isLocate() {
		return isLocate;
	}
}
