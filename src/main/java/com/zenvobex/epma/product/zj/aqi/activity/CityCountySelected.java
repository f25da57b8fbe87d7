/*
 * Lists the cities of the top level, read from ZhejiangCityInfoList.ser or fetched from the server
 * when that file is missing or unreadable. A tap opens CityCountyAdd with the row's position, name
 * and id. The list lives in the public static zheiangCityInfoDtos, which CityCountyAdd reads by
 * that position, so both screens depend on its order. isFromSetting is read from the intent and
 * forwarded on every navigation; back returns to CityAdd.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvobex.epma.product.common.http.handler.ArrayListHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.ComToastTools;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.fragment.adapter.CityCountyAddAdapter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 浙江省所选择县级城市列表
 *
 */
public class CityCountySelected extends BaseActivity {
	private ListView mListView;
	private Context mContext = this;
	private CityCountyAddAdapter mCityCountyAddAdapter;
	boolean isFromSetting;
	/**
	 * Shared with CityCountyAdd; replaced whenever a fetch succeeds.
	 */
	public static ArrayList<CityInfoDto> zheiangCityInfoDtos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_county_add);
		initView();
		preParam();
		initBar();
	}

	/**
	 * 获取文件中保存的数据
	 */
	private void preParam() {
		// Read before any navigation so the tap and back handlers can forward it.
		isFromSetting = getIntent()
				.getBooleanExtra("isFromSetting",
						false);
		try {
			zheiangCityInfoDtos = Serial.readCityInfoList(mContext,
					"ZhejiangCityInfoList.ser");
			// Drops a leading "定位" entry. On an empty list get(0) throws, and the general catch
			// fetches the list again.
			if ("定位".equals(zheiangCityInfoDtos.get(0)
					.getCityName())) {
				// The list is copied and then re-added from index 1, e.g. [定位, A, B] becomes [A,
				// B]. The change is in memory only; the file keeps the entry.
				ArrayList<CityInfoDto> tempList = new ArrayList<CityInfoDto>();
				for (CityInfoDto mCityInfoDto : zheiangCityInfoDtos) {
					tempList.add(mCityInfoDto);
				}
				zheiangCityInfoDtos.clear();
				for (int i = 1; i < tempList.size(); i++) {
					zheiangCityInfoDtos.add(tempList.get(i));
				}
			}
			// Uses the adapter constructor without a followed list.
			mCityCountyAddAdapter = new CityCountyAddAdapter(mContext,
					zheiangCityInfoDtos);
			mListView.setAdapter(mCityCountyAddAdapter);
		} catch (FileNotFoundException e) {
			// The network fetch happens only when the cache file is missing or unreadable; a cached
			// list is never refreshed here.
			requestZhejiangCity();
		} catch (Exception e) {
			e.printStackTrace();
			requestZhejiangCity();
		}
	}

	private void requestZhejiangCity() {
		// An empty id asks the server for the top-level list.
		fpiAsyncHttpClientService.aqiGetNextChildCityInfos("", aqiGetNextChildCityInfosHanlder);
	}
	
	ArrayListHttpResponseHandler<CityInfoDto> aqiGetNextChildCityInfosHanlder = new ArrayListHttpResponseHandler<CityInfoDto>(
			CityInfoDto.class) {

		@Override
		protected void OnResult(TaskResult<List<CityInfoDto>> result) {
			try {
				if (result.getCode() == 1) {// 成功返回数据
					ArrayList<CityInfoDto> tempList = (ArrayList<CityInfoDto>) result
							.getData();
					if (tempList == null) {
						return;
					}
					// Replaces the static list, then caches it so later opens skip the request.
					zheiangCityInfoDtos = new ArrayList<CityInfoDto>();
					zheiangCityInfoDtos.addAll(tempList);
					mCityCountyAddAdapter = new CityCountyAddAdapter(mContext,
							zheiangCityInfoDtos);
					mListView.setAdapter(mCityCountyAddAdapter);
					Serial.saveCityInfoList(mContext,
							"ZhejiangCityInfoList.ser",
							zheiangCityInfoDtos);
				} else {
					ComToastTools.ShowMsg(mContext, "当前没有获取到数据。", "s");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ComDialogTools.closeWaittingDialog();
			}
		}
	};

	private void initView() {
		mListView = (ListView) findViewById(R.id.lv_city_county_add);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position, name and id all come from the same static row; CityCountyAdd uses
				// position to find that row again.
				Intent intent = new Intent(mContext, CityCountyAdd.class);
				intent.putExtra("isFromSetting",
						isFromSetting);
				intent.putExtra("position", position);
				intent.putExtra("cityName",
						CityCountySelected.zheiangCityInfoDtos.get(position)
								.getCityName());
				intent.putExtra("cityId",
						CityCountySelected.zheiangCityInfoDtos.get(position)
								.getCityId());
				startActivity(intent);
				// Closing this screen means CityCountyAdd's back action starts it anew.
				finish();
			}
		});
	}

	private void initBar() {
		tvTitle.setText("城市站点");
		btnLeft.setBackgroundResource(R.drawable.arrow_left);
		btnRight.setVisibility(View.INVISIBLE);
		btnShare.setVisibility(View.INVISIBLE);

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 当为true的时候是从设置页面进入，点击返回时直接返回设置页面，当为false的时候直接返回首页主页面
				if (isFromSetting) {
					// The flag is forwarded so CityAdd keeps the same back behaviour.
					Intent intent = new Intent(mContext, CityAdd.class);
					intent.putExtra("isFromSetting",
							isFromSetting);
					mContext.startActivity(intent);
					finish();
				} else {
					gotoActivityAndFinsh(mContext, CityAdd.class);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// 当为true的时候是从设置页面进入，点击返回时直接返回设置页面，当为false的时候直接返回首页主页面
		if (isFromSetting) {
			// Same navigation as the title back button; super.onBackPressed runs afterwards.
			Intent intent = new Intent(mContext, CityAdd.class);
			intent.putExtra("isFromSetting", isFromSetting);
			mContext.startActivity(intent);
			finish();
		} else {
			gotoActivityAndFinsh(mContext, CityAdd.class);
		}
		super.onBackPressed();
	}
}
