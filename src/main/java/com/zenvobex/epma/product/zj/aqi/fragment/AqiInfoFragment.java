/*
 * Shows one city's air quality and weather: a current AQI panel, current weather, five suggestion
 * icons, an eight-column forecast strip and a grid of pollutant factors. The layout is inflated
 * once and kept in mView, and onCreateView hands back that same view each time. updateView is the
 * entry point: it stores the current DTOs, then runs setAqiInfo, setSuggest and updateForecast,
 * and refills the datas list shown by the factor grid. Forecast columns are reached by index
 * through four parallel lists built in initForecastView, so index i in each list belongs to the
 * same column.
 */
package com.zenvobex.epma.product.zj.aqi.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.common.view.widget.MyGridView;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.app.Constants;
import com.zenvobex.epma.product.zj.aqi.bean.AQICurrentDto;
import com.zenvobex.epma.product.zj.aqi.bean.AQIForcastDto;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataDto;
import com.zenvobex.epma.product.zj.aqi.bean.ModelFactor;
import com.zenvobex.epma.product.zj.aqi.bean.WeatherCurrentDto;
import com.zenvobex.epma.product.zj.aqi.bean.WeatherForcast;
import com.zenvobex.epma.product.zj.aqi.fragment.adapter.FactorAdapter;
import com.zenvobex.epma.product.zj.aqi.util.Util;
import com.zenvobex.epma.product.zj.aqi.util.UtilAqi;
import com.zenvobex.epma.product.zj.aqi.util.ViewUtil;
import com.zenvobex.epma.product.zj.aqi.widget.UnitTextView;

import java.util.ArrayList;

public class AqiInfoFragment extends BaseFragment {

	/**
	 * Root view inflated once by initView and reused across onCreateView calls, so the widgets
	 * below and the values already shown on them survive view recreation.
	 */
	private View mView;
	private RelativeLayout layoutAqi;
	private ImageView ivLevel, ivMark, aqi_sug_aqi_image, aqi_sug_clothe_image, aqi_sug_weather_image, aqi_sug_sport_image, aqi_sug_window_image;
	private TextView tv_current_date, tv_aqi_aqi_detail, tv_current_temp, tv_publish_date, tv_weather;
	private UnitTextView tv_pollution;
	/**
	 * The eight forecast columns in order; updateForecast hides layout5 to layout8 depending on
	 * how many weather entries arrive.
	 */
	LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8;
	private TextView tv_date0, tv_date1, tv_date2, tv_date3, tv_date4, tv_date5, tv_date6, tv_date7;
	/**
	 * tv_dates, tv_temps, iv_levels and iv_weathers each hold eight widgets, and index i in every
	 * list belongs to column layout(i+1).
	 */
	ArrayList<TextView> tv_dates;
	private TextView tv_temp0, tv_temp1, tv_temp2, tv_temp3, tv_temp4, tv_temp5, tv_temp6, tv_temp7;
	ArrayList<TextView> tv_temps;
	private ImageView iv_level0, iv_level1, iv_level2, iv_level3, iv_level4, iv_level5, iv_level6, iv_level7;
	ArrayList<ImageView> iv_levels;
	private ImageView iv_weather0, iv_weather1, iv_weather2, iv_weather3, iv_weather4, iv_weather5, iv_weather6, iv_weather7;
	ArrayList<ImageView> iv_weathers;
	private MyGridView myGridView;
	private FactorAdapter mFactorAdapter;
	/**
	 * Backing list for the factor grid; updateView clears and refills this same instance and then
	 * notifies the adapter that was constructed with it.
	 */
	private ArrayList<ModelFactor> datas = new ArrayList<ModelFactor>();
	private ArrayList<AQIForcastDto> aqiForcastDtos;
	private ArrayList<WeatherForcast> weatherForcasts;
	/**
	 * Set by updateView from the city data; a null value makes setAqiInfo and setSuggest skip the
	 * AQI parts.
	 */
	AQICurrentDto mAQICurrentDto;
	WeatherCurrentDto mWeatherCurrentDto;
	
