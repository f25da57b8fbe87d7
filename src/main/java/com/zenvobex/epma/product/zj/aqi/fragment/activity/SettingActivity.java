/*
 * Shows the settings screen: the account header, city management, the per-user locate switch, and
 * links to the about and system message screens. onCreate sets the layout, then runs initBar,
 * preParam, initView and setListener. preParam must run before onResume, which draws the portrait
 * with the loader and options that preParam builds. onResume redraws the account area each time
 * the screen comes back, so a login or profile edit made elsewhere shows here. Turning the locate
 * switch off edits the saved city list and pushes the new list into shared static state:
 * AQIDetailFragment's fragment list and handler, and NavActivity's handler.
 */
package com.zenvobex.epma.product.zj.aqi.fragment.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.activity.BaseActivity;
import com.zenvobex.epma.product.zj.aqi.activity.CityAdd;
import com.zenvobex.epma.product.zj.aqi.activity.CityManager;
import com.zenvobex.epma.product.zj.aqi.activity.NavActivity;
import com.zenvobex.epma.product.zj.aqi.activity.SettingAbout;
import com.zenvobex.epma.product.zj.aqi.activity.SettingLogin;
import com.zenvobex.epma.product.zj.aqi.activity.SettingModifyPersonalInfo;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailForListViewFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailFragment;
import com.zenvobex.epma.product.zj.aqi.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/***
 * 设置界面
 * 
 ***/
