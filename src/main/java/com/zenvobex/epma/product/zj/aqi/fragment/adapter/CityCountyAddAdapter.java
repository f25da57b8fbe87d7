/*
 * Adapter for a list of cities or counties, with one row per CityInfoDto showing the name and a
 * check mark. A row is marked when its city id equals the id of any entry in the optional followed
 * list; with the two-argument constructor no row is marked. Rows are recycled through a ViewHolder
 * stored as the view's tag.
 */
package com.zenvobex.epma.product.zj.aqi.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;

import java.util.ArrayList;

/**
 * 城市、县城列表，已关注的城市显示选中标记
 */
public class CityCountyAddAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<CityInfoDto> cityInfoDtos;
	/**
	 * May be null. It is read directly at draw time, so changes to the caller's list show on the
	 * next redraw.
	 */
	private ArrayList<CityInfoDto> selectedCityInfoDtos;// 已关注的城市

	public CityCountyAddAdapter(Context context, ArrayList<CityInfoDto> cityInfoDtos) {
		this(context, cityInfoDtos, null);
	}

	public CityCountyAddAdapter(Context context,
			ArrayList<CityInfoDto> cityInfoDtos,
			ArrayList<CityInfoDto> selectedCityInfoDtos) {
		this.inflater = LayoutInflater.from(context);
		this.cityInfoDtos = cityInfoDtos;
		this.selectedCityInfoDtos = selectedCityInfoDtos;
	}

	@Override
	public int getCount() {
		return cityInfoDtos.size();
	}

	@Override
	public Object getItem(int position) {
		return cityInfoDtos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_county_add_item_list,
					parent, false);
			holder = new ViewHolder();
			holder.tvCityName = (TextView) convertView
					.findViewById(R.id.tv_cityname_city_county_add);
			holder.ivSelected = (ImageView) convertView
					.findViewById(R.id.iv_selected_city_county_add);
			convertView.setTag(holder);
		} else {
			// A recycled row carries its holder, which saves the findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		CityInfoDto cityInfoDto = cityInfoDtos.get(position);
		holder.tvCityName.setText(cityInfoDto.getCityName());
		// Set on every call, because a recycled row may still show the previous row's mark.
		// INVISIBLE keeps the mark's space in the layout.
		holder.ivSelected.setVisibility(isSelected(cityInfoDto.getCityId()) ? View.VISIBLE
				: View.INVISIBLE);
		return convertView;
	}

	/**
	 * A linear scan per row, so drawing n rows against m followed cities costs n·m comparisons.
	 * Followed entries with a null id are skipped, and a null cityId never matches.
	 */
	private boolean isSelected(String cityId) {
		if (selectedCityInfoDtos != null) {
			for (CityInfoDto selected : selectedCityInfoDtos) {
				if (selected.getCityId() != null && selected.getCityId().equals(cityId)) {
					return true;
				}
			}
		}
		return false;
	}

	class ViewHolder {
		TextView tvCityName;
		ImageView ivSelected;
	}
}
