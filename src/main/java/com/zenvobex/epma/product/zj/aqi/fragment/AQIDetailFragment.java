/*
 * Hosts a ViewPager with one page per followed city, reading the cities from the serialized cache.
 * On creation it shows the cached cities. With none cached, it locates the device when
 * BaseApplication.isLocateCity is set, and otherwise opens CityAdd. Locating runs LocationService
 * on a worker thread, asks the server for the city at that position, puts that city first, saves
 * the list and rebuilds the pages. The page list, adapter and handler are static, so onCreateView
 * must run before showCities or the handler is used; every page change is also reported to
 * NavActivity.mHandlerAQI for the title bar.
 */
package com.zenvobex.epma.product.zj.aqi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.activity.CityAdd;
import com.zenvobex.epma.product.zj.aqi.activity.NavActivity;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.app.Constants;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.bean.Location;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.service.LocationService;

import java.util.ArrayList;

/**
 * 首页内容：每个关注城市一页（AQIDetailForListViewFragment）。没有关注城市时，
 * 开启定位则以设备位置所在城市为定位城市，否则打开添加城市页面
 */
public class AQIDetailFragment extends BaseFragment {

	/**
	 * Read by the adapter's getItem and getCount; onCreateView replaces it, so it belongs to the
	 * most recently created pager.
	 */
	public static ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
	public static MyFragmentPagerAdapter myFragmentPagerAdapter;
	public static int shareCount = 0;
	/**
	 * what 0: show page obj (Integer; an index past the end changes nothing). what 1: locate
	 * again and refresh the located city.
	 */
	public static Handler mHandlerAQIDetailFragment = new Handler(Looper.getMainLooper());

