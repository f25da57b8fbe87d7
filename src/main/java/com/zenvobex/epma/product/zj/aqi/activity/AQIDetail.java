package com.zenvobex.epma.product.zj.aqi.activity;

import android.os.Bundle;
import android.view.View;

import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.bean.AQIBase;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailForListViewFragment;

/**
 * 地图上点击的城市详情：显示 BaseApplication.mShareObj（AQIBase）的详情页
 */
public class AQIDetail extends BaseActivity {

	public static int shareCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame_layout);
		AQIBase aqiBase = (AQIBase) BaseApplication.mShareObj;
		tvTitle.setText(aqiBase.getName());
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);

		CityInfoDto cityInfoDto = new CityInfoDto();
		cityInfoDto.setCityId(aqiBase.getId());
		cityInfoDto.setCityName(aqiBase.getName());
		cityInfoDto.setLongitude(aqiBase.getLongitude());
		cityInfoDto.setLatitude(aqiBase.getLatitude());
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_container, new AQIDetailForListViewFragment(cityInfoDto, isMonitor(), this))
				.commit();
	}

	/** 站点详情（MonitorDetail）不显示子站监测数据 */
	protected boolean isMonitor() {
		return false;
	}
}
