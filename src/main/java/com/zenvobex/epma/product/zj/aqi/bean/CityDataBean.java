/*
 * Serializable cache of everything shown for one city: its info, current AQI, current weather,
 * forecasts, history and child stations. Two long fields hold when the main data and the
 * child-station list were stored, so each part can be aged on its own. The shown nested beans
 * implement Serializable and are stored along with the bean. Every field has a plain getter and
 * setter with no checks.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 城市数据缓存
 */
public class CityDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private CityInfoDto cityInfoDto;
	private AQICurrentDto aqiCurrentDto;
	private WeatherCurrentDto weatherCurrentDto;
	private ArrayList<WeatherForcast> weatherForcasts;
	/**
	 * Set for the main data; this class never reads or compares it.
	 */
	private long date;
	/**
	 * Separate from date, so the child stations can be stored or refreshed apart from the main
	 * data.
	 */
	private long dateChildMonitor;
	/**
	 * History lists grouped under a String key chosen by the caller, unlike the flat list in
	 * CityDataDto.
	 */
	private HashMap<String, ArrayList<AQIHistoryData>> aqiHistoryDatas;
	/**
	 * Each child station reuses the AQICurrentDto shape.
	 */
	private ArrayList<AQICurrentDto> childMonitors;

	public CityInfoDto getCityInfoDto() {
		return cityInfoDto;
	}

	public void setCityInfoDto(CityInfoDto cityInfoDto) {
		this.cityInfoDto = cityInfoDto;
	}

	public AQICurrentDto getAqiCurrentDto() {
		return aqiCurrentDto;
	}

	public void setAqiCurrentDto(AQICurrentDto aqiCurrentDto) {
		this.aqiCurrentDto = aqiCurrentDto;
	}

	public WeatherCurrentDto getWeatherCurrentDto() {
		return weatherCurrentDto;
	}

	public void setWeatherCurrentDto(WeatherCurrentDto weatherCurrentDto) {
		this.weatherCurrentDto = weatherCurrentDto;
	}

	public ArrayList<WeatherForcast> getWeatherForcasts() {
		return weatherForcasts;
	}

	public void setWeatherForcasts(ArrayList<WeatherForcast> weatherForcasts) {
		this.weatherForcasts = weatherForcasts;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDateChildMonitor() {
		return dateChildMonitor;
	}

	public void setDateChildMonitor(long dateChildMonitor) {
		this.dateChildMonitor = dateChildMonitor;
	}

	public HashMap<String, ArrayList<AQIHistoryData>> getAqiHistoryDatas() {
		return aqiHistoryDatas;
	}

	public void setAqiHistoryDatas(HashMap<String, ArrayList<AQIHistoryData>> aqiHistoryDatas) {
		this.aqiHistoryDatas = aqiHistoryDatas;
	}

	public ArrayList<AQICurrentDto> getChildMonitors() {
		return childMonitors;
	}

	public void setChildMonitors(ArrayList<AQICurrentDto> childMonitors) {
		this.childMonitors = childMonitors;
	}
}
