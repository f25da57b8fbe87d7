/*
 * Home screen that hosts a drawer menu and a swappable content pane, and keeps its title bar in
 * sync with whatever content page is current. onCreate inflates the layout, sets up the bar,
 * installs the handler behind the static mHandlerAQI, then puts NavMenuFragment in the menu frame
 * and AQIDetailFragment in the content frame. Other code sends message 0 to mHandlerAQI to update
 * the title, the located mark and the page dots. switchContent swaps the content and closes the
 * drawer. Back presses close an open drawer before they leave the screen.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.NavMenuFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.activity.SettingActivity;

/**
 * 首页：侧滑菜单（NavMenuFragment）与内容（AQIDetailFragment）。标题栏显示当前城市、
 * 定位标记和页码圆点，按钮通往菜单、城市管理和系统设置
 */
public class NavActivity extends BaseActivity {

	/**
	 * what 0: the title in obj; Bundle "isLocate" (the located mark), "count" and "index" (the
	 * page dots).
	 */
	public static Handler mHandlerAQI = new Handler(Looper.getMainLooper());

	/**
	 * Drawer holding the menu; the bar's menu button and switchContent open and close it from the
	 * START edge.
	 */
	private DrawerLayout mDrawerLayout;
	private ImageView ivLocate;
	private LinearLayout mDots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_home);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.slidingmenumain);
		// Located mark beside the title, shown or hidden per message 0.
		ivLocate = (ImageView) findViewById(R.id.iv_title_islocate_actionbar);
		// Container the page dots are rebuilt into on every message 0.
		mDots = (LinearLayout) findViewById(R.id.viewgroup_actionbar);
		initBar();
		// Replaces the placeholder main-looper handler; a message posted to mHandlerAQI before
		// this line reaches the placeholder, which has no handleMessage, and is dropped.
		mHandlerAQI = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any other what is ignored.
				if (msg.what == 0) {
					Bundle data = msg.getData();
					tvTitle.setText((String) msg.obj);
					// A missing "isLocate" key reads as false, so the mark is hidden.
					ivLocate.setVisibility(data.getBoolean("isLocate") ? View.VISIBLE : View.GONE);
					// Missing "count" reads as 0, which clears the dots.
					showDots(data.getInt("count"), data.getInt("index"));
				}
			}
		};
		// Both fragments go in one transaction, so the menu and the first content page appear
		// together.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new NavMenuFragment())
				.replace(R.id.content_container, new AQIDetailFragment()).commit();
	}

	/**
	 * tvTitle and the three buttons come from BaseActivity; the casts below throw unless they are
	 * TextViews or subclasses.
	 */
	private void initBar() {
		tvTitle.setText("浙江空气质量");
		btnLeft.setBackgroundResource(R.drawable.btn_nav_menu);
		btnRight.setBackgroundResource(R.drawable.city_manager_add);
		btnShare.setBackgroundResource(R.drawable.nav_menu_syssetting);
		((TextView) btnLeft).setText("菜单");
		((TextView) btnRight).setText("城市");
		((TextView) btnShare).setText("设置");
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(GravityCompat.START);
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NavActivity.this, CityManager.class));
			}
		});
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NavActivity.this, SettingActivity.class));
			}
		});
	}

	/**
	 * Clears the container and adds count dots, the one at index focused. For example, count 3 and
	 * index 1 gives plain, focused, plain. An index outside 0..count-1 leaves every dot plain, and
	 * count 0 or less leaves the bar empty.
	 */
	private void showDots(int count, int index) {
		mDots.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(i == index ? R.drawable.page_indicator_focused : R.drawable.page_indicator);
			// Three pixels on each side spaces neighbouring dots six pixels apart.
			dot.setPadding(3, 0, 3, 0);
			mDots.addView(dot);
		}
	}

	/**
	 * Shows the fragment as the content and closes the menu.
	 */
	public void switchContent(Fragment fragment) {
		// commitAllowingStateLoss lets the swap run even after the activity's state was saved, at
		// the cost that the swap may be lost if the activity is later restored.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_container, fragment)
				.commitAllowingStateLoss();
		mDrawerLayout.closeDrawer(GravityCompat.START);
	}

	@Override
	public void onBackPressed() {
		// A back press with the menu open only closes the menu; otherwise the default behaviour
		// runs.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}
}
