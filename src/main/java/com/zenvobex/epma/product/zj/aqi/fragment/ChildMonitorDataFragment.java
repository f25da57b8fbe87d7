/*
 * Shows a city's sub-station readings in a grid. onCreateView inflates the view once and returns
 * the same view on later calls. updateData refills the list the adapter reads and refreshes the
 * grid. updateData needs onCreateView to have run first, because the adapter is created there.
 */
package com.zenvobex.epma.product.zj.aqi.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvobex.epma.product.common.view.widget.MyGridView;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.bean.AQICurrentDto;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.fragment.adapter.ChildSiteDataAdapter;

import java.util.ArrayList;

/**
 * aqi界面详细数据-子站监测数据。只调用onCreateView，从不attach，所以Context取自inflater
 */
@SuppressLint("ValidFragment")
public class ChildMonitorDataFragment extends BaseFragment {

	private CityInfoDto cityInfoDto;
	private View mView;
	private ChildSiteDataAdapter mAdapter;
	/**
	 * The adapter holds this same list, so it is cleared and refilled in place and never replaced.
	 */
	private ArrayList<AQICurrentDto> datas = new ArrayList<AQICurrentDto>();

	public ChildMonitorDataFragment(CityInfoDto cityInfoDto) {
		this.cityInfoDto = cityInfoDto;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept, so another onCreateView call returns the same grid without inflating
		// it again.
		if (mView == null) {
			CONTEXT = inflater.getContext();
			mView = inflater.inflate(R.layout.aqi_detail_child_monitor, container, false);
			MyGridView list = (MyGridView) mView.findViewById(R.id.childsiteitem_list);
			mAdapter = new ChildSiteDataAdapter(CONTEXT, inflater, datas);
			list.setAdapter(mAdapter);
		}
		return mView;
	}

	/**
	 * Shows the city's sites; null shows none.
	 */
	public void updateData(ArrayList<AQICurrentDto> childMonitors) {
		// The caller's list is copied in, so later changes to it do not reach the grid until the
		// next update.
		datas.clear();
		if (childMonitors != null) {
			datas.addAll(childMonitors);
		}
		mAdapter.notifyDataSetChanged();
	}
}
