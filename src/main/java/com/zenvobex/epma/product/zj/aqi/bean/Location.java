/*
 * Position result: place description, coordinates kept as text, province and city. All are set
 * once in the constructor and have no setters.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

/**
 * 定位信息
 */
public class Location {

	private String geoDescription;
	private String latitude;
	private String longitude;
	private String province;
	private String city;

	public Location(String geoDescription, String latitude, String longitude, String province, String city) {
		this.geoDescription = geoDescription;
		this.latitude = latitude;
		this.longitude = longitude;
		this.province = province;
		this.city = city;
	}

	public String getGeoDescription() {
		return geoDescription;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