public class SettingActivity extends BaseActivity {
	private LinearLayout account;
	private TextView cityManager;
	private Switch isLocate;
	private TextView loginTip;
	private LinearLayout acountInfo;
	/**
	 * Set when the activity is constructed; it is the activity itself and is used to start other
	 * screens.
	 */
	private Context mContext = this;
	private TextView tv_nick_name;
	private ImageView iv_icon;
	private ArrayList<CityInfoDto> cityInfoDtos;
	ImageLoader imageLoader;
	DisplayImageOptions optionsIcon;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_setting);
		initBar();
		preParam();
		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When logged out, the account details are hidden and the login prompt is shown. INVISIBLE
		// keeps both views' space, so the layout does not shift.
		if (BaseApplication.isLogin == false) {
			acountInfo.setVisibility(View.INVISIBLE);
			loginTip.setVisibility(View.VISIBLE);
		} else {
			acountInfo.setVisibility(View.VISIBLE);
			loginTip.setVisibility(View.INVISIBLE);
			String strIcon = BaseApplication.user.getIconId();

			// A null or empty icon id shows the bundled portrait. Otherwise the URL built from the
			// id is loaded, with the portrait shown while loading or on failure.
			if (strIcon != null) {
				if (strIcon.length() == 0) {
					imageLoader
							.displayImage(StringTool
									.generalURLDrawable(R.drawable.portrait),
									iv_icon, optionsIcon, null);
				} else {
					imageLoader.displayImage(Util.generalURLSingle(strIcon),
							iv_icon, optionsIcon, null);
				}
			} else {
				imageLoader
						.displayImage(StringTool
								.generalURLDrawable(R.drawable.portrait),
								iv_icon, optionsIcon, null);
			}

			tv_nick_name.setText(BaseApplication.user.getNickName());
		}
	}
	private void preParam() {
		imageLoader = ImageLoader.getInstance();
		optionsIcon = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.portrait)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.portrait)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.portrait) // 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true) // 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
	}
	private void initView() {
		account = (LinearLayout) findViewById(R.id.layout_account_sys_setting);
		acountInfo = (LinearLayout) findViewById(R.id.layout_acount_info_sys_setting);
		cityManager = (TextView) findViewById(R.id.tv_city_manager_sys_setting);
		isLocate = (Switch) findViewById(R.id.switch_locate_sys_setting);
		loginTip = (TextView) findViewById(R.id.tv_login_sys_setting);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name_sys_setting);
		iv_icon = (ImageView) findViewById(R.id.iv_icon_sys_setting);
		// The locate preference is keyed by the user id followed by "isLocate" and defaults to
		// true. Each account therefore keeps its own setting, and a new account starts with
		// locating on.
		boolean locate = BaseApplication.getApplication()
				.getCurrentConfig().getBoolean(BaseApplication.user.getId()+"isLocate", true);
		isLocate.setChecked(locate);
	}

	private void setListener() {
		// As in the navigation menu, this opens the login screen when logged out and the profile
		// editor otherwise.
		account.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BaseApplication.isLogin == false) {
					Intent intent = new Intent(mContext, SettingLogin.class);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, SettingModifyPersonalInfo.class);
					mContext.startActivity(intent);
				}

			}
		});

		cityManager.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CityManager.class);
				intent.putExtra("isFromSetting", true);
				mContext.startActivity(intent);
				// Finishing here removes the settings screen from the back stack, so leaving the
				// city manager does not return to it.
				finish();
			}
		});
		
		isLocate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The choice is written to both the in-memory flag and the per-user config.
				BaseApplication.isLocateCity = isChecked;
				BaseApplication.getApplication().getCurrentConfig().setBoolean(BaseApplication.user.getId()+"isLocate", isChecked);
				if (!isChecked) {
					try {
						cityInfoDtos = Serial.readCityInfoList(mContext,
								"CityInfoList.ser");
						// Only a list whose first entry is a located city is changed; a missing or
						// empty list, or one whose entry 0 is not located, leaves nothing to
						// remove.
						if (cityInfoDtos == null || cityInfoDtos.size() == 0|| !cityInfoDtos.get(0).isLocate()) {
							return;
						}
						// Example: with a located city and one saved city, the located one is
						// removed, the one-entry list is saved and the pager shows the saved city.
						// With only the located city, the list becomes empty and CityAdd is
						// opened.
						cityInfoDtos.remove(0);
						Serial.saveCityInfoList(mContext,
								"CityInfoList.ser", cityInfoDtos);
						generalFragmentList();
						if(cityInfoDtos.size() == 0){
							gotoActivityAndFinsh(mContext, CityAdd.class);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		findViewById(R.id.tv_about)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				gotoActivity(mContext, SettingAbout.class);
				
			}
		});
		findViewById(R.id.tv_msg)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				gotoActivity(mContext, SystemMessageActivity.class);
				
			}
		});
	}

	private void initBar() {
		btnLeft.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.arrow_left));
		setLayoutVisiblity(0);
		tvTitle.setText("系统设置");
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);
	}
	/**
	 * Rebuilds the shared pager list with one AQIDetailForListViewFragment per remaining city, in
	 * list order, and notifies the pager adapter before page 0 is selected.
	 */
	private void generalFragmentList() {
		if (cityInfoDtos != null) {
			AQIDetailFragment.fragmentList.clear();
			for(int i=0;i<cityInfoDtos.size();i++){
				CityInfoDto cityInfoDto = cityInfoDtos.get(i);
				AQIDetailForListViewFragment fragment = new AQIDetailForListViewFragment(cityInfoDto,false);
				AQIDetailFragment.fragmentList.add(fragment);
			}
			AQIDetailFragment.myFragmentPagerAdapter.notifyDataSetChanged();
		}
		setAQIDetailPager(0);
	}
	private void setAQIDetailPager(int index) {
		// For an index inside the list, the title is that city's name with its locate flag. Past
		// the end, as with an empty list at index 0, the title is a fixed provincial name and
		// locate is false.
		if (index < cityInfoDtos.size()) {
			CityInfoDto cityInfoDto = cityInfoDtos.get(index);
			// dispatchMessage runs the handler immediately on this thread instead of queueing the
			// message, so the pager position is set before the title update follows.
			Message msg = AQIDetailFragment.mHandlerAQIDetailFragment.obtainMessage();
			msg.what = 0x00;
			msg.obj = index;
			AQIDetailFragment.mHandlerAQIDetailFragment.dispatchMessage(msg);
			// NavActivity receives what 0, with the city name as obj and a bundle holding
			// isLocate, count and index.
			msg = NavActivity.mHandlerAQI.obtainMessage();
			msg.what = 0x00;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isLocate", cityInfoDto.isLocate());
			bundle.putInt("count", cityInfoDtos.size());
			bundle.putInt("index", index);
			msg.setData(bundle);
			msg.obj = cityInfoDto.getCityName();
			NavActivity.mHandlerAQI.dispatchMessage(msg);
		}else{
			Message msg = AQIDetailFragment.mHandlerAQIDetailFragment.obtainMessage();
			msg.what = 0x00;
			msg.obj = index;
			AQIDetailFragment.mHandlerAQIDetailFragment.dispatchMessage(msg);
			msg = NavActivity.mHandlerAQI.obtainMessage();
			msg.what = 0x00;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isLocate", false);
			bundle.putInt("count", cityInfoDtos.size());
			bundle.putInt("index", index);
			msg.setData(bundle);
			msg.obj = "浙江空气质量";
			NavActivity.mHandlerAQI.dispatchMessage(msg);
		}
	}
}
