/*
 * Shows the child cities of one city picked on the previous screen and lets the user follow one of
 * them. onCreate reads the intent extras. preParam then loads the followed list from
 * "CityInfoList.ser" and requests the child cities. The response handler puts the parent city
 * (taken from CityCountySelected's static list at the passed position) in front of the children
 * and binds the list. A tap checks for duplicates and the Constants.CityAddMaxNum cap.
 * addCityToList then adds the city, pushes a new page into AQIDetailFragment and NavActivity
 * through their static members, and rewrites the list file and the city's data file.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvobex.epma.product.common.http.handler.ArrayListHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.ComToastTools;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.Constants;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataBean;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailForListViewFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.adapter.CityCountyAddAdapter;
import com.zenvobex.epma.product.zj.aqi.util.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 更多城市添加页面
 *
 */
public class CityCountyAdd extends BaseActivity {
	private ListView mListView;
	private Context mContext = this;
	private CityCountyAddAdapter mCityCountyAddAdapter;
	/**
	 * Chooses where back navigation goes and is forwarded unchanged to CityCountySelected.
	 */
	boolean isFromSetting;
	/**
	 * Followed cities read from CityInfoList.ser, or null when that read failed. When a located
	 * city is present it sits at index 0. The same list is handed to the adapter.
	 */
	ArrayList<CityInfoDto> cityInfoDtos;
	/**
	 * Rows of the list: the parent city at index 0, then the server's child cities. Click
	 * positions index into this list, and it stays null until a successful response.
	 */
	ArrayList<CityInfoDto> nextCityInfoDtos;
	/**
	 * Used to fetch the parent row from CityCountySelected.zheiangCityInfoDtos, so that static
	 * list must still hold the same order when the response arrives.
	 */
	private int position;// 上一个县城列表位置
	/**
	 * cityName becomes the title; cityId is the parent id sent with the child-city request.
	 */
	private String cityName, cityId;

