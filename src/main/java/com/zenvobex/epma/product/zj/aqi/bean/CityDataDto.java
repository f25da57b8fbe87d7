/*
 * Read-only reply shape for one city's AQI and weather. Unlike CityDataBean it is not
 * Serializable, it also carries AQI forecasts, and it keeps history as one flat list.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import java.util.ArrayList;

/**
 * 城市空质及天气数据
 */
public class CityDataDto {

	private AQICurrentDto aqiCurrentDto;
	private WeatherCurrentDto weatherCurrentDto;
	private ArrayList<WeatherForcast> weatherForcasts;
	private ArrayList<AQIForcastDto> aqiForcastDtos;
	private ArrayList<AQIHistoryData> aqiHistoryDatas;

	public AQICurrentDto getAqiCurrentDto() {
		return aqiCurrentDto;
	}

	public WeatherCurrentDto getWeatherCurrentDto() {
		return weatherCurrentDto;
	}

	public ArrayList<WeatherForcast> getWeatherForcasts() {
		return weatherForcasts;
	}

	public ArrayList<AQIForcastDto> getAqiForcastDtos() {
		return aqiForcastDtos;
	}

	public ArrayList<AQIHistoryData> getAqiHistoryDatas() {
		return aqiHistoryDatas;
	}
}
