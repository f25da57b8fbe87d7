/*
 * Shows one city's air-quality history as a line chart, with one row of toggle buttons for the
 * pollutant (aqi, pm25, o3, pm10, co, no2, so2) and one for the time range (hour or day). The
 * current choice lives in factorType and dateType. A tap on an unselected button updates one of
 * them, restyles both rows in setBackgroundDrawableOption, and asks the service for that city,
 * factor and range. The shared response handler draws the reply through updateHistroyDatas and
 * setLineData only if it still matches the current choice. The view is inflated once and reused on
 * later onCreateView calls.
 */
package com.zenvobex.epma.product.zj.aqi.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvobex.epma.product.common.http.handler.ArrayListHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.ComToastTools;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.bean.AQIHistoryData;
import com.zenvobex.epma.product.zj.aqi.bean.ModelValue;
import com.zenvobex.epma.product.zj.aqi.widget.LineView;
import com.zenvobex.epma.product.zj.aqi.widget.UnitTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 功能：aqi界面详细数据-历史折线
 * </p>
 */

@SuppressLint("ValidFragment")
public class HistroyDataLineFragment extends BaseFragment {
	private ViewPager mPager;
	private View mView;
	/**
	 * City sent with every history request; set only by the constructor.
	 */
	private String cityId;
	/**
	 * Taken from the inflated view in initView; every colour, drawable and toast lookup below
	 * needs it, so those methods only work after the first onCreateView.
	 */
	private Context mContext;
	
	//ui组件
	private TextView aqiHistoryLine;
	private UnitTextView pm25HistoryLine;
	private UnitTextView o3HistoryLine;
    private TextView o3HistoryLineMark;
	private TextView hoursHistoryLine;
	private TextView daysHistoryLine;
	private UnitTextView tvPM10;
	private TextView tvCO;
	private UnitTextView tvNO2;
	private UnitTextView tvSO2;
	private LinearLayout layoutpm25HistoryLine;
	private LinearLayout layouto3HistoryLine;
	
	//折线view
	LineView  lineView=null;
	
