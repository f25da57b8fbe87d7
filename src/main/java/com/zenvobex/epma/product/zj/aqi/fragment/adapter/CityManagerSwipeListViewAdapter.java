/*
 * Adapts a list of CityDataBean entries to swipeable city rows. Each row shows the city name, the
 * current AQI with a level icon, a temperature range, a weather icon and a delete action. getView
 * inflates or reuses a row through a ViewHolder tag, hands it to setData for all of its content,
 * and then passes the row to the owning SwipeListView. setData reads the AQI, weather and city
 * parts of each bean separately, so a missing AQI or weather part leaves the other sections filled
 * as usual.
 */
package com.zenvobex.epma.product.zj.aqi.fragment.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.common.view.widget.SwipeListView;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.Constants;
import com.zenvobex.epma.product.zj.aqi.bean.AQICurrentDto;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataBean;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.bean.WeatherCurrentDto;
import com.zenvobex.epma.product.zj.aqi.bean.WeatherForcast;

import java.util.ArrayList;

public class CityManagerSwipeListViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list that delete clicks act on. getView also casts its parent to SwipeListView, so this
	 * adapter only works when attached to one.
	 */
	private SwipeListView mSwipeListView;
	private ArrayList<CityDataBean> cityDataBeans;

	public CityManagerSwipeListViewAdapter(Context context,
			SwipeListView mSwipeListView, ArrayList<CityDataBean> cityDataBeans) {
		this.context = context;
		this.mSwipeListView = mSwipeListView;
		this.cityDataBeans = cityDataBeans;
	}

	@Override
	public int getCount() {
		return cityDataBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return cityDataBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflates with the parent for layout params but without attaching, then caches the child
		// views in a new ViewHolder set as the tag. The tag is set before the last three lookups,
		// which still works because they fill the same holder object.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.city_manager_swipelist_item, parent, false);
			holder = new ViewHolder();
			holder.ivLocation = (ImageView) convertView
					.findViewById(R.id.iv_location_city_manager);
			holder.ivWeatherIcon = (ImageView) convertView
					.findViewById(R.id.iv_weather_city_manager);
			holder.ivAQILevel = (ImageView) convertView
					.findViewById(R.id.iv_aqi_level_city_manager);
			holder.tvCityName = (TextView) convertView
					.findViewById(R.id.tv_cityname_city_manager);
			holder.tvTemp = (TextView) convertView
					.findViewById(R.id.tv_temp_city_manager);
			holder.tvAQI = (TextView) convertView
					.findViewById(R.id.tv_aqi_value_city_manager);
			holder.delete = (TextView) convertView
					.findViewById(R.id.tv_delete_city_manager);
			convertView.setTag(holder);
			holder.divider = convertView
					.findViewById(R.id.divider_city_manager);
			holder.divider2 = convertView
					.findViewById(R.id.divider2_city_manager);
			holder.tvMark = (TextView) convertView
					.findViewById(R.id.tv_mark_city_manager);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		setData(holder, position);

		((SwipeListView) parent).recycle(convertView, position);

		// The listener is replaced on every bind, so a recycled row acts on its current position,
		// which the anonymous class captures through the final parameter. The three SwipeListView
		// calls run in this order for that position.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwipeListView.closeAnimate(position);
				mSwipeListView.closeOpenedItems();
				mSwipeListView.dismiss(position);
			}
		});
		return convertView;
	}

	private void setData(ViewHolder holder, int position) {
		CityDataBean cityDataBean = cityDataBeans.get(position);
		AQICurrentDto aqiCurrentDto = cityDataBean.getAqiCurrentDto();
		WeatherCurrentDto weatherCurrentDto = cityDataBean
				.getWeatherCurrentDto();
		ArrayList<WeatherForcast> weatherForcasts = cityDataBean
				.getWeatherForcasts();
		CityInfoDto cityInfoDto = cityDataBean.getCityInfoDto();

		if (cityInfoDto != null && !StringTool.isEmpty(cityInfoDto.getCityName())) {
			holder.tvCityName.setText(cityInfoDto.getCityName());
		}

		if (aqiCurrentDto != null) {
			if (StringTool.isEmpty(String.valueOf(aqiCurrentDto.getAqiValue())) || "0".equals(String.valueOf(aqiCurrentDto.getAqiValue()))) {
				holder.tvAQI.setText("--");
			} else {
				holder.tvAQI.setText(String.valueOf(aqiCurrentDto.getAqiValue()));
				if ("0".equals(String.valueOf(aqiCurrentDto.getAqiValue()))) {
					holder.tvAQI.setText("--");
				}
			}
			// The level icon comes from the AQI category text, not the number. The five lower
			// categories map to type_1 through type_5. The highest category splits on the value,
			// so 480 gives type_6 and 500 or more gives type_7. An empty category shows type_0.
			if (!StringTool.isEmpty(aqiCurrentDto.getAqiType())) {
				String aqiType = aqiCurrentDto.getAqiType();
				if ("优".equals(aqiType)) {
					holder.ivAQILevel
							.setImageResource(R.drawable.aqi_child_monitor_type_1);
				} else if ("良".equals(aqiType)) {
					holder.ivAQILevel
							.setImageResource(R.drawable.aqi_child_monitor_type_2);
				} else if ("轻度污染".equals(aqiType)) {
					holder.ivAQILevel
							.setImageResource(R.drawable.aqi_child_monitor_type_3);
				} else if ("中度污染".equals(aqiType)) {
					holder.ivAQILevel
							.setImageResource(R.drawable.aqi_child_monitor_type_4);
				} else if ("重度污染".equals(aqiType)) {
					holder.ivAQILevel
							.setImageResource(R.drawable.aqi_child_monitor_type_5);
				} else if ("严重污染".equals(aqiType)) {
					if (Integer.valueOf(aqiCurrentDto.getAqiValue()) < 500) {
						holder.ivAQILevel
								.setImageResource(R.drawable.aqi_child_monitor_type_6);
					} else if (Integer.valueOf(aqiCurrentDto.getAqiValue()) >= 500) {
						holder.ivAQILevel
								.setImageResource(R.drawable.aqi_child_monitor_type_7);
					}
				}
			} else {
				holder.ivAQILevel
						.setImageResource(R.drawable.aqi_child_monitor_type_0);
			}
			// The location marker shows only when AQI data exists for the located city.
			if(cityDataBean.getCityInfoDto() != null ) {
				if(cityDataBean.getCityInfoDto().isLocate()) {
					holder.ivLocation.setVisibility(View.VISIBLE);
				}else {
					holder.ivLocation.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// Without AQI data the row shows "--" and the neutral icon, and the location marker is
			// hidden.
			holder.tvAQI.setText("--");
			holder.ivAQILevel.setImageResource(R.drawable.aqi_child_monitor_type_0);
			holder.ivLocation.setVisibility(View.INVISIBLE);
		}

		// （查询不到天气预报温度和天气图片，就代表天气没有数据，那么也就不用设置温标签和天气图片）
		if (weatherCurrentDto != null && weatherForcasts != null) {
			holder.tvMark.setVisibility(View.VISIBLE);
			// Temperatures come from the forecast at index 1, so the list needs at least two
			// entries. Both ends must be non-empty, and they are joined as low~high, for example
			// "12~20".
			if (!StringTool.isEmpty(weatherForcasts.get(1).getLowerTemp())
					&& !StringTool.isEmpty(weatherForcasts.get(1)
							.getHighTemp())) {
				holder.tvTemp.setText(weatherForcasts.get(1).getLowerTemp()
						+ "~" + weatherForcasts.get(1).getHighTemp());
			}
			holder.ivWeatherIcon.setImageResource(weatherCurrentDto
					.getWeatherThemePictureName(Constants.CURRENT_WEATHER));
			holder.ivWeatherIcon.setVisibility(View.VISIBLE);
		} else {
			// With no weather, the temperature is cleared and the mark and icon are hidden, so a
			// recycled row does not show another city's weather.
			holder.tvMark.setVisibility(View.INVISIBLE);
			holder.tvTemp.setText("");
			holder.ivWeatherIcon.setVisibility(View.INVISIBLE);
		}

		// Both dividers are removed on the last row only. With three cities, positions 0 and 1
		// show them and position 2 hides them.
		if (position != (cityDataBeans.size() - 1) ) {
			holder.divider.setVisibility(View.VISIBLE);
			holder.divider2.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
			holder.divider2.setVisibility(View.GONE);
		}

		// The font is created from the assets on every bind and is applied only to the AQI text.
		Typeface fontFace = Typeface.createFromAsset(context.getAssets(),
				"fonts/lveticaneueltproroman.ttf");
		holder.tvAQI.setTypeface(fontFace);
	}

	/**
	 * Caches the row's child views. delete is the tap target wired in getView, and tvMark is shown
	 * only when weather data is present.
	 */
	class ViewHolder {
		TextView delete; // 删除按钮
		ImageView ivLocation; // 位置图标
		ImageView ivWeatherIcon; // 天气图标
		ImageView ivAQILevel; // AQI等级图标
		TextView tvCityName; // 城市名称

		TextView tvTemp; // 温度
		TextView tvAQI; // AQI文字
		View divider;
		View divider2;
		TextView tvMark;
	}

}
