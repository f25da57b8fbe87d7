/*
 * Builds the slide-out navigation menu. The menu has a header with the user's greeting, the
 * portrait and a blurred copy of that portrait as the background, plus a three-entry list that
 * opens the map, ranking and about screens. onCreateView inflates the layout once, then runs
 * initView, bindData and setListener in that order, because the later steps use the views and
 * context the earlier ones set. Header content is read from BaseApplication's login flag and user
 * object. After that state changes, other code can send what 1 to the static handler to redraw the
 * header. The background follows the portrait: it is the default image when logged out or without
 * an icon, and otherwise the fetched icon, blurred by BlurredBackgroundListener.
 */
package com.zenvobex.epma.product.zj.aqi.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.activity.MapActivity;
import com.zenvobex.epma.product.zj.aqi.activity.NavActivity;
import com.zenvobex.epma.product.zj.aqi.activity.RankMonthActivity;
import com.zenvobex.epma.product.zj.aqi.activity.SettingAbout;
import com.zenvobex.epma.product.zj.aqi.activity.SettingLogin;
import com.zenvobex.epma.product.zj.aqi.activity.SettingModifyPersonalInfo;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.fragment.adapter.NavMenuDataAdapter;
import com.zenvobex.epma.product.zj.aqi.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 *侧滑菜单页
 ***/
public class NavMenuFragment extends BaseFragment {

	/***
	 * 两个imageview
	 ***/
	private ImageView ivPortrait, ivBackground;
	private TextView tvUsername;
	private View mView;

	/*** 数据源 ***/
	private NavMenuDataAdapter mAdapter;

	/*** listview ***/

	private ListView listview_setting;

	private Context mContext;

	/*** 七个fragment ****/

	private Fragment fragment0, fragment1, fragment2, fragment3, fragment4,
			fragment5, fragment6;
	/**
	 * Shared entry point for header refresh messages. It holds a plain handler until initView
	 * installs one bound to this menu's views.
	 */
	public static Handler handler = new Handler();
	/**
	 * Remembers the handler this instance installed, so onDestroy can tell whether the static
	 * field still points at it.
	 */
	private Handler ownHandler;
	ImageLoader imageLoader;
	DisplayImageOptions optionsIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and returned on later calls, so the header is not rebuilt and
		// the listeners are not attached twice when the fragment's view is requested again.
		if (mView == null) {
			mView = inflater.inflate(R.layout.nav_menu_fragment, container,
					false);

			initView();
			bindData();
			setListener();
		}

