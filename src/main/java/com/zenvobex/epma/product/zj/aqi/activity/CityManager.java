package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zenvobex.epma.product.common.view.widget.SwipeListView;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.Constants;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataBean;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.activity.SettingActivity;
import com.zenvobex.epma.product.zj.aqi.fragment.adapter.CityManagerSwipeListViewAdapter;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 
 * @Description: 城市管理：已关注的城市列表，侧滑删除，添加城市
 *
 */
public class CityManager extends BaseActivity {
	private Context mContext = this;
	private SwipeListView mSwipeListView;
	private CityManagerSwipeListViewAdapter mAdapter;
	boolean isFromSetting;
	private ArrayList<CityInfoDto> cityInfoDtos = new ArrayList<CityInfoDto>();
	private ArrayList<CityDataBean> cityDataBeans = new ArrayList<CityDataBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFromSetting = getIntent().getBooleanExtra("isFromSetting", false);
		setContentView(R.layout.city_manager);
		initBar();
		initView();
		preParam();
	}

	private void initBar() {
		tvTitle.setText("城市管理");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	private void initView() {
		mSwipeListView = (SwipeListView) findViewById(R.id.swipelist_city_manager);
		mSwipeListView.setOnDismissListener(new SwipeListView.OnDismissListener() {
			@Override
			public void onDismiss(int position) {
				deleteCity(position);
			}
		});
		findViewById(R.id.tv_cityadd_city_manager).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CityAdd.class);
						intent.putExtra("isFromSetting", isFromSetting);
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * 读取关注的城市及各城市的缓存数据
	 */
	private void preParam() {
		cityInfoDtos = AQIDetailFragment.readCityInfoList(mContext);
		for (CityInfoDto cityInfoDto : cityInfoDtos) {
			CityDataBean cityDataBean = null;
			try {
				cityDataBean = Serial.readCityDataBean(mContext,
						cityInfoDto.getCityId() + Constants.CITY_DATA_BEAN);
			} catch (FileNotFoundException e) {
				// 没有缓存的城市只显示名称
			}
			if (cityDataBean == null) {
				cityDataBean = new CityDataBean();
			}
			// 列表的名称和定位标记以关注列表为准
			cityDataBean.setCityInfoDto(cityInfoDto);
			cityDataBeans.add(cityDataBean);
		}
		mAdapter = new CityManagerSwipeListViewAdapter(mContext, mSwipeListView,
				cityDataBeans);
		mSwipeListView.setAdapter(mAdapter);
	}

	/**
	 * 删除城市，保存列表并更新首页
	 */
	private void deleteCity(int position) {
		if (position < 0 || position >= cityInfoDtos.size()) {
			return;
		}
		cityInfoDtos.remove(position);
		cityDataBeans.remove(position);
		Serial.saveCityInfoList(mContext, Constants.CITY_INFO_LIST, cityInfoDtos);
		mAdapter.notifyDataSetChanged();
		// 按关注列表重建首页的城市页面，并显示第一页
		AQIDetailFragment.showCities(cityInfoDtos);
	}

	/**
	 * 从设置页面进入时返回设置页面，否则返回首页
	 */
	private void goBack() {
		if (isFromSetting) {
			gotoActivityAndFinsh(mContext, SettingActivity.class);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}
}
