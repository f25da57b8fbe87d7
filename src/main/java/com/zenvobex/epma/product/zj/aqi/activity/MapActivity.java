/*
 * Hosts a map page and a forecast page in one container, switched by two title tabs. preData looks
 * up fragments by tag, and preView sets the map page and calls showTitle. showTitle styles both
 * tabs and then calls switchPage. switchPage hides the other page, adds the chosen one under its
 * tag on first use or shows it otherwise, and commits. A tab click does nothing when its page is
 * already current.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.fragment.map.FragmentAqiForecast;
import com.zenvobex.epma.product.zj.aqi.fragment.map.FragmentAqiMap;

/**
 * 
 * @Description: 综合页面
 *
 */
public class MapActivity extends FragmentActivity {
	private Context mContext = this;
	// 控件
	private ImageView ivBack;
	private TextView tvLeft;
	private TextView tvRight;
	// Fragment
	private FragmentManager fragmentManager;
	/**
	 * Each switchPage begins a new transaction here; hidePage needs it to be set first.
	 */
	private FragmentTransaction fragmentTransaction;
	private FragmentAqiMap fragmentAqiMap;
	private FragmentAqiForecast fragmentAqiForecast;
	// 变量
	private String pageType;
	/**
	 * The tags double as the keys for findFragmentByTag in preData.
	 */
	private final String STR_MAP = "map";
	private final String STR_FORECAST = "forecast";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map);
		preData();
		preWidget();
		preView();
		setListener();
	}

	/**
	 * 
	 * @Description: 预加载数据
	 * @param
	 * @return void
	 */
	private void preData() {
		// Must run before preView, because switchPage uses fragmentManager and the looked-up
		// fragments.
		fragmentManager = getSupportFragmentManager();
		// 重建时取回系统恢复的Fragment，不再重复添加
		fragmentAqiMap = (FragmentAqiMap) fragmentManager.findFragmentByTag(STR_MAP);
		fragmentAqiForecast = (FragmentAqiForecast) fragmentManager.findFragmentByTag(STR_FORECAST);
	}
	
	/**
	 * 
	 * @Description: 预加载控件
	 * @param
	 * @return void
	 */
	private void preWidget() {
		ivBack = (ImageView) findViewById(R.id.iv_left);
		
		tvLeft = (TextView) findViewById(R.id.tv_select_left);
		tvRight = (TextView) findViewById(R.id.tv_select_right);
	}

	/**
	 * 
	 * @Description: 设置监听事件
	 * @param
	 * @return void
	 */
	private void setListener() {
		ivBack.setOnClickListener(new OnBackClicked());
		tvLeft.setOnClickListener(new TitleLeftClicked());
		tvRight.setOnClickListener(new TitleRightClicked());
	}

	/**
	 * 
	 * @Description: 预加载视图
	 * @param
	 * @return void
	 */
	private void preView() {
		// Always starts on the map page, also after recreation, when a restored forecast page is
		// hidden.
		pageType = STR_MAP;
		showTitle();
	}
	
	/**
	 * 
	 * @Description: 切换页面
	 * @param
	 * @return void
	 */
	private void switchPage() {
		fragmentTransaction = fragmentManager.beginTransaction();
		
		// hidePage checks the new pageType, so it hides the page being switched away from.
		hidePage();
		
		if (STR_MAP.equals(pageType)) {
			if (fragmentAqiMap == null) {
				fragmentAqiMap = new FragmentAqiMap();
				// Added with the same tag that preData looks up.
				fragmentTransaction.add(R.id.layout_content, fragmentAqiMap, STR_MAP);
			} else {
				fragmentTransaction.show(fragmentAqiMap);
			}
		} else if (STR_FORECAST.equals(pageType)) {
			if (fragmentAqiForecast == null) {
				fragmentAqiForecast = new FragmentAqiForecast();
				fragmentTransaction.add(R.id.layout_content, fragmentAqiForecast, STR_FORECAST);
			} else {
				fragmentTransaction.show(fragmentAqiForecast);
			}
		}
		
		fragmentTransaction.commit();
	}
	
	/**
	 * 
	 * @Description: 隐藏当前页面
	 * @param
	 * @return void
	 */
	private void hidePage() {
		// Hides only the page that is not current; a page not yet created is skipped.
		if (STR_MAP.equals(pageType)) {
			if (fragmentAqiForecast != null) {
				fragmentTransaction.hide(fragmentAqiForecast);
			}
		}
		if (STR_FORECAST.equals(pageType)) {
			if (fragmentAqiMap != null) {
				fragmentTransaction.hide(fragmentAqiMap);
			}
		}
	}

	/**
	 * 
	 * @Description: 切换标题样式
	 * @param
	 * @return void
	 */
	private void showTitle() {
		if (STR_MAP.equals(pageType)) {
			// The selected tab gets white text on its selected drawable; the other tab gets the
			// accent colour.
			tvLeft.setBackgroundResource(R.drawable.tv_left_select);
			tvLeft.setTextColor(Color.parseColor("#ffffff"));
			tvRight.setBackgroundResource(R.drawable.tv_right_unselect);
			tvRight.setTextColor(Color.parseColor("#3BB3C5"));
		} else if (STR_FORECAST.equals(pageType)) {
			tvLeft.setBackgroundResource(R.drawable.tv_left_unselect);
			tvLeft.setTextColor(Color.parseColor("#3BB3C5"));
			tvRight.setBackgroundResource(R.drawable.tv_right_select);
			tvRight.setTextColor(Color.parseColor("#ffffff"));
		}
		// 切换TopNav对应的Fragment
		switchPage();
	}

	/**
	 * 
	 * @Description: 返回点击事件
	 */
	private class OnBackClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}
	}

	/**
	 * @Description: 地图点击事件
	 */
	private class TitleLeftClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The reference comparison works because pageType is only ever assigned one of these
			// two constants.
			if (pageType != STR_MAP) {
				pageType = STR_MAP;
				showTitle();
			}
		}
	}

	/**
	 * @Description: 预报点击事件
	 */
	private class TitleRightClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (pageType != STR_FORECAST) {
				pageType = STR_FORECAST;
				showTitle();
			}
		}
	}
}