		return mView;
	}

	private void setListener() {

		// The portrait and the username behave the same way: they open the login screen when
		// logged out and the profile editor otherwise.
		ivPortrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (BaseApplication.isLogin == false) {
					startActivity(new Intent(mContext, SettingLogin.class));
				} else {
					startActivity(new Intent(mContext,
							SettingModifyPersonalInfo.class));
				}

			}

		});

		tvUsername.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (BaseApplication.isLogin == false) {
					startActivity(new Intent(mContext, SettingLogin.class));
				} else {
					startActivity(new Intent(mContext,
							SettingModifyPersonalInfo.class));
				}

			}

		});
	}

	private void initView() {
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
		listview_setting = (ListView) mView
				.findViewById(R.id.nav_menu_listview);
		ivBackground = (ImageView) mView
				.findViewById(R.id.iv_background_nav_menu);
		ivPortrait = (ImageView) mView.findViewById(R.id.iv_portrait_nav_menu);
		tvUsername = (TextView) mView.findViewById(R.id.tv_username_nav_menu);
		// The greeting is set only when a nickname exists; otherwise the layout's own text stays.
		if (!StringTool.isEmpty(BaseApplication.user.getNickName()))
			tvUsername.setText("你好，" + BaseApplication.user.getNickName());
		// Three cases pick the header images. Logged out, or logged in with a null or empty icon
		// id, gets the default portrait and the blurred default background. A non-empty icon id
		// loads the portrait from its URL and blurs that same image into the background.
		if (BaseApplication.isLogin == false) {
			imageLoader.displayImage(
					StringTool.generalURLDrawable(R.drawable.portrait),
					ivPortrait, optionsIcon, null);
			Bitmap origin = BitmapFactory.decodeResource(getResources(),
					R.drawable.nav_portrait_background_default);
			Drawable blurred = new BitmapDrawable(Util.doBlur(origin, 20, false));
			ivBackground.setImageDrawable(blurred);
			// Only the blurred drawable is kept, so the decoded resource bitmap is recycled right
			// after blurring.
			origin.recycle();
		} else {
			String strIcon = BaseApplication.user.getIconId();

			if (strIcon != null) {
				if (strIcon.length() == 0) {
					imageLoader
							.displayImage(StringTool
									.generalURLDrawable(R.drawable.portrait),
									ivPortrait, optionsIcon, null);
					Bitmap origin = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.nav_portrait_background_default);
					Drawable blurred = new BitmapDrawable(Util.doBlur(origin, 20,
							false));
					ivBackground.setImageDrawable(blurred);
					origin.recycle();
				} else {
					imageLoader.displayImage(Util.generalURLSingle(strIcon),
							ivPortrait, optionsIcon, null);
					// The icon is fetched in the background and blurred into the background.
					imageLoader.loadImage(Util.generalURLSingle(strIcon),
							new BlurredBackgroundListener());
				}

			} else {
				imageLoader
						.displayImage(StringTool
								.generalURLDrawable(R.drawable.portrait),
								ivPortrait, optionsIcon, null);
				Bitmap origin = BitmapFactory.decodeResource(getResources(),
						R.drawable.nav_portrait_background_default);
				Drawable blurred = new BitmapDrawable(Util.doBlur(origin, 20, false));
				ivBackground.setImageDrawable(blurred);
				origin.recycle();
				origin = null;
			}
		}

		// Replaces the static handler with one bound to this instance's views; before this runs,
		// and once this menu is destroyed, the default handler ignores every message.
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 1 while logged in redraws the header. Any other message, or what 1
				// while logged out, is ignored, so a logout leaves the previous name and images in
				// place.
				if (msg.what == 1) {
					if (BaseApplication.isLogin == true) {
						if (!StringTool
								.isEmpty(BaseApplication.user.getNickName()))
							tvUsername.setText("你好，"
									+ BaseApplication.user.getNickName());
						// This repeats the three-way icon choice from initView, so a login or
						// profile change shows without recreating the menu.
						String strIcon = BaseApplication.user.getIconId();

						if (strIcon != null) {
							if (strIcon.length() == 0) {
								imageLoader
										.displayImage(
												StringTool
														.generalURLDrawable(R.drawable.portrait),
												ivPortrait, optionsIcon, null);
								Bitmap origin = BitmapFactory.decodeResource(
										getResources(),
										R.drawable.nav_portrait_background_default);
								Drawable blurred = new BitmapDrawable(
										Util.doBlur(origin, 20, false));
								ivBackground.setImageDrawable(blurred);
								origin.recycle();
							} else {
								imageLoader.displayImage(
										Util.generalURLSingle(strIcon),
										ivPortrait, optionsIcon, null);
								imageLoader.loadImage(Util.generalURLSingle(strIcon),
										new BlurredBackgroundListener());
							}

						} else {
							imageLoader
									.displayImage(
											StringTool
													.generalURLDrawable(R.drawable.portrait),
											ivPortrait, optionsIcon, null);
							Bitmap origin = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.nav_portrait_background_default);
							Drawable blurred = new BitmapDrawable(Util.doBlur(
									origin, 20, false));
							ivBackground.setImageDrawable(blurred);
							origin.recycle();
						}

						super.handleMessage(msg);
					}
				}
			}
		};
	}

	/**
	 * Blurs the loaded icon into the header background. After the first load up to five retries
	 * follow (flag 0 to 4), so at most six loads happen before falling back to the default image.
	 */
	private class BlurredBackgroundListener extends SimpleImageLoadingListener {
		int flag = 0;

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap origin) {
			// The loaded bitmap may be the one the portrait shows from the memory cache, so it is
			// not recycled.
			ivBackground.setImageDrawable(new BitmapDrawable(Util.doBlur(origin, 20, false)));
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			// The same listener instance is passed back on each retry, so its flag carries the
			// retry count across attempts.
			if (flag < 5) {
				flag++;
				imageLoader.loadImage(imageUri, this);
				return;
			}
			// Resources come from the view rather than the fragment, so this late callback does
			// not depend on the fragment still being attached.
			Bitmap origin = BitmapFactory.decodeResource(ivBackground.getResources(),
					R.drawable.nav_portrait_background_default);
			ivBackground.setImageDrawable(new BitmapDrawable(Util.doBlur(origin, 20, false)));
			origin.recycle();
		}
	}

	@Override
	public void onDestroy() {
		// A newer menu may have put its own handler in place already; only this menu's one goes.
		if (handler == ownHandler) {
			handler = new Handler();
		}
		super.onDestroy();
	}

	private void bindData() {

		// The context comes from the inflated view and is used by the click listeners to start
		// activities.
		mContext = mView.getContext();
		// The icons, the labels and the switch cases below must stay in the same order: 0 is the
		// map, 1 the ranking and 2 about.
		Integer[] setting_icon_id = { R.drawable.nav_menu_aqimap,
				R.drawable.nav_menu_aqirank, R.drawable.nav_menu_syssetting };

		String[] strs = { "空气质量地图", "空气质量排名", "关于我们" };
		mAdapter = new NavMenuDataAdapter(mContext, setting_icon_id, strs);

		listview_setting.setAdapter(mAdapter);

		listview_setting
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Marking the tapped row and invalidating the list redraws the rows with
						// the new selection.
						mAdapter.setSelectTag(position);
						mAdapter.notifyDataSetInvalidated();

						// currentFragment is a fresh AQIDetailFragment and is never null here. So
						// for every tap, after the chosen screen is started, the host's content is
						// also switched to a new detail view.
						Fragment currentFragment = new AQIDetailFragment();

						switch (position) {
						case 0:
							gotoActitivityWithoutAnimation(MapActivity.class);
							break;
						case 1:
							gotoActitivityWithoutAnimation(RankMonthActivity.class);
							break;
						case 2:
							gotoActitivityWithoutAnimation(SettingAbout.class);
							break;
						default:
							break;
						}

						if (currentFragment != null) {
							switchFragment(currentFragment);
						}

					}
				});

	}

	// 修改显示的内容
	private void switchFragment(Fragment fragment) {
		// Returns without switching when the fragment is detached or hosted by anything other than
		// NavActivity, since only NavActivity offers switchContent.
		if (getActivity() == null) {
			return;
		}

		if (getActivity() instanceof NavActivity) {
			((NavActivity) getActivity()).switchContent(fragment);
		}
	}

}