	/**
	 * Set at the start of updateView; setAqiInfo reads it to reach the assets for its fonts.
	 */
	Context mContext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates; later calls reuse the cached view and its current
		// contents.
		if (mView == null) {
			initView(inflater, container);
		}
		// A reused view can still sit in the container it was attached to before, and Android
		// refuses to add a view that already has a parent, so that parent's children are removed
		// first.
		ViewGroup parent = (ViewGroup) mView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return mView;
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		mView = inflater.inflate(R.layout.frag_aqi_info, container, false);
		layoutAqi = (RelativeLayout) mView.findViewById(R.id.layout_aqi_info);
		ivLevel = (ImageView) mView.findViewById(R.id.iv_aqi_type_aqi_detail_current_aqi);
		ivMark = (ImageView) mView.findViewById(R.id.iv_current_weather_aqi_detail_current_weather);
		tv_current_date = (TextView) mView.findViewById(R.id.tv_current_date_aqi_detail_current_aqi);
		tv_publish_date = (TextView) mView.findViewById(R.id.tv_publish_date_aqi_detail_current_aqi);
		tv_aqi_aqi_detail = (TextView) mView.findViewById(R.id.tv_aqi_aqi_detail_current_aqi);
		tv_pollution = (UnitTextView) mView.findViewById(R.id.tv_pollution);
		tv_current_temp = (TextView) mView.findViewById(R.id.tv_current_temp_aqi_detail_current_weather);
		tv_weather = (TextView) mView.findViewById(R.id.tv_current_weather_aqi_detail_current_weather);
		
		aqi_sug_aqi_image = (ImageView) mView.findViewById(R.id.aqi_sug_aqi_image);
		aqi_sug_clothe_image = (ImageView) mView.findViewById(R.id.aqi_sug_clothe_image);
		aqi_sug_weather_image = (ImageView) mView.findViewById(R.id.aqi_sug_weather_image);
		aqi_sug_sport_image = (ImageView) mView.findViewById(R.id.aqi_sug_sport_image);
		aqi_sug_window_image = (ImageView) mView.findViewById(R.id.aqi_sug_window_image);
		// initForecastView and preFactorView both look up widgets in mView, so they must run after
		// the inflate above.
		initForecastView();

