/*
 * Binds a list of AQICurrentDto records to rows that show a site name, a chief pollutant, an AQI
 * number and a level icon. getView inflates each row once, caches its views in a Holder stored as
 * the view tag, and then fills them from the record at that position. getImageResourceIdForValue
 * maps a numeric AQI to one of the level drawables.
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
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.bean.AQICurrentDto;
import com.zenvobex.epma.product.zj.aqi.util.ViewUtil;
import com.zenvobex.epma.product.zj.aqi.widget.UnitTextView;

import java.util.ArrayList;

public class ChildSiteDataAdapter extends BaseAdapter {

	/**
	 * Backing list, used as given. getCount, getItem and getView all read it, so it must not be
	 * null.
	 */
	ArrayList<AQICurrentDto> mDatas;
	Context mContext;

	LayoutInflater mLayoutInflater;

	public ChildSiteDataAdapter(Context context, LayoutInflater mInflater,ArrayList<AQICurrentDto> childSiteDatas) {
		mDatas = childSiteDatas;
		mContext = context;
		mLayoutInflater = mInflater;
	}
	@Override
	public int getCount() {
		return mDatas.size();
	}
	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// child views are looked up once and kept in a new Holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = mLayoutInflater.inflate(
					R.layout.aqi_detail_child_monitor_item, null);
			
			
			holder.tv_child_name = (TextView) convertView.findViewById(R.id.tv_child_name);
			holder.tv_chiefPollutants = (UnitTextView) convertView.findViewById(R.id.tv_chiefPollutants);
			holder.tv_chiefPollutantsMark = (TextView) convertView.findViewById(R.id.tv_chiefPollutants_mark);
			holder.tv_child_aqi 	 	  = (TextView) convertView.findViewById(R.id.tv_child_aqi);
			holder.iv_child_aqi	 	  	  = (ImageView) convertView.findViewById(R.id.iv_child_aqi);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		AQICurrentDto aqiCurrentDto = mDatas.get(position);
		// An empty name is written as an empty string, so a recycled row does not keep the
		// previous site's name.
		if (!StringTool.isEmpty(aqiCurrentDto.getName())) {
			holder.tv_child_name.setText(aqiCurrentDto.getName());
		} else {
			holder.tv_child_name.setText("");
		}
		// Falls back to the literal "无" when no chief pollutant is given.
		ViewUtil.setText(holder.tv_chiefPollutants, 
			!StringTool.isEmpty(aqiCurrentDto.getChiefPollutants()) ? aqiCurrentDto.getChiefPollutants() : "无");
		
		// An empty or "0" AQI shows no number and the neutral type_0 icon. Any other value is
		// parsed as an int to pick the icon, so "120" falls in 101–150 and gets type_3.
		if (StringTool.isEmpty(aqiCurrentDto.getAqiValue()) || "0".equals(aqiCurrentDto.getAqiValue()) ) {
			holder.tv_child_aqi.setText("");
			holder.iv_child_aqi.setImageResource(R.drawable.aqi_child_monitor_type_0);
		} else {
			holder.tv_child_aqi.setText(aqiCurrentDto.getAqiValue());
			holder.iv_child_aqi.setImageResource(getImageResourceIdForValue(Integer.valueOf(aqiCurrentDto.getAqiValue())));
		}
		// The typeface is created from the assets on every bind and is applied only to the AQI
		// number.
		Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/lveticaneueltproroman.ttf");
		holder.tv_child_aqi.setTypeface(fontFace);
	
		return convertView;
	}
	
	private static class Holder {
		TextView tv_child_name;
		UnitTextView tv_chiefPollutants;
		TextView tv_chiefPollutantsMark;
		TextView tv_child_aqi;
		ImageView iv_child_aqi;
	}
	
	/**
	 * Walks the bands from low to high, and each band includes its upper bound. So 50 gives
	 * type_1, 51 gives type_2 and anything above 300 gives type_6, while zero or negative values
	 * keep the type_0 default.
	 */
	private int getImageResourceIdForValue(int value) {
		int resourceId = R.drawable.aqi_child_monitor_type_0;
		if (value > 0 && value <= 50) {
			resourceId = R.drawable.aqi_child_monitor_type_1;
		} else if (value > 50 && value <= 100) {
			resourceId = R.drawable.aqi_child_monitor_type_2;
		} else if (value > 100 && value <= 150) {
			resourceId = R.drawable.aqi_child_monitor_type_3;
		} else if (value > 150 && value <= 200) {
			resourceId = R.drawable.aqi_child_monitor_type_4;
		} else if (value > 200 && value <= 300) {
			resourceId = R.drawable.aqi_child_monitor_type_5;
		} else if (value > 300) {
			resourceId = R.drawable.aqi_child_monitor_type_6;
		} 
		return resourceId;
	}

}
