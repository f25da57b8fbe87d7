package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zenvobex.epma.product.common.http.handler.ArrayListHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComToastTools;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.Constants;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataBean;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailForListViewFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.activity.SettingActivity;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 添加城市：按名称搜索、热门城市、更多城市
 *
 */
public class CityAdd extends BaseActivity {
	private static final int HOT_CITY_COLUMNS = 3;
	private Context mContext = this;
	boolean isFromSetting;
	private EditText etSearch;
	private ListView lvSearch;
	private View scrollHot;
	private TableLayout tableHot;
	private ArrayList<CityInfoDto> cityInfoDtos;// 已关注的城市
	private ArrayList<CityInfoDto> searchCityInfoDtos = new ArrayList<CityInfoDto>();
	private SearchAdapter mSearchAdapter = new SearchAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFromSetting = getIntent().getBooleanExtra("isFromSetting", false);
		setContentView(R.layout.city_add);
		initBar();
		initView();
		preParam();
		fpiAsyncHttpClientService.aqiGetHotCityInfos(aqiGetHotCityInfosHandler);
	}

	private void initBar() {
		tvTitle.setText("添加城市");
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
		etSearch = (EditText) findViewById(R.id.et_city_add_search);
		lvSearch = (ListView) findViewById(R.id.listview_city_add_search);
		scrollHot = findViewById(R.id.scroll_view_city_add);
		tableHot = (TableLayout) findViewById(R.id.table_layout_city_add);
		lvSearch.setAdapter(mSearchAdapter);
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				addCity(searchCityInfoDtos.get(position));
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString().trim());
			}
		});
		findViewById(R.id.btn_check_city_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, CityCountySelected.class);
						intent.putExtra("isFromSetting", isFromSetting);
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * 获取文件中保存的关注城市
	 */
	private void preParam() {
		cityInfoDtos = AQIDetailFragment.readCityInfoList(mContext);
	}

	/**
	 * 输入为空时显示热门城市，否则按名称搜索
	 */
	private void search(final String cityName) {
		boolean empty = cityName.length() == 0;
		lvSearch.setVisibility(empty ? View.GONE : View.VISIBLE);
		scrollHot.setVisibility(empty ? View.VISIBLE : View.GONE);
		if (empty) {
			searchCityInfoDtos.clear();
			mSearchAdapter.notifyDataSetChanged();
			return;
		}
		fpiAsyncHttpClientService.aqiSearchCityInfosByCityName(cityName,
				new ArrayListHttpResponseHandler<CityInfoDto>(CityInfoDto.class) {
					@Override
					protected void OnResult(TaskResult<List<CityInfoDto>> result) {
						// 只显示当前输入的结果
						if (!cityName.equals(etSearch.getText().toString().trim())) {
							return;
						}
						searchCityInfoDtos.clear();
						if (result.getCode() == 1 && result.getData() != null) {
							searchCityInfoDtos.addAll(result.getData());
						} else if (result.getCode() != 1) {
							ComToastTools.ShowMsg(mContext, "当前没有获取到数据。", "s");
						}
						mSearchAdapter.notifyDataSetChanged();
					}
				});
	}

	ArrayListHttpResponseHandler<CityInfoDto> aqiGetHotCityInfosHandler = new ArrayListHttpResponseHandler<CityInfoDto>(
			CityInfoDto.class) {

		@Override
		protected void OnResult(TaskResult<List<CityInfoDto>> result) {
			if (result.getCode() == 1 && result.getData() != null) {
				showHotCities(result.getData());
			} else if (result.getCode() != 1) {
				ComToastTools.ShowMsg(mContext, "当前没有获取到数据。", "s");
			}
		}
	};

	/**
	 * 热门城市，每行三个
	 */
	private void showHotCities(List<CityInfoDto> hotCities) {
		tableHot.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		TableRow row = null;
		for (int i = 0; i < hotCities.size(); i++) {
			if (i % HOT_CITY_COLUMNS == 0) {
				row = new TableRow(mContext);
				tableHot.addView(row);
			}
			final CityInfoDto cityInfoDto = hotCities.get(i);
			View cell = inflater.inflate(R.layout.city_add_item, row, false);
			((TextView) cell.findViewById(R.id.tv_name_city_add)).setText(cityInfoDto
					.getCityName());
			cell.findViewById(R.id.iv_selected_city_add).setVisibility(
					isSelectCity(cityInfoDto.getCityId()) ? View.VISIBLE : View.INVISIBLE);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addCity(cityInfoDto);
				}
			});
			row.addView(cell);
		}
	}

	/**
	 * 
	 * @Description: 判断是否已经添加到城市列表中了
	 */
	private boolean isSelectCity(String cityId) {
		for (CityInfoDto mCityInfoDto : cityInfoDtos) {
			if (cityId != null && cityId.equals(mCityInfoDto.getCityId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 关注城市（不重复，最多Constants.CityAddMaxNum个，定位城市保持在第一位），保存后回到首页
	 */
	private void addCity(CityInfoDto cityInfoDto) {
		if (isSelectCity(cityInfoDto.getCityId())) {
			showToastMsg(mContext, "该城市已关注！ ");
			return;
		}
		if (cityInfoDtos.size() >= Constants.CityAddMaxNum) {
			showToastMsg(mContext, "关注的城市不能多于16个！ ");
			return;
		}
		cityInfoDtos.add(cityInfoDto);
		Serial.saveCityInfoList(mContext, Constants.CITY_INFO_LIST, cityInfoDtos);

		// 城市缓存文件：已存在时更新城市信息，否则新建
		String file = cityInfoDto.getCityId() + Constants.CITY_DATA_BEAN;
		CityDataBean cityDataBean = null;
		try {
			cityDataBean = Serial.readCityDataBean(mContext, file);
		} catch (FileNotFoundException e) {
			// 首次关注，没有缓存
		}
		if (cityDataBean == null) {
			cityDataBean = new CityDataBean();
		}
		cityDataBean.setCityInfoDto(cityInfoDto);
		Serial.saveCityDataBean(mContext, file, cityDataBean);

		setAQIDetailPager(cityInfoDtos.size() - 1);
		finish();
	}

	/**
	 * 
	 * @Description: 加入首页的城市页面并显示，更新标题
	 */
	private void setAQIDetailPager(int last) {
		CityInfoDto cityInfoDto = cityInfoDtos.get(last);
		AQIDetailFragment.fragmentList.add(new AQIDetailForListViewFragment(
				cityInfoDto, false));
		AQIDetailFragment.myFragmentPagerAdapter.notifyDataSetChanged();

		Message msg = AQIDetailFragment.mHandlerAQIDetailFragment.obtainMessage();
		msg.what = 0;
		msg.obj = last;
		AQIDetailFragment.mHandlerAQIDetailFragment.dispatchMessage(msg);

		AQIDetailFragment.notifyNav(cityInfoDtos, last);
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

	/**
	 * 搜索结果，已关注的城市显示标记
	 */
	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searchCityInfoDtos.size();
		}

		@Override
		public Object getItem(int position) {
			return searchCityInfoDtos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.city_search_list_item, parent, false);
			}
			CityInfoDto cityInfoDto = searchCityInfoDtos.get(position);
			((TextView) convertView.findViewById(R.id.tv_city_name_city_search))
					.setText(cityInfoDto.getCityName());
			convertView.findViewById(R.id.iv_selected_city_search).setVisibility(
					isSelectCity(cityInfoDto.getCityId()) ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