		myGridView = (MyGridView) mView.findViewById(R.id.gridview_factor);
		preFactorView();
	}

	private void preFactorView() {
		// The grid starts empty, because datas holds nothing until updateView fills it.
		mFactorAdapter = new FactorAdapter(datas);
		myGridView.setAdapter(mFactorAdapter);
	}

	private void initForecastView() {
		tv_dates = new ArrayList<TextView>();
		tv_temps = new ArrayList<TextView>();
		iv_levels = new ArrayList<ImageView>();
		iv_weathers = new ArrayList<ImageView>();

		layout1 = (LinearLayout) mView.findViewById(R.id.layout1_aqi_detail_forcast);
		layout2 = (LinearLayout) mView.findViewById(R.id.layout2_aqi_detail_forcast);
		layout3 = (LinearLayout) mView.findViewById(R.id.layout3_aqi_detail_forcast);
		layout4 = (LinearLayout) mView.findViewById(R.id.layout4_aqi_detail_forcast);
		layout5 = (LinearLayout) mView.findViewById(R.id.layout5_aqi_detail_forcast);
		layout6 = (LinearLayout) mView.findViewById(R.id.layout6_aqi_detail_forcast);
		layout7 = (LinearLayout) mView.findViewById(R.id.layout7_aqi_detail_forcast);
		layout8 = (LinearLayout) mView.findViewById(R.id.layout8_aqi_detail_forcast);
		// Each column is one fifth of the display width minus one pixel; with a DisplayWidth of
		// 1080 that gives 215 px, so all eight columns together take 1720 px, more than the
		// display width. One LayoutParams object is shared by all eight columns.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(BaseApplication.DisplayWidth / 5 - 1, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout1.setLayoutParams(lp);
		layout2.setLayoutParams(lp);
		layout3.setLayoutParams(lp);
		layout4.setLayoutParams(lp);
		layout5.setLayoutParams(lp);
		layout6.setLayoutParams(lp);
		layout7.setLayoutParams(lp);
		layout8.setLayoutParams(lp);

		tv_date0 = (TextView) mView.findViewById(R.id.tv_date0_aqi_detail_forcast);
		tv_date1 = (TextView) mView.findViewById(R.id.tv_date1_aqi_detail_forcast);
		tv_date2 = (TextView) mView.findViewById(R.id.tv_date2_aqi_detail_forcast);
		tv_date3 = (TextView) mView.findViewById(R.id.tv_date3_aqi_detail_forcast);
		tv_date4 = (TextView) mView.findViewById(R.id.tv_date4_aqi_detail_forcast);
		tv_date5 = (TextView) mView.findViewById(R.id.tv_date5_aqi_detail_forcast);
		tv_date6 = (TextView) mView.findViewById(R.id.tv_date6_aqi_detail_forcast);
		tv_date7 = (TextView) mView.findViewById(R.id.tv_date7_aqi_detail_forcast);

		tv_temp0 = (TextView) mView.findViewById(R.id.tv_temp0_aqi_detail_forcast);
		tv_temp1 = (TextView) mView.findViewById(R.id.tv_temp1_aqi_detail_forcast);
		tv_temp2 = (TextView) mView.findViewById(R.id.tv_temp2_aqi_detail_forcast);
		tv_temp3 = (TextView) mView.findViewById(R.id.tv_temp3_aqi_detail_forcast);
		tv_temp4 = (TextView) mView.findViewById(R.id.tv_temp4_aqi_detail_forcast);
		tv_temp5 = (TextView) mView.findViewById(R.id.tv_temp5_aqi_detail_forcast);
		tv_temp6 = (TextView) mView.findViewById(R.id.tv_temp6_aqi_detail_forcast);
		tv_temp7 = (TextView) mView.findViewById(R.id.tv_temp7_aqi_detail_forcast);

		iv_level0 = (ImageView) mView.findViewById(R.id.iv_aqilevel0_aqi_detail_forcast);
		iv_level1 = (ImageView) mView.findViewById(R.id.iv_aqilevel1_aqi_detail_forcast);
		iv_level2 = (ImageView) mView.findViewById(R.id.iv_aqilevel2_aqi_detail_forcast);
		iv_level3 = (ImageView) mView.findViewById(R.id.iv_aqilevel3_aqi_detail_forcast);
		iv_level4 = (ImageView) mView.findViewById(R.id.iv_aqilevel4_aqi_detail_forcast);
		iv_level5 = (ImageView) mView.findViewById(R.id.iv_aqilevel5_aqi_detail_forcast);
		iv_level6 = (ImageView) mView.findViewById(R.id.iv_aqilevel6_aqi_detail_forcast);
		iv_level7 = (ImageView) mView.findViewById(R.id.iv_aqilevel7_aqi_detail_forcast);

		iv_weather0 = (ImageView) mView.findViewById(R.id.iv_weather0_aqi_detail_forcast);
		iv_weather1 = (ImageView) mView.findViewById(R.id.iv_weather1_aqi_detail_forcast);
		iv_weather2 = (ImageView) mView.findViewById(R.id.iv_weather2_aqi_detail_forcast);
		iv_weather3 = (ImageView) mView.findViewById(R.id.iv_weather3_aqi_detail_forcast);
		iv_weather4 = (ImageView) mView.findViewById(R.id.iv_weather4_aqi_detail_forcast);
		iv_weather5 = (ImageView) mView.findViewById(R.id.iv_weather5_aqi_detail_forcast);
		iv_weather6 = (ImageView) mView.findViewById(R.id.iv_weather6_aqi_detail_forcast);
		iv_weather7 = (ImageView) mView.findViewById(R.id.iv_weather7_aqi_detail_forcast);

		// The order of these adds fixes which column each index in updateForecast writes to, so it
		// must match the layout1 to layout8 order.
		tv_dates.add(tv_date0);
		tv_dates.add(tv_date1);
		tv_dates.add(tv_date2);
		tv_dates.add(tv_date3);
		tv_dates.add(tv_date4);
		tv_dates.add(tv_date5);
		tv_dates.add(tv_date6);
		tv_dates.add(tv_date7);

		tv_temps.add(tv_temp0);
		tv_temps.add(tv_temp1);
		tv_temps.add(tv_temp2);
		tv_temps.add(tv_temp3);
		tv_temps.add(tv_temp4);
		tv_temps.add(tv_temp5);
		tv_temps.add(tv_temp6);
		tv_temps.add(tv_temp7);

		iv_levels.add(iv_level0);
		iv_levels.add(iv_level1);
		iv_levels.add(iv_level2);
		iv_levels.add(iv_level3);
		iv_levels.add(iv_level4);
		iv_levels.add(iv_level5);
		iv_levels.add(iv_level6);
		iv_levels.add(iv_level7);

		iv_weathers.add(iv_weather0);
		iv_weathers.add(iv_weather1);
		iv_weathers.add(iv_weather2);
		iv_weathers.add(iv_weather3);
		iv_weathers.add(iv_weather4);
		iv_weathers.add(iv_weather5);
		iv_weathers.add(iv_weather6);
		iv_weathers.add(iv_weather7);
	}

	/**
	 * Weather entries fill the date, temperature and weather icon of column i, and AQI entries
	 * fill the level icon of column i. Each list may hold at most eight entries, since get(i) past
	 * index 7 throws IndexOutOfBoundsException. If both lists are null nothing changes. Widgets
	 * are never cleared, so a cell whose input is empty keeps its earlier value.
	 */
	public void updateForecast(ArrayList<AQIForcastDto> aqiForcastDtos, ArrayList<WeatherForcast> weatherForcasts) {
		this.aqiForcastDtos = aqiForcastDtos;
		this.weatherForcasts = weatherForcasts;
		AQIForcastDto aqiForcastDto;
		WeatherForcast weatherForcast;
		ImageView iv_level, iv_weather;
		TextView tv_date, tv_temp;
		if (aqiForcastDtos != null && weatherForcasts != null) {
			// The two counts are used on their own; with 5 weather entries and 7 AQI entries,
			// level icons are also set in columns 6 and 7, which are hidden.
			int weatherCount = weatherForcasts.size();
			int aqiCount = aqiForcastDtos.size();
			// Only weather counts of 4 to 7 hide trailing columns. Any other count shows all
			// eight columns, so columns hidden by an earlier update come back.
			layout5.setVisibility(View.VISIBLE);
			layout6.setVisibility(View.VISIBLE);
			layout7.setVisibility(View.VISIBLE);
			layout8.setVisibility(View.VISIBLE);
			// For example, a count of 5 leaves layout1 to layout5 visible, matching weather
			// indices 0 to 4, and hides layout6 to layout8.
			if (weatherCount == 4) {
				layout5.setVisibility(View.GONE);
				layout6.setVisibility(View.GONE);
				layout7.setVisibility(View.GONE);
				layout8.setVisibility(View.GONE);
			} else if (weatherCount == 5) {
				layout6.setVisibility(View.GONE);
				layout7.setVisibility(View.GONE);
				layout8.setVisibility(View.GONE);
			} else if (weatherCount == 6) {
				layout7.setVisibility(View.GONE);
				layout8.setVisibility(View.GONE);
			} else if (weatherCount == 7) {
				layout8.setVisibility(View.GONE);
			}
			for (int i = 0; i < weatherCount; i++) {
				weatherForcast = weatherForcasts.get(i);
				tv_date = tv_dates.get(i);
				tv_temp = tv_temps.get(i);
				iv_weather = iv_weathers.get(i);
				// With an empty time the date label is left as it was, so the fixed labels are
				// also skipped for that entry.
				if (!StringTool.isEmpty(weatherForcast.getTime())) {
					// The first three entries are yesterday, today and tomorrow
					switch (i) {
					case 0:
						tv_date.setText("昨天");
						break;
					case 1:
						tv_date.setText("今天");
						break;
					case 2:
						tv_date.setText("明天");
						break;
					default:
						// From the fourth entry on, the label comes from the entry's own time
						// through Util.convertDateToWeekSmall.
						tv_date.setText(Util.convertDateToWeekSmall(weatherForcast.getTime()));
						break;
					}
				}
				// Shows the range as low~high, for example 12~20, only when both ends are present;
				// otherwise the previous text stays.
				if (!StringTool.isEmpty(weatherForcast.getLowerTemp()) && !StringTool.isEmpty(weatherForcast.getHighTemp())) {
					tv_temp.setText(weatherForcast.getLowerTemp() + "~" + weatherForcast.getHighTemp());
				}
				if (!StringTool.isEmpty(weatherForcast.getWeather())) {
					// The drawable id is supplied by the forecast entry itself, for the
					// FORCAST_WEATHER theme.
					iv_weather.setImageResource(weatherForcast.getWeatherThemePictureName(Constants.FORCAST_WEATHER));
				}
			}
			for (int i = 0; i < aqiCount; i++) {
				aqiForcastDto = aqiForcastDtos.get(i);
				iv_level = iv_levels.get(i);
				if (!StringTool.isEmpty(aqiForcastDto.getAqiType())) {
					String AQIType = aqiForcastDto.getAqiType();
					// The six AQI category names map to level drawables 1 to 6 in order of
					// severity; any other non-empty text leaves the icon as it was.
					if ("优".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_1);
					} else if ("良".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_2);
					} else if ("轻度污染".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_3);
					} else if ("中度污染".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_4);
					} else if ("重度污染".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_5);
					} else if ("严重污染".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_6);
					}
				}
			}
		} else if (aqiForcastDtos != null) {
			int aqiCount = aqiForcastDtos.size();
			for (int i = 0; i < aqiCount; i++) {
				aqiForcastDto = aqiForcastDtos.get(i);
				iv_level = iv_levels.get(i);
				if (!StringTool.isEmpty(aqiForcastDto.getAqiType())) {
					String AQIType = aqiForcastDto.getAqiType();
					if ("优".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_1);
					} else if ("良".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_2);
					} else if ("轻度污染".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_3);
					} else if ("中度污染".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_4);
					} else if ("重度污染".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_5);
					} else if ("严重污染".equals(AQIType)) {
						iv_level.setImageResource(R.drawable.aqidetail_forcast_aqi_level_6);
					}
				}
			}
		} else if (weatherForcasts != null) {
			// As in the combined branch, counts 4 to 7 hide the trailing columns.
			int weatherCount = weatherForcasts.size();
			layout5.setVisibility(View.VISIBLE);
			layout6.setVisibility(View.VISIBLE);
			layout7.setVisibility(View.VISIBLE);
			layout8.setVisibility(View.VISIBLE);
			if (weatherCount == 4) {
				layout5.setVisibility(View.GONE);
				layout6.setVisibility(View.GONE);
				layout7.setVisibility(View.GONE);
				layout8.setVisibility(View.GONE);
			} else if (weatherCount == 5) {
				layout6.setVisibility(View.GONE);
				layout7.setVisibility(View.GONE);
				layout8.setVisibility(View.GONE);
			} else if (weatherCount == 6) {
				layout7.setVisibility(View.GONE);
				layout8.setVisibility(View.GONE);
			} else if (weatherCount == 7) {
				layout8.setVisibility(View.GONE);
			}
			// Same per-column weather filling as in the combined branch, with the same rules for
			// empty fields.
			for (int i = 0; i < weatherCount; i++) {
				weatherForcast = weatherForcasts.get(i);
				tv_date = tv_dates.get(i);
				tv_temp = tv_temps.get(i);
				iv_weather = iv_weathers.get(i);
				if (!StringTool.isEmpty(weatherForcast.getTime())) {
					switch (i) {
					case 0:
						tv_date.setText("昨天");
						break;
					case 1:
						tv_date.setText("今天");
						break;
					case 2:
						tv_date.setText("明天");
						break;
					default:
						tv_date.setText(Util.convertDateToWeekSmall(weatherForcast.getTime()));
						break;
					}
				}
				if (!StringTool.isEmpty(weatherForcast.getLowerTemp()) && !StringTool.isEmpty(weatherForcast.getHighTemp())) {
					tv_temp.setText(weatherForcast.getLowerTemp() + "~" + weatherForcast.getHighTemp());
				}
				if (!StringTool.isEmpty(weatherForcast.getWeather())) {
					iv_weather.setImageResource(weatherForcast.getWeatherThemePictureName(Constants.FORCAST_WEATHER));
				}
			}
		}
	}

	/**
	 * The AQI and weather halves are checked separately, so each group of icons only changes when
	 * its own data is present; icons whose inputs are missing keep their previous images.
	 */
	private void setSuggest() {
		// A missing AQI value or one equal to "0" leaves the AQI, sport and window icons
		// unchanged.
		if (mAQICurrentDto != null && !StringTool.isEmpty(mAQICurrentDto.getAqiValue()) && !"0".equals(mAQICurrentDto.getAqiValue())) {
			// The value is parsed as a whole number, so text such as "85.5" throws
			// NumberFormatException. "85" picks set 1 and "150" picks set 2; exactly 100 still
			// counts as set 1.
			if (Integer.valueOf(mAQICurrentDto.getAqiValue()) <= 100) {
				aqi_sug_aqi_image.setImageResource(R.drawable.aqi_sug_aqi1);
				aqi_sug_sport_image.setImageResource(R.drawable.aqi_sug_sport1);
				aqi_sug_window_image.setImageResource(R.drawable.aqi_sug_window1);
			} else {
				aqi_sug_aqi_image.setImageResource(R.drawable.aqi_sug_aqi2);
				aqi_sug_sport_image.setImageResource(R.drawable.aqi_sug_sport2);
				aqi_sug_window_image.setImageResource(R.drawable.aqi_sug_window2);
			}
		}
		if(mWeatherCurrentDto != null){
			if(!StringTool.isEmpty(mWeatherCurrentDto.getWeather())){
				// Any weather text that contains the rain or the snow character, wherever it
				// appears, picks weather2, and all other text picks weather1.
				int rainIndex = mWeatherCurrentDto.getWeather().indexOf("雨");
				int snowIndex = mWeatherCurrentDto.getWeather().indexOf("雪");
				if(rainIndex >=0 || snowIndex >=0 ){
					aqi_sug_weather_image.setImageResource(R.drawable.aqi_sug_weather2);
				}else{
					aqi_sug_weather_image.setImageResource(R.drawable.aqi_sug_weather1);
				}
			}
			if(!StringTool.isEmpty(mWeatherCurrentDto.getTempCurrent())){
				// Non-numeric text throws NumberFormatException. Below 16 picks clothe3, 16 to 25
				// inclusive picks clothe2 and above 25 picks clothe1; for example 15.9 gives
				// clothe3, 25 gives clothe2 and 25.5 gives clothe1.
				float tempCurrent = Float.parseFloat(mWeatherCurrentDto.getTempCurrent());
				if(tempCurrent < 16){
					aqi_sug_clothe_image.setImageResource(R.drawable.aqi_sug_clothe3);
				}else if(tempCurrent <= 25){
					aqi_sug_clothe_image.setImageResource(R.drawable.aqi_sug_clothe2);
				}else{
					aqi_sug_clothe_image.setImageResource(R.drawable.aqi_sug_clothe1);
				}
			}
		}
	}

	/**
	 * This touches views created in onCreateView, so it must not be called before the view exists.
	 * A null cityDataDto changes nothing and leaves the previous values on screen.
	 */
	public void updateView(Context context, CityDataDto cityDataDto) {
		// Stored before setAqiInfo runs, because the font loading there needs this context.
		this.mContext = context;
		if (cityDataDto != null) {
			// setAqiInfo and setSuggest read these fields rather than taking arguments, so both
			// must be assigned before those calls.
			mAQICurrentDto = cityDataDto.getAqiCurrentDto();
			mWeatherCurrentDto = cityDataDto.getWeatherCurrentDto();
			setAqiInfo();
			setSuggest();
			updateForecast(cityDataDto.getAqiForcastDtos(), cityDataDto.getWeatherForcasts());
			// The factor grid changes only when a factor list is present; otherwise the factors
			// from the previous update stay on screen.
			if (mAQICurrentDto != null && mAQICurrentDto.getDatasFactor() != null){
				datas.clear();
				datas.addAll(mAQICurrentDto.getDatasFactor());
				// Called after the refill so the grid redraws from the new contents of datas.
				mFactorAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Updates the current AQI panel and the current weather panel independently, each only when
	 * its DTO is non-null.
	 */
	private void setAqiInfo() {
		if (mAQICurrentDto != null) {
			// UtilAqi chooses the background from the raw AQI text, and this call is made even
			// when that text is empty.
			layoutAqi.setBackgroundResource(UtilAqi.getAqiBgRes(mAQICurrentDto.getAqiValue()));
			if (!StringTool.isEmpty(mAQICurrentDto.getTime())) {
				tv_current_date.setText(Util.convertDateToMonthDateAndWeek(mAQICurrentDto.getTime()));
			}
			if (!StringTool.isEmpty(mAQICurrentDto.getRefreshTime())) {
				// The refresh time is shown with a published suffix; an empty refresh time leaves
				// the old text.
				tv_publish_date.setText(mAQICurrentDto.getRefreshTime() + "发布");
			}
			ViewUtil.setText(tv_aqi_aqi_detail, mAQICurrentDto.getAqiValue());
			String strPollution = mAQICurrentDto.getChiefPollutants();
			// An empty chief pollutant is shown as the word for none rather than left blank.
			if (StringTool.isEmpty(strPollution)) {
				strPollution = "无";
			}
			ViewUtil.setText(tv_pollution, "首要污染物：" + strPollution);
			// The level icon, like the background, is chosen from the same raw AQI text.
			ivLevel.setImageResource(UtilAqi.getAqiLevelRes(mAQICurrentDto.getAqiValue()));
			// The font is loaded from assets again on every call and applied only to the AQI
			// number.
			Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/helveticaneueltproultltex.ttf");
			tv_aqi_aqi_detail.setTypeface(font);
		}
		if (mWeatherCurrentDto != null) {
			ViewUtil.setText(tv_current_temp, mWeatherCurrentDto.getTempCurrent());
			ViewUtil.setText(tv_weather, mWeatherCurrentDto.getWeather());
			// The current weather icon comes from the DTO itself, for the CURRENT_WEATHER_DETAIL
			// theme.
			ivMark.setImageResource(mWeatherCurrentDto.getWeatherThemePictureName(Constants.CURRENT_WEATHER_DETAIL));
			// A second font from assets is applied only to the current temperature text.
			Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/helveticaneueltproultlt.ttf");
			tv_current_temp.setTypeface(font);
		}
	}
}
