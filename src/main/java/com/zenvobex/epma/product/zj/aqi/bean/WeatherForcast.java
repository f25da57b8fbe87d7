/*
 * Holds one day's forecast (time, low and high temperature, weather text) as plain strings, and
 * maps the weather text to an icon through the same lookup that current weather uses.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import java.io.Serializable;

/**
 * 天气预报（一天）
 */
public class WeatherForcast implements Serializable {

	/**
	 * Fixed at 1; objects written by Java serialization are read back only while this value
	 * matches.
	 */
	private static final long serialVersionUID = 1L;

	private String time;
	private String lowerTemp;
	private String highTemp;
	private String weather;

	public String getTime() {
		return time;
	}

	public String getLowerTemp() {
		return lowerTemp;
	}

	public String getHighTemp() {
		return highTemp;
	}

	public String getWeather() {
		return weather;
	}

	/**
	 * 天气图标，type 同 WeatherCurrentDto.getWeatherThemePictureName
	 */
	public int getWeatherThemePictureName(int type) {
		// Passes this day's weather text to the shared lookup, so forecast and current weather map
		// the same text to the same icon.
		return WeatherCurrentDto.getWeatherThemePictureName(weather, type);
	}
}
