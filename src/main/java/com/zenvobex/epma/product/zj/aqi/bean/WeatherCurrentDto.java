/*
 * Serializable current weather text and temperature; maps the weather text to a drawable for one
 * of three display sets.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import com.zenvobex.epma.product.zj.aqi.R;

import java.io.Serializable;

/**
 * 当前天气
 */
public class WeatherCurrentDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String weather;
	private String tempCurrent;

	public String getWeather() {
		return weather;
	}

	public String getTempCurrent() {
		return tempCurrent;
	}

	/**
	 * 天气图标：type 0 城市管理列表（Constants.CURRENT_WEATHER），1 预报（FORCAST_WEATHER），
	 * 2 详情页当前天气（CURRENT_WEATHER_DETAIL）
	 */
	public int getWeatherThemePictureName(int type) {
		// Uses this object's own weather text; the static form also serves callers without an
		// instance.
		return getWeatherThemePictureName(weather, type);
	}

	/**
	 * The first of 雷, 雪, 雨, 雾/霾, 阴, 云 found in the text picks the picture, so 雷阵雨 is thunder
	 * and 雨夹雪 snow; anything else, 晴 included, is fine weather.
	 */
	static int getWeatherThemePictureName(String weather, int type) {
		// Rows by type: 0 the selected forecast icons, 1 the plain forecast icons, 2 the
		// current-weather icons; within a row, columns 0 to 6 are thunder, snow, rain, fog,
		// overcast, cloudy and fine.
		int[][] sets = {
				{ R.drawable.aqidetail_forcast_weather_thounder_selected, R.drawable.aqidetail_forcast_weather_snow_selected,
						R.drawable.aqidetail_forcast_weather_rain_selected, R.drawable.aqidetail_forcast_weather_forg_selected,
						R.drawable.aqidetail_forcast_weather_overcast_selected, R.drawable.aqidetail_forcast_weather_cloudy_selected,
						R.drawable.aqidetail_forcast_weather_fine_selected },
				{ R.drawable.aqidetail_forcast_weather_thounder, R.drawable.aqidetail_forcast_weather_snow,
						R.drawable.aqidetail_forcast_weather_rain, R.drawable.aqidetail_forcast_weather_forg,
						R.drawable.aqidetail_forcast_weather_overcast, R.drawable.aqidetail_forcast_weather_cloudy,
						R.drawable.aqidetail_forcast_weather_fine },
				{ R.drawable.aqidetail_current_weather_thounder, R.drawable.aqidetail_current_weather_snow,
						R.drawable.aqidetail_current_weather_rain, R.drawable.aqidetail_current_weather_forg,
						R.drawable.aqidetail_current_weather_overcast, R.drawable.aqidetail_current_weather_cloudy,
						R.drawable.aqidetail_current_weather_fine } };
		// Both arrays are read together: index[i] gives the column for marks[i], so 雾 and 霾 both
		// map to column 3.
		String[] marks = { "雷", "雪", "雨", "雾", "霾", "阴", "云" };
		int[] index = { 0, 1, 2, 3, 3, 4, 5 };
		// A type outside 0..2, such as -1 or 5, falls back to row 0.
		int[] set = sets[type >= 0 && type < sets.length ? type : 0];
		if (weather != null) {
			for (int i = 0; i < marks.length; i++) {
				// The first match in array order wins: "小雨转阴" contains 雨 before 阴 is checked,
				// giving rain, and "多云" matches only 云, giving column 5.
				if (weather.contains(marks[i])) {
					return set[index[i]];
				}
			}
		}
		// Null weather, or text with no mark, gives the fine-weather icon in column 6.
		return set[6];
	}
}
