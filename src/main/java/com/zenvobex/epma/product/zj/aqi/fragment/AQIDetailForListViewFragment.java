/*
 * Shows one city's air-quality detail inside a pull-to-refresh XScrollView. It stacks the views of
 * three child fragments: current AQI, an hourly trend chart and, unless isMonitor is set, the
 * child monitoring stations. Their onCreateView is called directly rather than through a fragment
 * manager. On first inflation it reads the city's serialized CityDataBean from the file cityId +
 * "CityDataBean.ser" and fills the chart and stations from it; a missing file starts an empty bean
 * and a network fetch instead. Three response handlers share cityDataBean: each pushes fresh data
 * into its child fragment, merges it into the bean, stamps the matching time and writes the whole
 * bean back to the same file.
 */
package com.zenvobex.epma.product.zj.aqi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.zenvobex.epma.product.common.http.handler.ArrayListHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.ComToastTools;
import com.zenvobex.epma.product.common.tools.DensityUtil;
import com.zenvobex.epma.product.common.view.widget.XScrollView;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.activity.AQIDetail;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.bean.AQICurrentDto;
import com.zenvobex.epma.product.zj.aqi.bean.AQIHistoryData;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataBean;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataDto;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.util.Util;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AQIDetailForListViewFragment extends BaseFragment implements XScrollView.IXScrollViewListener {
    private View mView;
    private Context mContext;
    /**
     * Filled from BaseApplication.DisplayHeight in initView; only height is read, to size the
     * current-AQI block.
     */
    private int height = 0;
    private int width = 0;
    XScrollView mScrollView = null;

    LinearLayout mLayout;
    LinearLayout mLayoutCurrnent;
    LinearLayout aqiDetailView_layout;

    private AdFragment adFragment;
    public ViewPager mPager;
    LinearLayout mLayoutAd;

    /**
     * Stays true unless getDataNew finds no cache file. The city-data handler reads it on failure:
     * with a cache the old content stays visible, without one the content is replaced by the
     * no-network background.
     */
    boolean hasCache = true;

    // 趋势图Fragment
    HistroyDataLineFragment histroyDataLineFragment;

    // 子站监测数据Fragment
    ChildMonitorDataFragment childMonitorDataFragment;

    AqiInfoFragment aqiInfoFragment;

    /**
     * In-memory copy of the cached file. The handlers reassign it from disk before merging, so the
     * handler that ran last decides which object this holds.
     */
    CityDataBean cityDataBean;

    /**
     * Handles the combined city-data response: code 1 means success, any other code shows a toast.
     */
    ArrayListHttpResponseHandler<CityDataDto> aqiGetCityDataHanlder = new ArrayListHttpResponseHandler<CityDataDto>(
            CityDataDto.class) {

        @Override
        protected void OnResult(TaskResult<List<CityDataDto>> result) {
            try {
                if (result.getCode() == 1) {
                    aqiDetailView_layout.setBackgroundResource(R.color.nav_home_background);
                    mLayout.setVisibility(View.VISIBLE);
                    ArrayList<CityDataDto> mList = (ArrayList<CityDataDto>) result.getData();

                    for (CityDataDto cityDataDto : mList) {
                        // Each returned item overwrites the current-AQI view, so with several
                        // items the last one is what stays shown.
                        aqiInfoFragment.updateView(getActivity(), cityDataDto);

                        if (cityDataDto.getAqiHistoryDatas() != null) {
                            ArrayList<AQIHistoryData> historyDatas = cityDataDto.getAqiHistoryDatas();
                            if (historyDatas != null) {
                                histroyDataLineFragment.updateHistroyDatas(historyDatas);
                                updateCityDataBeanHistoryData(historyDatas);
                            }
                        }else{
                            // When the response carries no history, a separate hourly AQI history
                            // request is made; its handler fills the chart and the cache.
                            requestData(GET_HISTORY_DATA);
                        }
                        // Current AQI, current weather and forecasts are copied into the bean,
                        // then saved with a new update time that updateView later checks before
                        // refetching.
                        cityDataBean.setAqiCurrentDto(cityDataDto.getAqiCurrentDto());
                        cityDataBean.setWeatherCurrentDto(cityDataDto.getWeatherCurrentDto());
                        cityDataBean.setWeatherForcasts(cityDataDto.getWeatherForcasts());
                        updateCityDataTime(cityDataBean, cityId);
                    }
                } else {
                    ComToastTools.ShowMsg(mContext, "当前没有获取到数据。", "s");
                    if (!hasCache) {
                        mLayout.setVisibility(View.GONE);
                        aqiDetailView_layout.setBackgroundResource(R.drawable.citydetail_current_nonet);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on success, failure and exception alike, so the pull-to-refresh indicator
                // is stopped in every case.
                onLoad();
            }
        }
    };

    private String cityId;
    private CityInfoDto cityInfoDto;

    public AQIDetailForListViewFragment() {
        super();
    }

    /**
     * cityId is read from cityInfoDto here, so cityInfoDto must not be null. isMonitor true leaves
     * out the child-station section and its network request.
     */
    public AQIDetailForListViewFragment(CityInfoDto cityInfoDto, boolean isMonitor) {
        super();
        this.cityId = cityInfoDto.getCityId();
        this.cityInfoDto = cityInfoDto;
        this.isMonitor = isMonitor;
    }

    /**
     * The pager is passed on to the trend-chart fragment created in initView, so it has to be
     * supplied before the view is first created.
     */
    public AQIDetailForListViewFragment(CityInfoDto cityInfoDto, boolean isMonitor, ViewPager pager) {
        super();
        this.cityId = cityInfoDto.getCityId();
        this.cityInfoDto = cityInfoDto;
        this.isMonitor = isMonitor;
        mPager = pager;
    }

    public AQIDetailForListViewFragment(CityInfoDto cityInfoDto, boolean isMonitor, Context context) {
        super();
        this.cityId = cityInfoDto.getCityId();
        this.cityInfoDto = cityInfoDto;
        this.isMonitor = isMonitor;
        this.CONTEXT = context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        StatService.onResume(mContext);
        super.onResume();
    }

    @Override
    public void onPause() {
        StatService.onPause(mContext);
        super.onPause();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built once and reused across calls, so the cache read and first fetch in
        // initView happen only on first creation.
        if (mView == null) {
            initView(inflater, container);
        }
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            // To return the same view again it must be detached; this clears every child of its
            // old parent, not just this view.
            parent.removeAllViewsInLayout();
        }
        return mView;
    }
    /**
     * Does nothing while mLayoutAd is null. Otherwise it hides the ad area when
     * BaseApplication.isShowAd is false, and shows it and refreshes adFragment when it is true.
     */
    public  void updateAd(){
        if (mLayoutAd != null) {
            if (!BaseApplication.isShowAd) {
                mLayoutAd.setVisibility(View.GONE);
            } else {
                mLayoutAd.setVisibility(View.VISIBLE);
                adFragment.updateView();
            }
        }
    }
    private void initView(LayoutInflater inflater, ViewGroup container) {

        width = BaseApplication.DisplayWidth;
        height = BaseApplication.DisplayHeight;

        mView = inflater.inflate(R.layout.aqi_detail_scrollview, container,
                false);
        mContext = mView.getContext();
        mScrollView =  (XScrollView)mView.findViewById(R.id.aqiDetailView_scroll);
        // Only pull-to-refresh is enabled, so onRefresh is the callback that drives reloading.
        mScrollView.setPullRefreshEnable(true);
        mScrollView.setPullLoadEnable(false);
        mScrollView.setAutoLoadEnable(false);
        mScrollView.setIXScrollViewListener(this);
        aqiDetailView_layout = (LinearLayout) mView.findViewById(R.id.aqiDetailView_layout);
        try {
            View mViewTable =   inflater.inflate(R.layout.aqi_detail_content, container,
                    false);
            mLayout = (LinearLayout) mViewTable
                    .findViewById(R.id.layout_detail_content_aqi_detail_table);
            mLayoutCurrnent = (LinearLayout) mViewTable
                    .findViewById(R.id.layout_current_aqi_detail_table);
            // The top block takes 89% of the display height; for example 1920 px gives (int)(1920
            // * 0.89) = 1708 px. The added fragment view gets the same height below.
            mLayoutCurrnent.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * 0.89)));
            aqiInfoFragment  = new AqiInfoFragment();
            View fragmentView;
            LinearLayout.LayoutParams param;
            //当前
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) (height * 0.89));
            // Only the child fragments' views are created and added here. The fields keep the
            // fragment instances so later data can be pushed into them.
            fragmentView = aqiInfoFragment.onCreateView(inflater, container, null);
            mLayoutCurrnent.addView(fragmentView,param);

            //曲线趋势
            histroyDataLineFragment = new HistroyDataLineFragment(mPager, cityId);
            param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // 10 dp top gap between stacked sections, converted to pixels.
            param.topMargin = DensityUtil.dip2px(10f);
            fragmentView = histroyDataLineFragment.onCreateView(inflater, container, null);
            mLayout.addView(fragmentView,param);
            //子站监测数据
            if (!isMonitor) {
                childMonitorDataFragment = new ChildMonitorDataFragment(cityInfoDto);
                param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.topMargin = DensityUtil.dip2px(10f);
                if (!isMonitor) {
                    fragmentView = childMonitorDataFragment.onCreateView(inflater, container, null);
                }
                mLayout.addView(fragmentView,param);
            }

            // The content is set into the scroll view only after all sections are added. An
            // exception above skips this line and leaves the scroll view without content.
            mScrollView.setView(mViewTable);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cache loading and the first fetch run only after the child fragments exist, because the
        // cache path writes straight into them.
        getDataNew(cityId,true);
    }
    /**
     * Refreshes only what Util.judgeTime flags. It checks the city-data time and the station time
     * separately, and each positive answer triggers its own request. Does nothing before a bean
     * has been loaded or created.
     */
    public  void  updateView(){
        if (cityDataBean != null) {
            long date = cityDataBean.getDate();
            long dateChildMonitor = cityDataBean.getDateChildMonitor();
            if (Util.judgeTime(date)) {
                fpiAsyncHttpClientService.aqiGetCityData(cityId,
                        aqiGetCityDataHanlder);
                StatService.onEvent(CONTEXT, "GetCityData", "eventLabel", 1);
            }
            if (Util.judgeTime(dateChildMonitor)) {
                requestData(GET_CHILD_MONITORS);
            }
        }
    }
    private void getDataNew(String cityId,boolean isRefresh) {
        try {
            // Reset before each read, so a successful read restores the keep-old-content behaviour
            // on failed fetches.
            hasCache = true;
            cityDataBean = Serial.readCityDataBean(mContext, cityId + "CityDataBean.ser");
            if (cityDataBean != null) {
                //更新趋势图
                if (cityDataBean.getAqiHistoryDatas() != null) {
                    // Only the hourly AQI series, stored under the key "aqihour", is drawn from
                    // the cache; a null result is still passed to the chart.
                    List<AQIHistoryData> historyDatas = getHistoryData(cityDataBean.getAqiHistoryDatas());
                    if (historyDatas != null){
                        histroyDataLineFragment.initBackgroundDrawableOption();
                    }
                    histroyDataLineFragment.updateHistroyDatas(historyDatas);
                }
                //更新子站数据
                if (cityDataBean.getChildMonitors() != null) {
                    childMonitorDataFragment.updateData(cityDataBean.getChildMonitors());
                }
                // Cached content is already shown, so the refresh indicator is stopped before any
                // network reply arrives.
                onLoad();
                // true refetches both city data and stations even when the cache is recent;
                // initView always passes true.
                if (isRefresh) {
                    fpiAsyncHttpClientService.aqiGetCityData(cityId,
                            aqiGetCityDataHanlder);
                    StatService.onEvent(CONTEXT, "GetCityData", "eventLabel", 1);
                    requestData(GET_CHILD_MONITORS);
                }
            }

        }catch(FileNotFoundException e){
            hasCache = false;
            cityDataBean = new CityDataBean();
            cityDataBean.setCityInfoDto(cityInfoDto);
            fpiAsyncHttpClientService.aqiGetCityData(cityId,
                    aqiGetCityDataHanlder);
            requestData(GET_CHILD_MONITORS);
            StatService.onEvent(CONTEXT, "GetCityData", "eventLabel", 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onLoad() {
        mScrollView.stopRefresh();
        mScrollView.stopLoadMore();
    }

    /**
     * Returns null when the key is absent. "aqihour" is the key updateCityDataBeanHistoryData
     * builds when the first item's factor type is "aqi" and its date type is "hour", the pair
     * requestData asks for.
     */
    private List<AQIHistoryData> getHistoryData(HashMap<String, ArrayList<AQIHistoryData>> map) {
        if (map.containsKey("aqihour"))
            return map.get("aqihour");
        else return null;
    }

    /**
     * Request kinds for requestData. Only GET_HISTORY_DATA and GET_CHILD_MONITORS are handled; the
     * others fall into the empty default branch.
     */
    final int GET_ALL = 0;

    final int GET_CURRENT_AQI = 1;

    final int GET_CURRENT_WEATHER = 2;

    final int GET_FORCAST_AQI = 3;

    final int GET_FORCAST_WEATHER = 4;

    final int GET_HISTORY_DATA = 5;

    final int GET_CHILD_MONITORS = 6;

    private void requestData(int type) {

        switch (type) {
            case GET_HISTORY_DATA:
                // Asks for factor "aqi" at "hour" resolution, the series that getHistoryData looks
                // up from the cache.
                fpiAsyncHttpClientService.aqiGetHistoryDataByCityId(cityId, "aqi",
                        "hour", aqiGetHistoryDataByCityIdHanlder);
                StatService.onEvent(CONTEXT, "GetHistoryDataByCityId",
                        "eventLabel", 1);
                break;
            case GET_CHILD_MONITORS:
                // The station request is skipped for monitor pages, yet the statistics event is
                // still logged.
                if (!isMonitor) {
                    fpiAsyncHttpClientService.aqiGetChildMonitorsByCityId(cityId, aqiGetChildMonitorsByCityIdHanlder);
                }
                StatService.onEvent(CONTEXT, "GetChildMonitorsByCityId",
                        "eventLabel", 1);
                break;
            default:
                break;
        }
    }


    boolean isMonitor;

    ArrayListHttpResponseHandler<AQICurrentDto> aqiGetChildMonitorsByCityIdHanlder = new ArrayListHttpResponseHandler<AQICurrentDto>(
            AQICurrentDto.class) {

        @Override
        protected void OnResult(TaskResult<List<AQICurrentDto>> result) {
            try {
                ArrayList<AQICurrentDto> mAQICurrentDtos = null;
                try {
                    if (result.getCode() == 1) {
                        mAQICurrentDtos = (ArrayList<AQICurrentDto>) result
                                .getData();

                        // The fragment is updated before the null check, so a null list still
                        // reaches it; only non-null lists are merged and saved.
                        childMonitorDataFragment.updateData(mAQICurrentDtos);

                        if (mAQICurrentDtos == null) return;
                        // Re-reads the file instead of using the in-memory bean, so fields saved
                        // by other handlers are kept. A null read starts a fresh bean with the
                        // city info.
                        cityDataBean = Serial.readCityDataBean(mContext, cityId + "CityDataBean.ser");
                        if (cityDataBean == null) {
                            cityDataBean = new CityDataBean();
                            cityDataBean.setCityInfoDto(cityInfoDto);
                        }
                        cityDataBean.setChildMonitors(mAQICurrentDtos);
                        updateCityChildMonitorTime(cityDataBean, cityId);
                    } else {
                        ComToastTools.ShowMsg(mContext, "当前没有获取到数据。", "s");
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // No cache yet: a new one holds the city, its child monitors and their time.
                    cityDataBean = new CityDataBean();
                    cityDataBean.setCityInfoDto(cityInfoDto);
                    cityDataBean.setChildMonitors(mAQICurrentDtos);
                    cityDataBean.setDateChildMonitor(System.currentTimeMillis());
                    Serial.saveCityDataBean(mContext, cityId + "CityDataBean.ser", cityDataBean);
                } catch (Exception e) {
                }
            } finally {
                // Closes any waiting dialog and stops the refresh indicator whatever the outcome,
                // including the early return for a null list.
                ComDialogTools.closeWaittingDialog();
                onLoad();
            }


        }
    };

    ArrayListHttpResponseHandler<AQIHistoryData> aqiGetHistoryDataByCityIdHanlder = new ArrayListHttpResponseHandler<AQIHistoryData>(
            AQIHistoryData.class) {

        @Override
        protected void OnResult(TaskResult<List<AQIHistoryData>> result) {
            try {
                ArrayList<AQIHistoryData> mAQIHistoryDatas = null;
                try {
                    if (result.getCode() == 1) {
                        mAQIHistoryDatas = (ArrayList<AQIHistoryData>) result
                                .getData();
                        // The chart gets the reply before the null check; a null list returns
                        // without touching the cache.
                        histroyDataLineFragment.updateHistroyDatas(mAQIHistoryDatas);
                        if (mAQIHistoryDatas == null) return;
                        cityDataBean = Serial.readCityDataBean(mContext, cityId + "CityDataBean.ser");
                        if (cityDataBean != null) {
                            updateCityDataBeanHistoryData(mAQIHistoryDatas);
                        } else {
                            // Unlike the station handler's fresh bean, this one gets no city info,
                            // only the history map.
                            cityDataBean = new CityDataBean();
                            updateCityDataBeanHistoryData(mAQIHistoryDatas);
                        }


                    } else {
                        ComToastTools.ShowMsg(mContext, "当前没有获取到数据。", "s");
                    }
                } catch (FileNotFoundException e) {
                    // Missing file: a new bean holding just this history is created, and
                    // updateCityDataBeanHistoryData saves it, creating the cache file.
                    e.printStackTrace();
                    cityDataBean = new CityDataBean();
                    updateCityDataBeanHistoryData(mAQIHistoryDatas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                ComDialogTools.closeWaittingDialog();
                onLoad();
            }
        }
    };


    /**
     * 更新缓存的更新时间
     *
     * @param cityDataBean
     * @param cityId
     */
    private void updateCityDataTime(CityDataBean cityDataBean, String cityId) {
        // The stamp is the save time, which updateView later passes to Util.judgeTime.
        cityDataBean.setDate(System.currentTimeMillis());
        Serial.saveCityDataBean(mContext, cityId + "CityDataBean.ser", cityDataBean);
    }

    /**
     * 更新子站监测数据的更新时间
     *
     * @param cityDataBean
     * @param cityId
     */
    private void updateCityChildMonitorTime(CityDataBean cityDataBean, String cityId) {
        // Same as updateCityDataTime but for the station time, so the two kinds of data age
        // independently.
        cityDataBean.setDateChildMonitor(System.currentTimeMillis());
        Serial.saveCityDataBean(mContext, cityId + "CityDataBean.ser", cityDataBean);
    }

    /**
     * Files a history list in the bean's map under the first item's factor type plus date type,
     * e.g. "aqi" + "hour" = "aqihour". It replaces any earlier list for that key, then saves the
     * whole bean. Null or empty lists return early, so an empty reply leaves the cached series as
     * it was.
     */
    private void updateCityDataBeanHistoryData(ArrayList<AQIHistoryData> mAQIHistoryDatas){
        if (mAQIHistoryDatas == null || mAQIHistoryDatas.size() == 0) return;
        AQIHistoryData aqiHistoryData = mAQIHistoryDatas.get(0);
        HashMap<String,ArrayList<AQIHistoryData>> hashMap = cityDataBean.getAqiHistoryDatas();
        if (hashMap != null) {
            hashMap.put(aqiHistoryData.getFactorType()+aqiHistoryData.getDateType(), mAQIHistoryDatas);
        } else {
            hashMap = new HashMap<String, ArrayList<AQIHistoryData>>();
            hashMap.put(aqiHistoryData.getFactorType()+aqiHistoryData.getDateType(), mAQIHistoryDatas);
        }
        cityDataBean.setAqiHistoryDatas(hashMap);
        Serial.saveCityDataBean(mContext, cityId + "CityDataBean.ser", cityDataBean);
    }
    @Override
    public void onRefresh() {
        // A pull to refresh resets the share counters kept on AQIDetail and AQIDetailFragment.
        AQIDetail.shareCount = 0;
        AQIDetailFragment.shareCount = 0;
        // Refetches city data and stations regardless of cache age, unlike updateView.
        fpiAsyncHttpClientService.aqiGetCityData(cityId,
                aqiGetCityDataHanlder);
        StatService.onEvent(CONTEXT, "GetCityData", "eventLabel", 1);
        requestData(GET_CHILD_MONITORS);
        // For the located city, message 1 goes to AQIDetailFragment's shared handler.
        // dispatchMessage handles it at once on the calling thread instead of queuing it.
        if (cityInfoDto.isLocate()) {
            Message msg;
            msg = AQIDetailFragment.mHandlerAQIDetailFragment.obtainMessage();
            msg.what = 1;
            AQIDetailFragment.mHandlerAQIDetailFragment.dispatchMessage(msg);
        }
    }

    @Override
    public void onLoadMore() {

    }
}
