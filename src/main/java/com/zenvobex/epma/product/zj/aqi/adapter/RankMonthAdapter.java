/*
 * Binds a list of RankingDto rows to RecyclerView items inflated from item_rank_month.
 * onCreateViewHolder inflates a row and caches its four text views in ViewHolder; onBindViewHolder
 * takes the row at that position and hands it to setView. setView fills rank, city name, chief
 * pollutant and value through ViewUtil.setText and gives the value and rank their own asset fonts.
 * The list is kept by reference, so the item count follows the caller's list, and the caller must
 * notify the adapter after changing it.
 */
package com.zenvobex.epma.product.zj.aqi.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.bean.RankingDto;
import com.zenvobex.epma.product.zj.aqi.util.ViewUtil;
import com.zenvobex.epma.product.zj.aqi.widget.UnitTextView;

import java.util.List;

public class RankMonthAdapter extends RecyclerView.Adapter<RankMonthAdapter.ViewHolder> {

	/**
	 * Shared with the caller rather than copied; getItemCount and onBindViewHolder read it
	 * directly, so it must not be null.
	 */
	private List<RankingDto> listData;
	/**
	 * Used only to reach the assets when loading fonts in setView.
	 */
	private Context mContext;

	public RankMonthAdapter(Context context, List<RankingDto> mList) {
		mContext = context;
		listData = mList;
	}
	
	/**
	 * Looks up the row's views once per inflated row, so a bind doesn't repeat findViewById; the
	 * layout must declare a UnitTextView at tv_chiefPollutants or the cast throws
	 * ClassCastException.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public TextView tvRank;
		public TextView tvName;
		public UnitTextView tvChiefPollutants;
		public TextView tvValue;

		public ViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
			this.tvRank = (TextView) rootView.findViewById(R.id.tv_rank);
			this.tvName = (TextView) rootView.findViewById(R.id.tv_name);
			this.tvChiefPollutants = (UnitTextView) rootView
					.findViewById(R.id.tv_chiefPollutants);
			this.tvValue = (TextView) rootView.findViewById(R.id.tv_value);
		}
	}

	private int getImageResourceIdForValue(String value) {
		int resourceId = 0;
		if ("优".equals(value)) {
			resourceId = R.drawable.aqi_child_monitor_type_1;
		} else if ("良".equals(value)) {
			resourceId = R.drawable.aqi_child_monitor_type_2;
		} else if ("轻度污染".equals(value)) {
			resourceId = R.drawable.aqi_child_monitor_type_3;
		} else if ("中度污染".equals(value)) {
			resourceId = R.drawable.aqi_child_monitor_type_4;
		} else if ("重度污染".equals(value)) {
			resourceId = R.drawable.aqi_child_monitor_type_5;
		} else if ("严重污染".equals(value)) {
			resourceId = R.drawable.aqi_child_monitor_type_6;
		} else {
			resourceId = R.drawable.aqi_child_monitor_type_1;
		}
		return resourceId;
	}

	private void setView(RankingDto model, ViewHolder mViewHolder, int position) {

		ViewUtil.setText(mViewHolder.tvRank, model.getRank());
		ViewUtil.setText(mViewHolder.tvName, model.getCityName());
		ViewUtil.setText(mViewHolder.tvChiefPollutants, model.getChiefPollutant());
		ViewUtil.setText(mViewHolder.tvValue, model.getValue());
		// Fonts are loaded from assets on every bind; a missing font file makes createFromAsset
		// throw at bind time.
		Typeface face = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/lveticaneueltproroman.ttf");
		mViewHolder.tvValue.setTypeface(face);
		// The face variable is reused, so the value keeps the first font and the rank gets the
		// second.
		face = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/helveticaneueltproth.ttf");
		mViewHolder.tvRank.setTypeface(face);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The parent is passed so the row's layout params apply, and attachToRoot is false because
		// RecyclerView attaches the view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.item_rank_month, parent, false);
		ViewHolder holder = new ViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// The position runs from 0 to getItemCount() - 1.
		RankingDto bean = listData.get(position);
		setView(bean, holder, position);
	}

	@Override
	public int getItemCount() {
		return listData.size();
	}

}
