/*
 * Shows a city AQI ranking list for one of two past months, switched by two tabs. On create it
 * binds the views and marks the left tab as chosen. It then wires the adapter to the shared datas
 * list and sends two ranking requests, one for LM and one for BLM, that share one response
 * handler. The handler tells the months apart by the first row's dateType, caches each month's
 * rows in its own list and relabels the matching tab with the month number. refrashData copies the
 * cached list for the current monthType into datas, so tab clicks and responses can arrive in any
 * order.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvobex.epma.product.common.http.handler.ArrayListHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.ComToastTools;
import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.adapter.RankMonthAdapter;
import com.zenvobex.epma.product.zj.aqi.bean.RankingDto;
import com.zenvobex.epma.product.zj.aqi.http.FpiAsyncHttpClientService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 排行月
 */
public class RankMonthActivity extends FragmentActivity{
	private RecyclerView mRecyclerView;
	private RankMonthAdapter mRankAdapter;
	private ImageView ivBack;
	private TextView tvLeft, tvRight; // tab上面的两个月的标识
	private Context mContext = this;
	/**
	 * pageType is only ever set to one of these two constants, so the tab listeners can compare it
	 * with != against them.
	 */
	private final String STR_MONTH = "lastMonth", STR_LAST = "lastLastMonth";
	protected FpiAsyncHttpClientService fpiAsyncHttpClientService ;
	//展示数据
	private ArrayList<RankingDto> datas = new ArrayList<RankingDto>();
	//上个月的排行信息
	private ArrayList<RankingDto> datasLM = new ArrayList<RankingDto>();
	//上上个月的排行信息
	private ArrayList<RankingDto> datasBLM = new ArrayList<RankingDto>();
	
	/**
	 * The initializer covers only monthType; pageType stays null until preView sets it. showTitle
	 * derives monthType ("LM" or "BLM") from pageType, and refrashData reads it.
	 */
	private String pageType,monthType = "LM";// 区别是那个月的排行版标识
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rank_month);
		// preWidget must run first because the later steps dereference its views. preView must
		// create mRankAdapter before getRankingData, since each response calls refrashData on it.
		preWidget();
		preView();
		setListener();
		getRankingData();
	}
	/**
	 * 实例化控件
	 */
	private void preWidget() {
		ivBack = (ImageView) findViewById(R.id.iv_left);
		tvLeft = (TextView) findViewById(R.id.tv_select_left);
		tvRight = (TextView) findViewById(R.id.tv_select_right);
		mRecyclerView = (RecyclerView) findViewById(R.id.rv_rank);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clicking the tab that is already chosen does nothing.
				if (pageType != STR_MONTH) {
					pageType = STR_MONTH;
					showTitle();
					refrashData();
				}
			}
		});
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pageType != STR_LAST) {
					pageType = STR_LAST;
					showTitle();
					refrashData();
				}
			}
		});
	}

	/**
	 * 初始化月份标记和排行列表
	 */
	private void preView() {
		pageType = STR_MONTH;
		showTitle();
		// The adapter keeps this same datas list; refrashData changes it in place rather than
		// replacing it, so the adapter sees the new rows after notify.
		mRankAdapter = new RankMonthAdapter(mContext, datas);
		mRecyclerView.setHasFixedSize(true);// 内容改变不会改变RecyclerView布局大小
		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mRecyclerView.setAdapter(mRankAdapter);
	}
	
	// 设置上面两条月份的标记样式
	private void showTitle() {
		// A pageType matching neither constant leaves monthType and both tab styles unchanged.
		if (STR_MONTH.equals(pageType)) {
			//设置数据类型
			monthType = "LM";
			tvLeft.setBackgroundResource(R.drawable.tv_left_select);
			tvLeft.setTextColor(Color.parseColor("#ffffff"));
			tvRight.setBackgroundResource(R.drawable.tv_right_unselect);
			tvRight.setTextColor(Color.parseColor("#3BB3C5"));
		} else if (STR_LAST.equals(pageType)) {
			//设置数据类型
			monthType = "BLM";
			tvLeft.setBackgroundResource(R.drawable.tv_left_unselect);
			tvLeft.setTextColor(Color.parseColor("#3BB3C5"));
			tvRight.setBackgroundResource(R.drawable.tv_right_select);
			tvRight.setTextColor(Color.parseColor("#ffffff"));
		}
	}
	/**
	 * 获取排名的数据
	 */
	private void getRankingData(){
		// Created lazily, and the one instance serves both requests.
		if(fpiAsyncHttpClientService == null){
			fpiAsyncHttpClientService = new FpiAsyncHttpClientService();
		}
		//获取上个月的数据
		fpiAsyncHttpClientService.aqiGetRankingData("aqi","month","LM", "0", "city", "0", "500", aqiGetRankingDataHanlder);
		//获取上上个月的数据
		fpiAsyncHttpClientService.aqiGetRankingData("aqi","month","BLM", "0", "city", "0", "500", aqiGetRankingDataHanlder);
	}

	/**
	 * Both requests report here, and nothing in the callback says which request it answers, so the
	 * month is read from the first row's dateType. A first row with any other dateType updates
	 * neither cache.
	 */
	ArrayListHttpResponseHandler<RankingDto> aqiGetRankingDataHanlder = new ArrayListHttpResponseHandler<RankingDto>(RankingDto.class) {
		
		@Override
		protected void OnResult(TaskResult<List<RankingDto>> result) {
			try {
				if (result.getCode() == 1) {
					// An empty list leaves that month's cache unchanged, but the display is still
					// refreshed below.
					if (result.getData() != null && result.getData().size() > 0) {
						//判断是哪个月的数据
						RankingDto model = result.getData().get(0);
						// Date.getMonth is zero-based, so the +1 below gives the calendar month; a
						// month index of 3 shows "4月".
						SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM");
						if("LM".equals(model.getDateType())){
							if (!StringTool.isEmpty(model.getDateTime())){
								Date mDate = fmt.parse(model.getDateTime());
								if (mDate != null) {
									tvLeft.setText(mDate.getMonth()+1 + "月");
								}
							}
							datasLM.clear();
							datasLM.addAll(result.getData());
						}else if("BLM".equals(model.getDateType())){
							if (!StringTool.isEmpty(model.getDateTime())){
								Date mDate = fmt.parse(model.getDateTime());
								if (mDate != null) {
									tvRight.setText(mDate.getMonth()+1+ "月");
								}
							}
							datasBLM.clear();
							datasBLM.addAll(result.getData());
						}
					}
					// Runs after every code-1 response, so the list shows the selected month even
					// when this response was for the other one.
					refrashData();
				} else {
					// Any code other than 1 shows a toast and keeps both caches as they were.
					ComToastTools.ShowMsg(mContext, "当前没有获取到数据。", "s");
				}
			} catch (Exception e) {
				// A dateTime that does not match yyyy-MM throws a ParseException here, which skips
				// both the cache update and the refresh for that response.
				e.printStackTrace();
			} finally {
				ComDialogTools.closeWaittingDialog();
			}
		}
	};
	
	/**
	 * 刷新数据
	 */
	private void refrashData(){
		// Clearing first means an unrecognised monthType leaves the list empty.
		datas.clear();
		if(monthType.equals("LM")){
			datas.addAll(datasLM);
		}else if(monthType.equals("BLM")){
			datas.addAll(datasBLM);
		}
		mRankAdapter.notifyDataSetChanged();
	}
}
