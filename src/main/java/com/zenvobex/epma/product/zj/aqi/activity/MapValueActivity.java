/*
 * Shows a legend page: one FragmentAqiMapValue in layout_content, with a back image that finishes
 * the activity. preData looks up any fragment already in that container, and showPage adds a new
 * one only when none was found, then commits. The calls in onCreate run in order: preData fills
 * fragmentManager, which showPage needs.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.fragment.map.FragmentAqiMapValue;

/**
 * 
 * @Description: 图例页面
 *
 */
public class MapValueActivity extends FragmentActivity {
	private Context mContext = this;
	// 控件
	private ImageView ivBack;
	// Fragment
	private FragmentManager fragmentManager;
	/**
	 * Set anew each time showPage runs.
	 */
	private FragmentTransaction fragmentTransaction;
	private FragmentAqiMapValue fragmentAqiMapValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_map_value);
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
		fragmentManager = getSupportFragmentManager();
		// 重建时取回系统恢复的Fragment，不再重复添加
		fragmentAqiMapValue = (FragmentAqiMapValue) fragmentManager.findFragmentById(R.id.layout_content);
	}
	
	/**
	 * 
	 * @Description: 预加载控件
	 * @param
	 * @return void
	 */
	private void preWidget() {
		ivBack = (ImageView) findViewById(R.id.iv_left);
	}

	/**
	 * 
	 * @Description: 设置监听事件
	 * @param
	 * @return void
	 */
	private void setListener() {
		ivBack.setOnClickListener(new OnBackClicked());
	}

	/**
	 * 
	 * @Description: 预加载视图
	 * @param
	 * @return void
	 */
	private void preView() {
		// 显示Fragment
		showPage();
	}

	private void showPage() {
		fragmentTransaction = fragmentManager.beginTransaction();
		
		// Only the first creation adds the fragment; a restored one stays as it is.
		if (fragmentAqiMapValue == null) {
			fragmentAqiMapValue = new FragmentAqiMapValue();
			fragmentTransaction.add(R.id.layout_content, fragmentAqiMapValue);
		} 
		
		// Commits even when nothing was added, leaving an empty transaction.
		fragmentTransaction.commit();
	}
	
	/**
	 * 
	 * @Description: 返回点击事件
	 */
	private class OnBackClicked implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The back image only closes this activity.
			finish();
		}
	}

}