	@SuppressLint("ValidFragment")
	public HistroyDataLineFragment(ViewPager pager, String cityId) {
		// Stored on creation and never changed here.
		this.mPager = pager;
		this.cityId = cityId;

	}
	/**
	 * Together with dateType, this is the selection: sent as request parameters and compared with
	 * the factor and date type of each reply's first item.
	 */
	private String factorType="aqi";//空气质量因子
	private String dateType="hour";//时间段
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// The view is built and reset to aqi/hour only on the first call, so a later call returns
		// the same view with the last selection kept. The false flag styles the buttons without
		// requesting, so the chart stays empty until updateHistroyDatas is called or a button is
		// tapped.
		if (mView == null) {
			initView(inflater, container);
			factorType="aqi";
			dateType="hour";
			setBackgroundDrawableOption(false);
		}
		// Runs on every call, but setOnClickListener replaces any earlier listener, so the
		// handlers do not pile up.
		setLinstener();
		return mView;
	}
	
	private void setLinstener() {
		// Each listener checks the current value first, so tapping the already-selected button
		// neither restyles nor sends a repeat request. Example: on pm10/hour, tapping the day
		// button sets dateType to "day", highlights it and requests (cityId, "pm10", "day").
		aqiHistoryLine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!factorType.equals("aqi")){
					factorType = "aqi";
					setBackgroundDrawableOption(true);
				}
			}
		});

		tvPM10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!factorType.equals("pm10")){
					factorType = "pm10";
					setBackgroundDrawableOption(true);
				}
			}
		});
		
		tvCO.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!factorType.equals("co")){
					factorType = "co";
					setBackgroundDrawableOption(true);
				}
			}
		});

		tvNO2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!factorType.equals("no2")){
					factorType = "no2";
					setBackgroundDrawableOption(true);
				}
			}
		});

		tvSO2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!factorType.equals("so2")){
					factorType = "so2";
					setBackgroundDrawableOption(true);
				}
			}
		});
		// For pm25 and o3 the click target is the surrounding layout rather than the text,
		// matching where setBackgroundDrawableOption puts the highlight.
		layoutpm25HistoryLine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!factorType.equals("pm25")){
					factorType = "pm25";
					setBackgroundDrawableOption(true);
				}
			}
		});
		layouto3HistoryLine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!factorType.equals("o3")){
					factorType = "o3";
					setBackgroundDrawableOption(true);
				}
			}
		});

		hoursHistoryLine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!dateType.equals("hour")){
					dateType = "hour";
					setBackgroundDrawableOption(true);
				}
			}
		});
		daysHistoryLine.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!dateType.equals("day")){
					dateType = "day";
					setBackgroundDrawableOption(true);
				}
			}
		});
	}
	
	
	private List<AQIHistoryData> getHistoryData(
			HashMap<String, ArrayList<AQIHistoryData>> map) {
		if (map.containsKey(factorType+dateType))
			return map.get(factorType+dateType);
		else {
			return null;
		}
		
	}
	/**
	 * Public entry used by the response handler; a null list is allowed and clears the chart.
	 */
	public void updateHistroyDatas(List<AQIHistoryData> datas){
		setLineData(datas);
	}
	
	private void setLineData(List<AQIHistoryData> datas) {
		ArrayList<ModelValue> temps=new ArrayList<ModelValue>();
		ModelValue model;
		// A null list leaves temps empty, so the chart is redrawn with no points.
		if(datas!=null){
		for (AQIHistoryData bean : datas) {
				model=new ModelValue();
				model.setTime(bean.getTime());
				model.setValue(bean.getValue());
				temps.add(model);
				}
		}
		// The chart always gets the same fixed first and last arguments; only the point list
		// changes.
		lineView.setLineViewData(4, temps, 1);
	}
	
	/**
	 * Must run before setLinstener or any styling method, since they use these fields without null
	 * checks; each cast has to match the widget type in the layout.
	 */
	private void initView(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.aqi_detail_historyline, container,
				false);
		mContext = mView.getContext();
		lineView = (LineView) mView.findViewById(R.id.historyLine_view);
		aqiHistoryLine = (TextView) mView.findViewById(R.id.tv_aqi_historyline_aqidetail);
		pm25HistoryLine = (UnitTextView) mView.findViewById(R.id.tv_pm25_historyline_aqidetail);
		o3HistoryLine = (UnitTextView) mView.findViewById(R.id.tv_o3_historyline_aqidetail);
		o3HistoryLineMark = (TextView) mView.findViewById(R.id.tv_o3_historyline_aqidetail_mark);
		hoursHistoryLine = (TextView) mView.findViewById(R.id.tv_hours_historyline_aqidetail);
		daysHistoryLine = (TextView) mView.findViewById(R.id.tv_days_historyline_aqidetail);
		tvPM10= (UnitTextView) mView.findViewById(R.id.tv_pm10_historyline_aqidetail);
		tvCO= (TextView) mView.findViewById(R.id.tv_co_historyline_aqidetail);
		tvNO2= (UnitTextView) mView.findViewById(R.id.tv_no2_historyline_aqidetail);
		tvSO2= (UnitTextView) mView.findViewById(R.id.tv_so2_historyline_aqidetail);
		layoutpm25HistoryLine = (LinearLayout) mView.findViewById(R.id.layout_pm25_historyline_aqidetail);
		layouto3HistoryLine = (LinearLayout) mView.findViewById(R.id.layout_o3_historyline_aqidetail);
	}
	/**
	 * Clears every factor button first and then highlights only the one named by factorType;
	 * skipping the reset would leave the old choice highlighted. A factorType outside the seven
	 * names leaves no factor highlighted. The time row needs no reset because both of its branches
	 * set both buttons.
	 */
	private void setBackgroundDrawableOption(boolean isRequest) {
		setUnselect();
		if (factorType.equals("aqi")) {
			aqiHistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_left_select));
			aqiHistoryLine.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
		} else if (factorType.equals("pm25")) {
			// pm25 and o3 put the highlight on their container layout but recolour the inner text
			// views; o3 also has a second text view that must follow.
			layoutpm25HistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_select));
			pm25HistoryLine.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
		} else if (factorType.equals("o3")) {
			layouto3HistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_right_select));
			o3HistoryLine.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
			o3HistoryLineMark.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
		} else if (factorType.equals("pm10")) {
			tvPM10.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_select));
			tvPM10.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
		} else if (factorType.equals("co")) {
			tvCO.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_select));
			tvCO.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
		}else if (factorType.equals("no2")) {
			tvNO2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_select));
			tvNO2.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
		}else if (factorType.equals("so2")) {
			tvSO2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_select));
			tvSO2.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
		}
		// Example: dateType "day" gives the day button the selected drawable and white text, and
		// the hour button the unselected drawable and blue text.
		if (dateType.equals("hour")) {
			hoursHistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_left_select));
			daysHistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_right_unselect));
			hoursHistoryLine.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
			daysHistoryLine.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		} else if (dateType.equals("day")) {
			hoursHistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_left_unselect));
			daysHistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_right_select));
			hoursHistoryLine.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
			daysHistoryLine.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
		}
		// False only on first creation, where styling is enough; every tap passes true.
		if(isRequest){
			requestData();
		}
	}
	/**
	 * Sets the seven factor buttons to the unselected look, using the left, middle and right
	 * drawables that match each one's place in the row; the hour and day buttons are left alone.
	 */
	private void setUnselect(){
		aqiHistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_left_unselect));
		layoutpm25HistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_unselect));
		tvPM10.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_unselect));
		tvCO.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_unselect));
		tvNO2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_unselect));
		tvSO2.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_unselect));
		layouto3HistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_right_unselect));

		aqiHistoryLine.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		pm25HistoryLine.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		o3HistoryLine.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		o3HistoryLineMark.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		tvPM10.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		tvCO.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		tvNO2.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		tvSO2.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
	}
	
	/**
	 * Public reset to aqi/hour. Unlike a tap, it sends no request and leaves the chart as it is,
	 * and it needs mContext, so it cannot be called before the view has been created.
	 */
	public void initBackgroundDrawableOption(){
		setUnselect();
		aqiHistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_left_select));
		layoutpm25HistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_middle_unselect));
		layouto3HistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_right_unselect));

		aqiHistoryLine.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
		pm25HistoryLine.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		o3HistoryLine.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		o3HistoryLineMark.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));

		hoursHistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_left_select));
		daysHistoryLine.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tv_right_unselect));
		hoursHistoryLine.setTextColor(mContext.getResources().getColor(R.color.com_white_color));
		daysHistoryLine.setTextColor(mContext.getResources().getColor(R.color.tv_option_blue));
		
		// After this, a reply that arrives is drawn only if it is for aqi/hour.
		factorType = "aqi";
		dateType = "hour";
	}

	/**
	 * 获取平台ArrayList<AQIHistoryData>回调函数
	 */
	ArrayListHttpResponseHandler<AQIHistoryData> aqiGetHistoryDataByCityIdHanlder = new ArrayListHttpResponseHandler<AQIHistoryData>(
			AQIHistoryData.class) {
		// One handler serves every request, so replies to quick successive taps all arrive here,
		// and the match check below is what sorts them.
		@Override
		protected void OnResult(TaskResult<List<AQIHistoryData>> result) {
			try {
				// On success with a null list nothing changes and no message is shown.
				if (result.getCode() == 1) {
					// getData() is cast to ArrayList; any other List type throws here, and the
					// catch below swallows the error.
					ArrayList<AQIHistoryData> mAQIHistoryDatas=(ArrayList<AQIHistoryData>) result.getData();
				// An empty reply holds no line for the current choice, so it clears the chart.
				if(mAQIHistoryDatas!=null&&(mAQIHistoryDatas.isEmpty()||factorType.equals(mAQIHistoryDatas.get(0).getFactorType())&&dateType.equals(mAQIHistoryDatas.get(0).getDateType()))){//异步返回的数据只有与当前选中的因子和时间段一致时才更新，避免较早请求的结果覆盖当前状态
					updateHistroyDatas(mAQIHistoryDatas);
				}
				} else {
					// Any code other than 1 only shows a short toast and leaves the chart
					// unchanged.
					ComToastTools.ShowMsg(mContext,
							"当前没有获取到数据。", "s");
				}
			} catch (Exception e) {
				// Exceptions are only printed, so a failed reply leaves the chart as it was.
				e.printStackTrace();
			} finally {
				// In finally, so the waiting dialog closes on success, on an error code and after
				// an exception.
				ComDialogTools.closeWaittingDialog();
			}
		}
	};

	/**
	 * 功能：请求历史数据
	 */
	private void requestData() {
		// The reply is matched against factorType and dateType as they stand when it arrives, not when
		// this call was made.
		getFpiAsyncHttpClientService().aqiGetHistoryDataByCityId(cityId, factorType, dateType, aqiGetHistoryDataByCityIdHanlder);
	}
}