	private String mCityId; // 城市ID
	private CityDataBean cityDataBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before initView, preParam and initBar, which use cityName, cityId and
		// position.
		isFromSetting = getIntent().getBooleanExtra("isFromSetting", false);
		position = getIntent().getIntExtra("position", 0);
		cityName = getIntent().getStringExtra("cityName");
		cityId = getIntent().getStringExtra("cityId");
		setContentView(R.layout.city_county_add);
		initView();
		preParam();
		initBar();
	}

	private void initBar() {
		tvTitle.setText(cityName);
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当为true的时候是从设置页面进入，点击返回时直接返回设置页面，当为false的时候直接返回首页主页面
				if (isFromSetting) {
					Intent intent = new Intent(mContext,
							CityCountySelected.class);
					intent.putExtra("isFromSetting", isFromSetting);
					mContext.startActivity(intent);
					finish();
				} else {
					gotoActivityAndFinsh(mContext, CityCountySelected.class);
				}
			}
		});
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_city_county_add);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// nextCityInfoDtos is filled only after the child-city response, so the position
				// refers to that list.
				if (isSelectCity(nextCityInfoDtos.get(position).getCityId())) {
					Toast.makeText(mContext, "该城市已关注！ ", Toast.LENGTH_SHORT)
							.show();
				} else {
					// A missing list file leaves cityInfoDtos null, so an empty list stands in for
					// the cap check below.
					if (cityInfoDtos == null) {
						cityInfoDtos = new ArrayList<CityInfoDto>();
					}
					if (cityInfoDtos.size() >= Constants.CityAddMaxNum) {
						Toast.makeText(mContext, "关注的城市不能多于16个！ ",
								Toast.LENGTH_SHORT).show();
					} else {
						// finish only marks the activity to close. The add, the handler dispatches
						// and the file writes in addCityToList still run after it.
						finish();
						addCityToList(nextCityInfoDtos.get(position));
					}
				}
			}
		});
	}

	/**
	 * 
	 * @Description: 判断是否已经添加到城市列表中了
	 * @return
	 */
	private boolean isSelectCity(String cityId) {
		// A null list means nothing is followed yet, so every id is new. The passed id must be
		// non-null for equals.
		if (cityInfoDtos != null) {
			for (CityInfoDto mCityInfoDto : cityInfoDtos) {
				if (cityId.equals(mCityInfoDto.getCityId())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @Description: 加入城市列表中
	 * @param cityInfoDto
	 */
	private void addCityToList(CityInfoDto cityInfoDto) {

		if (cityInfoDtos != null) {
			// A located city is always kept at index 0. An existing located entry at index 0 is
			// overwritten in place; otherwise the new one is inserted in front.
			if (cityInfoDto.isLocate()) { // 当选择定位时
				if (cityInfoDtos.size() != 0) {
					CityInfoDto city = cityInfoDtos.get(0);
					if (city.isLocate()) {
						// Updating the fields of the existing object keeps the count unchanged, so
						// no new pager page is created in this branch.
						city.setCityId(cityInfoDto.getCityId());
						city.setCityName(cityInfoDto.getCityName());
						city.setLongitude(cityInfoDto.getLongitude());
						city.setLatitude(cityInfoDto.getLatitude());
						cityInfoDtos.set(0, city);
					} else {
						if (cityInfoDtos.size() >= Constants.CityAddMaxNum) {
							Toast.makeText(mContext, "关注的城市不能多于16个！ ",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Copying, clearing and re-adding puts the located city first, e.g. [A, B]
						// becomes [L, A, B]. This branch does not call setAQIDetailPager.
						ArrayList<CityInfoDto> temp = new ArrayList<CityInfoDto>();
						temp.addAll(cityInfoDtos);
						cityInfoDtos.clear();
						cityInfoDtos.add(cityInfoDto);
						cityInfoDtos.addAll(temp);
					}
				} else {
					cityInfoDtos.add(cityInfoDto);
					setAQIDetailPager(cityInfoDtos.size());
					finish();
				}
			} else {
				// A full list returns before the saves below, so neither file is touched.
				if (cityInfoDtos.size() >= Constants.CityAddMaxNum) {
					Toast.makeText(mContext, "关注的城市不能多于16个！ ", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				cityInfoDtos.add(cityInfoDto);
				// Passing the new size targets the last index, the city just appended; e.g. size 3
				// gives page index 2.
				setAQIDetailPager(cityInfoDtos.size());
				finish();
			}
		} else {
			cityInfoDtos = new ArrayList<CityInfoDto>();
			cityInfoDtos.add(cityInfoDto);
			setAQIDetailPager(cityInfoDtos.size());
			finish();
		}
		// 保存到城市列表中
		Serial.saveCityInfoList(mContext, "CityInfoList.ser",
				cityInfoDtos);

		// 每个城市添加到对应缓存文件中

		CityDataBean cityDataBean = new CityDataBean();
		try {
			// 判断每个城市的缓存文件中是否存在
			cityDataBean = Serial.readCityDataBean(mContext, cityInfoDto
					.getCityId()
					+ "CityDataBean.ser");
			// 如果存在，就更新城市信息
			cityDataBean.setCityInfoDto(cityInfoDto);
		} catch (FileNotFoundException e) {
			// 如果不存在就重新创建文件
			e.printStackTrace();
			cityDataBean.setCityInfoDto(cityInfoDto);
		} catch (Exception e) {
			e.printStackTrace();
			cityDataBean.setCityInfoDto(cityInfoDto);
		} finally {
			// This runs on every path. If the read fails with anything but a missing file, the
			// saved bean is a fresh one holding only the city info.
			Serial.saveCityDataBean(mContext, cityInfoDto.getCityId()
					+ "CityDataBean.ser", cityDataBean);
		}
	}

	/**
	 * @Description: 设置对应位置的BeanDetailFragment
	 * @param position
	 */
	private void setAQIDetailPager(int position) {
		// position is a 1-based count and last is its 0-based index; the guard skips an index past
		// the end of the list.
		int last = position - 1;
		if (last < cityInfoDtos.size()) {
			CityInfoDto cityInfoDto = cityInfoDtos.get(last);
			// Needs AQIDetailFragment's static fragment list and adapter to exist already. The new
			// page is appended after the current pages.
			AQIDetailForListViewFragment fragment = new AQIDetailForListViewFragment(
					cityInfoDto, false);
			AQIDetailFragment.fragmentList.add(fragment);
			AQIDetailFragment.myFragmentPagerAdapter.notifyDataSetChanged();

			// 更新AQIDetailFragment界面
			Message msg = AQIDetailFragment.mHandlerAQIDetailFragment
					.obtainMessage();
			msg.what = 0;
			msg.obj = last;
			// dispatchMessage calls the handler directly on this thread instead of queueing, so
			// AQIDetailFragment updates before NavActivity does. obj carries the new page index.
			AQIDetailFragment.mHandlerAQIDetailFragment.dispatchMessage(msg);

			// 更新NavActivity界面
			Message msgNav = NavActivity.mHandlerAQI.obtainMessage();
			msgNav.what = 0;
			// NavActivity receives whether the city is located, the new total count, the page
			// index and, in obj, the city name.
			Bundle data = new Bundle();
			data.putBoolean("isLocate", cityInfoDto.isLocate());
			data.putInt("count",
					cityInfoDtos.size());
			data.putInt("index", last);
			msgNav.setData(data);
			msgNav.obj = cityInfoDto.getCityName();
			NavActivity.mHandlerAQI.dispatchMessage(msgNav);
		}

	}

	private CityDataBean getCityDataBeanByCity(CityInfoDto cityInfoDto) {
		// When the file is missing, a fresh bean holding only the city info is saved and returned.
		// Other read failures return an empty bean.
		CityDataBean cityDataBean = new CityDataBean();
		try {
			cityDataBean = Serial
					.readCityDataBean(mContext, cityInfoDto.getCityId()
							+ "CityDataBean.ser");
			if (cityDataBean.getAqiCurrentDto() != null) {
				long date = cityDataBean.getDate();
				if (Util.judgeTime(date)) {

				}
			}
		} catch (FileNotFoundException e) {
			cityDataBean.setCityInfoDto(cityInfoDto);
			Serial.saveCityDataBean(mContext, cityInfoDto.getCityId()
					+ "CityDataBean.ser", cityDataBean);
			if (cityDataBean.getAqiCurrentDto() != null) {
				long date = cityDataBean.getDate();
				if (Util.judgeTime(date)) {

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityDataBean;
	}

	/**
	 * 获取文件中保存的数据
	 */
	private void preParam() {
		// A missing list file still fetches the children. Any other read failure only logs, so no
		// request is sent and the list stays empty.
		try {
			cityInfoDtos = Serial.readCityInfoList(mContext,
					"CityInfoList.ser");
			requestDataNextChildCity();
		} catch (FileNotFoundException e) {
			// 还没有关注的城市，照样获取下级城市
			requestDataNextChildCity();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestDataNextChildCity() {
		fpiAsyncHttpClientService.aqiGetNextChildCityInfos(cityId,
				aqiNextChildCityInfosHandler);
	}

	ArrayListHttpResponseHandler<CityInfoDto> aqiNextChildCityInfosHandler = new ArrayListHttpResponseHandler<CityInfoDto>(
			CityInfoDto.class) {

		@Override
		protected void OnResult(TaskResult<List<CityInfoDto>> result) {
			try {
				if (result.getCode() == 1) {// 成功返回数据
					ArrayList<CityInfoDto> tempList = (ArrayList<CityInfoDto>) result
							.getData();
					// Null data leaves the list unbound; the finally block still closes the wait
					// dialog.
					if (tempList == null) {
						return;
					}
					nextCityInfoDtos = new ArrayList<CityInfoDto>();
					// The parent city is put first so it can be followed as well as its children.
					CityInfoDto cityInfoDto = CityCountySelected.zheiangCityInfoDtos
							.get(position);
					nextCityInfoDtos.add(cityInfoDto);
					nextCityInfoDtos.addAll(tempList);
					// The adapter also gets the followed list, which may be null.
					mCityCountyAddAdapter = new CityCountyAddAdapter(mContext,
							nextCityInfoDtos, cityInfoDtos);
					mListView.setAdapter(mCityCountyAddAdapter);
				} else {
					ComToastTools.ShowMsg(mContext, "当前没有获取到数据。", "s");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on every path, including the early return for null data.
				ComDialogTools.closeWaittingDialog();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// 当为true的时候是从设置页面进入，点击返回时直接返回设置页面，当为false的时候直接返回首页主页面
		if (isFromSetting) {
			// Same navigation as the title back button; super.onBackPressed runs afterwards.
			Intent intent = new Intent(mContext, CityCountySelected.class);
			intent.putExtra("isFromSetting", isFromSetting);
			mContext.startActivity(intent);
			finish();
		} else {
			gotoActivityAndFinsh(mContext, CityCountySelected.class);
		}
		super.onBackPressed();
	}
}