	private ViewPager mPager;
	private Context mContext;
	/**
	 * Set by locate. It tells locateFailed whether a failure came from the first start, which
	 * opens CityAdd, or from a later refresh, which does nothing.
	 */
	private boolean isFirstLocate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aqi_detail_viewpager, container, false);
		mContext = getActivity();
		mPager = (ViewPager) view.findViewById(R.id.viewpager_aqi_detail_viewpager);
		// A fresh list and adapter for this view. The child fragment manager ties the city pages
		// to this fragment.
		fragmentList = new ArrayList<Fragment>();
		myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
		mPager.setAdapter(myFragmentPagerAdapter);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Re-reads the cache on every swipe so the title follows the saved list. The bound
				// check skips positions the saved list no longer has.
				ArrayList<CityInfoDto> cityInfoDtos = readCityInfoList(mContext);
				if (position < cityInfoDtos.size()) {
					notifyNav(cityInfoDtos, position);
				}
			}
		});
		// Replaces the static placeholder, which handles no message, so messages sent before
		// onCreateView do nothing. It has no looper argument, so it binds to the thread running
		// onCreateView.
		mHandlerAQIDetailFragment = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// Senders must put an Integer in obj; any other type throws here.
					int index = (Integer) msg.obj;
					if (index < myFragmentPagerAdapter.getCount()) {
						mPager.setCurrentItem(index);
					}
				} else if (msg.what == 1) {
					locate(false);
				}
			}
		};

		// An empty result covers both "no file yet" and "unreadable file".
		ArrayList<CityInfoDto> cityInfoDtos = readCityInfoList(mContext);
		if (cityInfoDtos.isEmpty()) {
			if (BaseApplication.isLocateCity) {
				locate(true);
			} else {
				startActivity(new Intent(mContext, CityAdd.class));
			}
		} else {
			showCities(cityInfoDtos);
		}
		return view;
	}

	/**
	 * The followed cities, or an empty list when none is saved yet.
	 */
	public static ArrayList<CityInfoDto> readCityInfoList(Context context) {
		// Any failure (missing, unreadable or wrong-typed file) yields an empty list, so this
		// method never returns null.
		try {
			ArrayList<CityInfoDto> list = Serial.readCityInfoList(context, Constants.CITY_INFO_LIST);
			if (list != null) {
				return list;
			}
		} catch (Exception e) {
			// no followed city yet
		}
		return new ArrayList<CityInfoDto>();
	}

	/**
	 * One page per city, the first one shown, and the title bar told.
	 */
	public static void showCities(ArrayList<CityInfoDto> cityInfoDtos) {
		// Cleared in place because the adapter reads this same list object.
		fragmentList.clear();
		for (CityInfoDto cityInfoDto : cityInfoDtos) {
			fragmentList.add(new AQIDetailForListViewFragment(cityInfoDto, false));
		}
		// getItemPosition returns POSITION_NONE and ids follow fragment identity, so every old
		// page is dropped and the new fragments are shown.
		myFragmentPagerAdapter.notifyDataSetChanged();
		Message msg = mHandlerAQIDetailFragment.obtainMessage();
		msg.what = 0;
		msg.obj = 0;
		// dispatchMessage runs the handler at once on this thread instead of queuing the message,
		// so page 0 is selected before notifyNav reports it.
		mHandlerAQIDetailFragment.dispatchMessage(msg);
		notifyNav(cityInfoDtos, 0);
	}

	/**
	 * Tells the title bar (NavActivity.mHandlerAQI, what 0) which city page is shown; with no
	 * city the title is "浙江空气质量".
	 */
	public static void notifyNav(ArrayList<CityInfoDto> cityInfoDtos, int index) {
		// An out-of-range index gives no city. For example, index 3 with 2 cities sends the
		// default title, isLocate false, count 2 and index 3.
		CityInfoDto cityInfoDto = index < cityInfoDtos.size() ? cityInfoDtos.get(index) : null;
		Message msg = NavActivity.mHandlerAQI.obtainMessage();
		msg.what = 0;
		msg.obj = cityInfoDto != null ? cityInfoDto.getCityName() : "浙江空气质量";
		Bundle data = new Bundle();
		data.putBoolean("isLocate", cityInfoDto != null && cityInfoDto.isLocate());
		data.putInt("count", cityInfoDtos.size());
		data.putInt("index", index);
		msg.setData(data);
		// Runs NavActivity's handler synchronously on the caller's thread.
		NavActivity.mHandlerAQI.dispatchMessage(msg);
	}

	/**
	 * The device position (on a worker thread, as it may block), then the city there. On the
	 * first start a failure opens CityAdd; a later one leaves the list as it is.
	 */
	private void locate(boolean first) {
		isFirstLocate = first;
		// The worker thread gets only the application context and a main-thread handler, not the
		// fragment's own context.
		final Context appContext = mContext.getApplicationContext();
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Location location = new LocationService(appContext).getLocation();
				// Returns to the main thread before touching the fragment or starting the request.
				main.post(new Runnable() {
					@Override
					public void run() {
						if (location == null) {
							locateFailed();
						} else {
							fpiAsyncHttpClientService.aqiGetCityIdByLocation(location.getLatitude(),
									location.getLongitude(), cityByLocationHandler);
						}
					}
				});
			}
		}.start();
	}

	private void locateFailed() {
		// isAdded stops CityAdd from being started once the fragment has left its activity.
		if (isFirstLocate && isAdded()) {
			startActivity(new Intent(mContext, CityAdd.class));
		}
	}

	SimpleObjectHttpResponseHandler<CityInfoDto> cityByLocationHandler = new SimpleObjectHttpResponseHandler<CityInfoDto>(
			CityInfoDto.class) {
		@Override
		protected void OnResult(TaskResult<CityInfoDto> result) {
			// The reply can arrive after the fragment is gone; in that case nothing is saved or
			// shown.
			if (!isAdded()) {
				return;
			}
			CityInfoDto located = result.getData();
			if (result.getCode() != 1 || located == null) {
				locateFailed();
				return;
			}
			ArrayList<CityInfoDto> cityInfoDtos = readCityInfoList(mContext);
			boolean hasLocated = !cityInfoDtos.isEmpty() && cityInfoDtos.get(0).isLocate();
			// If the located city is already the located first entry, nothing changes: no save and
			// no rebuild.
			if (hasLocated && located.getCityId().equals(cityInfoDtos.get(0).getCityId())) {
				return;
			}
			// The located city stays first and is not followed twice.
			if (hasLocated) {
				cityInfoDtos.remove(0);
			}
			// Walks backward so a removal does not shift indexes not yet visited. Example: the
			// list is [A (located), B, C] and the server returns C. A is removed, then C, and the
			// result is [C, B].
			for (int i = cityInfoDtos.size() - 1; i >= 0; i--) {
				if (located.getCityId().equals(cityInfoDtos.get(i).getCityId())) {
					cityInfoDtos.remove(i);
				}
			}
			// The server's object is stored as returned; the list is saved before the pages are
			// rebuilt from it.
			cityInfoDtos.add(0, located);
			Serial.saveCityInfoList(mContext, Constants.CITY_INFO_LIST, cityInfoDtos);
			showCities(cityInfoDtos);
		}
	};

	/**
	 * Over fragmentList. A rebuilt list shows at once: every page counts as changed, and a page is
	 * known by its fragment, not by its position, so a new fragment at a position is not mistaken
	 * for the old one.
	 */
	public static class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter builds each fragment's tag from this id, so a new fragment at
			// an old position gets a new tag instead of the cached fragment.
			return System.identityHashCode(fragmentList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}
}
