/*
 * Shows air-quality stations as markers on a map fragment and lets the user jump to their own
 * position. On view creation the map is centred and zoomed, and station data is requested for the
 * current zoom bucket. The HTTP handler clears the map and hands the list to initOverlay.
 * initOverlay either replays cached marker options for that bucket or builds new ones on a worker
 * thread. Worker threads report back through mHandler, so all map changes run on the handler's
 * thread. Tapping a marker stores its station in BaseApplication.mShareObj, and tapping the bubble
 * opens a detail screen for that station.
 */
package com.zenvobex.epma.product.zj.aqi.fragment.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenvobex.epma.product.common.http.handler.ArrayListHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.common.tools.ComDialogTools;
import com.zenvobex.epma.product.common.tools.ComToastTools;
import com.zenvobex.epma.product.common.tools.DensityUtil;
import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.activity.AQIDetail;
import com.zenvobex.epma.product.zj.aqi.activity.MapValueActivity;
import com.zenvobex.epma.product.zj.aqi.activity.MonitorDetail;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.bean.AQIBase;
import com.zenvobex.epma.product.zj.aqi.bean.GisDto;
import com.zenvobex.epma.product.zj.aqi.bean.Location;
import com.zenvobex.epma.product.zj.aqi.fragment.BaseFragment;
import com.zenvobex.epma.product.zj.aqi.service.LocationService;
import com.zenvobex.epma.product.zj.aqi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentAqiMap extends BaseFragment {
	private View view;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Context mContext;
	private ImageButton btnGisLocation;
	private InfoWindow mInfoWindow;

	private Location location;
	private LocationService locationService;
	private String strGeo = "";
	private String strTempArea = "";
	/**
	 * Marker icon for the user's own position, loaded in preView and used when a location fix
	 * arrives.
	 */
	static BitmapDescriptor icon_geo;
	/**
	 * Bitmap of the most recent info window, kept so it can be recycled when the next window
	 * replaces it.
	 */
	BitmapDescriptor bdInfoWindow;

	BitmapDescriptor icon_geonormal;
	/**
	 * latitude and longitude stay 0 until a fix arrives; the code treats both being non-zero as "a
	 * fix is known", and only then re-adds the user marker after a map clear.
	 */
	double latitude;
	double longitude;
	String area;
	LatLng latLngCurrent;
	/**
	 * Options for the user-position marker, rebuilt on each fix and re-added after every
	 * mBaiduMap.clear().
	 */
	OverlayOptions overlayOptionsCurrent;
	MapStatusUpdate msuCurrent;
	/**
	 * Tracks the map zoom: it is updated when a map status change finishes and set to 12 on a
	 * location fix.
	 */
	float currentZoom = 7;
	// 存储缩放级别的临时用变量
	private String tempZoom = generalAreaZoom();
	/**
	 * Cache keyed by zoom bucket ("1" to "4"), holding the build time and the marker options built
	 * for that bucket; entries are written through mHandler.post.
	 */
	HashMap<String, GisDto> mapGis = new HashMap<String, GisDto>();


	/**
	 * Built with no looper argument, so it runs on the thread that creates the fragment; message 0
	 * carries a place name, 1 a location fix and 2 a built marker list.
	 */
	public Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: //获取到地址名称
				ComDialogTools.closeWaittingDialog();
				if (msg.obj != null) {
					strGeo = ((Location) msg.obj).getGeoDescription();
					showToastMsg(strGeo);
				}
				// The area comes from the zoom: a fixed nationwide name below 7.5, the province
				// below 9.5, otherwise the city; the map is only cleared and reloaded when that
				// area differs from the last one used.
				area = generalArea((Location) msg.obj);
				if (area != null) {
					// 判断区域和区域缩放级别是否相同
					if (!strTempArea.equals(area)) {
						//先清图再请求，放在缩放级别切换这里处理
						if(mBaiduMap!=null){
							mBaiduMap.clear();
							//非零，说明拿到了当前经纬度
							if(latitude!=0 && longitude!=0){
								mBaiduMap.addOverlay(overlayOptionsCurrent);
							}
							requestData(area);
							strTempArea = area;
						}
					}
				}
				break;
			case 1: //获取到经纬度并加载图标
				ComDialogTools.closeWaittingDialog();
				if (msg.obj != null) {
					// Zoom 12 falls in bucket "4" of generalAreaZoom, since it is not below 10.9.
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(12);// 12

					if (!StringTool.isEmpty(((Location) msg.obj).getLatitude())) {
						latitude = Double.valueOf(((Location) msg.obj)
								.getLatitude());
					} else {
						// A fix without latitude or longitude leaves the map and the stored
						// coordinates unchanged.
						return;
					}

					if (!StringTool.isEmpty(((Location) msg.obj)
							.getLongitude())) {
						longitude = Double.valueOf(((Location) msg.obj)
								.getLongitude());
					} else {
						return;

					}
					latLngCurrent = new LatLng(latitude, longitude);
					msuCurrent = MapStatusUpdateFactory
							.newLatLng(latLngCurrent);

					// 在地图上操作物体
					overlayOptionsCurrent = new MarkerOptions()
							.position(latLngCurrent).icon(icon_geo);
					if (mBaiduMap != null) {
						// Set at once rather than waiting for onMapStatusChangeFinish, so the
						// bucket check below already sees "4"; the listener then finds tempZoom
						// unchanged and does not request a second time.
						currentZoom = 12;
						mBaiduMap.addOverlay(overlayOptionsCurrent);
						// The zoom update is applied first and the centre update second.
						mBaiduMap.setMapStatus(msu);
						mBaiduMap.setMapStatus(msuCurrent);
						//只有在缩放级别切换时才重新加载标记
						if(!tempZoom.equals(generalAreaZoom())){
							tempZoom = generalAreaZoom();
							requestData(tempZoom);
						}
					}
				} else {
					return;
				}
				break;
			case 2:
				// The list built by generalOverlay; markers are added here so the map is only
				// touched on the handler's thread.
				ArrayList<OverlayOptions> mList = (ArrayList<OverlayOptions>) msg.obj;
				if (mBaiduMap != null) {
					for (OverlayOptions overlay : mList) {
						mBaiduMap.addOverlay(overlay);
					}
				}
				ComDialogTools.closeWaittingDialog();
				break;
			}

			super.handleMessage(msg);
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so a re-created view reuses it without touching
		// the map or listeners again; initView must run before preView because preView needs
		// mBaiduMap.
		if (view == null) {
			initView(inflater, container);

			preView();

			mBaiduMap.getUiSettings().setCompassEnabled(true);

			setListener();
		}
		return view;
	}

	// 地图随Fragment暂停、恢复和销毁
	@Override
	public void onResume() {
		super.onResume();
		// The map view is resumed after the fragment, and paused and destroyed before it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		super.onDestroy();
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		mContext = getActivity();
		// Inflates the layout, wires the value-legend button and hides the map's built-in zoom
		// buttons.
		view = inflater.inflate(R.layout.frag_aqi_map, container, false);
		view.findViewById(R.id.iv_map_value).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoActitivityWithoutAnimation(MapValueActivity.class);
			}
		});
		// 百度地图
		mMapView = (MapView) view.findViewById(R.id.bmapView_gis);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.getUiSettings().setCompassEnabled(false);
		btnGisLocation = (ImageButton) view
				.findViewById(R.id.btn_gis_location_gis);
		// 隐藏放大缩小按钮
		int childCount = mMapView.getChildCount();
		View zoom = null;
		// Searches the MapView's direct children for the first ZoomControls.
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}

	private void preView() {
		// 定位服务
		locationService = new LocationService(getActivity());

		// 初始中心点
		LatLng latLngTemp = new LatLng(25.058320, 101.545860);
		// The zoom update is applied before the centre update.
		MapStatusUpdate msuLatLng = MapStatusUpdateFactory
				.newLatLng(latLngTemp);
		// 初始化缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(currentZoom);// 7
		mBaiduMap.setMapStatus(msu);

		mBaiduMap.setMapStatus(msuLatLng);

		// 普通当前位置
		icon_geonormal = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_geonormal);
		// 当前位置经纬图标
		icon_geo = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);

		// 请求站点数据
		requestData(tempZoom);
	}

	/**
	 * 设置事件监听
	 */
	private void setListener() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// 获得marker中的数据
				Bundle bundle = marker.getExtraInfo();
				// The window is built for every tapped marker but shown only for markers carrying
				// extra info; the user-position marker has none. Returning true consumes the tap.
				mInfoWindow = generalInfoWindow(marker);
				if (bundle != null) {
					mBaiduMap.showInfoWindow(mInfoWindow);
				}

				return true;
			}
		});
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			/**
			 * 地图单击事件回调函数
			 * 
			 * @param point
			 *            点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng point) {
				// A tap on empty map closes any open bubble.
				mBaiduMap.hideInfoWindow();
			}
		});
		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

					@Override
					public void onMapStatusChangeStart(MapStatus arg0) {
					}

					/**
					 * 地图完成带动画的状态改变事件
					 * 
					 * @param status
					 *            地图的状态
					 */
					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
						// A request is only sent when the zoom crosses a bucket edge: going from
						// 9.0 to 9.5 moves "2" to "3" and reloads, while 9.0 to 9.1 stays in "2"
						// and does nothing.
						currentZoom = status.zoom;
						// 缩放级别切换时重新请求数据
						if(!tempZoom.equals(generalAreaZoom())){
							tempZoom = generalAreaZoom();
							requestData(tempZoom);
						}
					}

					@Override
					public void onMapStatusChange(MapStatus arg0) {
						// The bubble is hidden during any pan or zoom.
						mBaiduMap.hideInfoWindow();
					}
				});
		btnGisLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示正在加载
				ComDialogTools.showWaittingDialog(mContext);
				// 根据经纬度定位
				getCurrentLocation();
			}
		});
	}

	/**
	 * 生成地点信息弹出框
	 * 
	 * @param marker
	 * @return
	 */
	@SuppressLint("NewApi")
	private InfoWindow generalInfoWindow(Marker marker) {
		LatLng ll = marker.getPosition();
		// Projects the marker to screen pixels, lifts the point 18dp and projects it back, so the
		// bubble sits above the marker icon with a y offset of 0.
		Point p = mBaiduMap.getProjection().toScreenLocation(ll);
		p.y -= DensityUtil.dip2px(18);
		LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

		// 气泡弹窗
		View popupView = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.gis_info_window, null);
		LinearLayout layoutAQI = (LinearLayout) popupView
				.findViewById(R.id.layout_aqi_gis_info_window);
		TextView tvValue = (TextView) popupView
				.findViewById(R.id.tv_value_gis_info_window);
		TextView tvType = (TextView) popupView
				.findViewById(R.id.tv_type_gis_info_window);
		TextView tvName = (TextView) popupView
				.findViewById(R.id.tv_name_gis_info_window);
		Bundle bundle = marker.getExtraInfo();
		if (bundle != null) {
			AQIBase aqiBase = (AQIBase) bundle.getSerializable("aqiBase");

			// The bubble's click listener reads this shared field when it is clicked, so it acts
			// on the station from the most recently built window.
			BaseApplication.mShareObj = aqiBase;
			if (aqiBase != null) {
				layoutAQI.setBackgroundDrawable(mContext.getResources()
						.getDrawable(getLayoutBackground(aqiBase.getAqiType())));
				// 环境AQI值
				if (!StringTool.isEmpty(aqiBase.getAqiValue())
						&& !"0".equals(aqiBase.getAqiValue())) {
					tvValue.setText("" + aqiBase.getAqiValue());
				} else {
					tvValue.setText("");
				}

				// AQI类别
				tvType.setText(generalAqiType(aqiBase.getAqiType()));

				// 站点名称
				tvName.setText(aqiBase.getName());
			}

		}
		// 创建InfoWindow ， 传入 view， 地理坐标， y 轴偏移量
		final InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
			public void onInfoWindowClick() {
				// Defaults to AQIDetail with isGis set; when the site type is "站点" it is replaced
				// by a MonitorDetail intent that carries no extras.
				Intent intent = new Intent(mContext, AQIDetail.class);
				intent.putExtra("isGis", true);
				if ("站点".equals(((AQIBase) BaseApplication.mShareObj)
						.getSiteType())) {
					intent = new Intent(mContext, MonitorDetail.class);
				}
				startActivity(intent);

				// 关闭当前的气泡
				if (mBaiduMap != null) {
					mBaiduMap.hideInfoWindow();
				}

			}
		};

		// 回收之前的bitmap
		if (bdInfoWindow != null) {
			bdInfoWindow.recycle();
		}
		bdInfoWindow = BitmapDescriptorFactory.fromView(popupView);
		mInfoWindow = new InfoWindow(bdInfoWindow, llInfo, 0, listener);
		return mInfoWindow;
	}

	/**
	 * 获取气泡背景
	 * @param aqiType
	 * @return
	 */
	private int getLayoutBackground(String aqiType) {
		// Maps the six AQI category names to border_gis_value1 through value6; null, empty or any
		// other text gives border_gis_value0.
		int res = R.drawable.border_gis_value0;
		if(!StringTool.isEmpty(aqiType)){
			if(aqiType.equals("优")){
				res = R.drawable.border_gis_value1;
			}else if(aqiType.equals("良")){
				res = R.drawable.border_gis_value2;
			}else if(aqiType.equals("轻度污染")){
				res = R.drawable.border_gis_value3;
			}else if(aqiType.equals("中度污染")) {
				res = R.drawable.border_gis_value4;
			}else if (aqiType.equals("重度污染")) {
				res = R.drawable.border_gis_value5;
			}else if (aqiType.equals("严重污染")) {
				res = R.drawable.border_gis_value6;
			}
		}
		return res;
	}

	/**
	 * 根据文本获取AQI分类
	 * @param aqiType
	 * @return
	 */
	private CharSequence generalAqiType(String aqiType) {
		// Keeps the first two characters, so "轻度污染" becomes "轻度" while "优" stays as is; null gives
		// an empty string.
		String res = "";
		if(aqiType!=null){
			//大于两位，去掉污染
			if(aqiType.length()>2){
				res = aqiType.substring(0, 2);
			}else{
				res = aqiType;
			}
		}
		return res;
	}

	/**
	 * 开启线程获取当前经纬度
	 */
	private void getCurrentLocation() {
		// The location lookup runs on a worker thread, and its result, possibly null, is sent as
		// message 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				location = locationService.getLocation();
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = location;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 根据经纬度获取地点名称
	 */
	private void getLocationByLatLng(final LatLng latLng) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				location = locationService.getLocationName(latLng);
				Message msg = mHandler.obtainMessage();
				msg.what = 0;
				msg.obj = location;
				mHandler.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Code 1 means success: the map is cleared and the user marker restored before the station
	 * markers are added; any other code shows a toast. The dialog is closed in every case,
	 * including exceptions.
	 */
	ArrayListHttpResponseHandler<AQIBase> aqiGetAQI_GIS_DataHanlder = new ArrayListHttpResponseHandler<AQIBase>(
			AQIBase.class) {

		@Override
		protected void OnResult(TaskResult<List<AQIBase>> result) {
			try {
				if (result.getCode() == 1) {
					@SuppressWarnings("unchecked")
					ArrayList<AQIBase> mAQIBases = (ArrayList<AQIBase>) result
							.getData();
					if (mAQIBases != null) {
						if (mBaiduMap != null) {
							// 清除图
							mBaiduMap.clear();

							// 非零，说明拿到了当前经纬度
							if (latitude != 0 && longitude != 0) {
								mBaiduMap.addOverlay(overlayOptionsCurrent);
							}
						}

						// 初始化地图图层
						initOverlay(mAQIBases);
					}
				} else {
					ComToastTools.ShowMsg(mContext, "当前没有获取到数据。", "s");
				}
			} catch (Exception ex) {
			} finally {
				ComDialogTools.closeWaittingDialog();
			}
		}
	};

	/**
	 * 获取对应区域的gis数据
	 * 
	 * @param area
	 */
	private void requestData(String area) {
		// The area argument is a zoom bucket "1" to "4", or an area name when the call comes from
		// message 0.
		fpiAsyncHttpClientService.aqiGetAQI_GIS_Data(area,
				aqiGetAQI_GIS_DataHanlder);
	}

	/**
	 * 根据缩放级别获取区域名称
	 * 
	 * @param loc
	 * @return
	 */
	private String generalArea(Location loc) {
		String res = "";
		// For example, zoom 7 gives the nationwide name, 8 gives the province and 12 the city; for
		// a null location the last two give "".
		if (currentZoom < 7.5) {
			res = "全国";
		} else if (currentZoom < 9.5) {
			if (loc != null) {
				res = loc.getProvince();
			}
		} else {
			if (loc != null) {
				res = loc.getCity();
			}
		}
		return res;
	}

	private String generalAreaZoom() {
		 String res;
		 // Buckets: below 6.5 is "1", below 9.2 is "2", below 10.9 is "3", otherwise "4"; for
		 // example 7 gives "2" and 12 gives "4".
		 if(currentZoom < 6.5){
			 res = "1";
		 }else if(currentZoom < 9.2){
			 res = "2";
		 }else if(currentZoom < 10.9){
			 res = "3";
		 }else{
			 res = "4";
		 }
		 return res;
	}

	/**
	 * 从结果中获取省
	 * 
	 * @param strGeo
	 * @return
	 */
	private String getProvinceName(String strGeo) {
		// 省
		String res = "";
		int endIndex = strGeo.indexOf("省");
		if (endIndex > 0) {
			res = strGeo.substring(0, endIndex) + "省";
		}
		return res;
	}

	/**
	 * 从结果集中获取市
	 * 
	 * @param strGeo
	 * @return
	 */
	private String getCityName(String strGeo) {
		String res = "";
		int startIndex = strGeo.indexOf("省");
		int endIndex = strGeo.indexOf("市");
		if (startIndex > -1 && endIndex > 0) {
			res = strGeo.substring(startIndex + 1, endIndex + 1);
		}
		// 省的值没有拿到，市有值
		if (res.length() == 0) {
			endIndex = strGeo.indexOf("市");
			if (endIndex > 0) {
				res = strGeo.substring(0, endIndex) + "市";
			}
		}
		return res;
	}

	/**
	 * 加载图层
	 * 
	 * @param aqiBaseList
	 */
	private void initOverlay(final ArrayList<AQIBase> aqiBaseList) {
		try {
			// The cache is looked up under the bucket current at the time the response is handled.
			GisDto gisDtoTemp = mapGis.get(tempZoom);
			if (gisDtoTemp != null) {
				// 判断缓存是否过期
				if (Util.judgeTimeGis(gisDtoTemp.getDate())
						|| gisDtoTemp.getmGisList() == null
						|| gisDtoTemp.getmGisList().size() != aqiBaseList
								.size()) {
					generalOverlay(aqiBaseList);
				} else {
					// 添加标记集合
					for (OverlayOptions overlay : gisDtoTemp.getmGisList()) {
						mBaiduMap.addOverlay(overlay);
					}
					ComDialogTools.closeWaittingDialog();
				}
			} else {
				generalOverlay(aqiBaseList);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 加载数据
	 * 
	 * @param aqiBaseList
	 */
	private void generalOverlay(final ArrayList<AQIBase> aqiBaseList) {
		// The bucket these markers are built for, as it is when the build starts.
		final String zoom = tempZoom;
		new Thread() {
			public void run() {
				ArrayList<OverlayOptions> mList = new ArrayList<OverlayOptions>();
				for (AQIBase aqiBase : aqiBaseList) {
					// Stations with an empty latitude or longitude are left out, as are those
					// whose latitude contains "°".
					if (!StringTool.isEmpty(aqiBase.getLatitude())
							&& !StringTool.isEmpty(aqiBase.getLongitude())) {
						// 跳过度分秒格式的坐标
						if (aqiBase.getLatitude().contains("°")) {
							continue;
						}

						// 构建Marker图标
						LatLng latLng = new LatLng(Double.valueOf(aqiBase
								.getLatitude()), Double.valueOf(aqiBase
								.getLongitude()));
						// generalInfoWindow reads the station back from this bundle under the key
						// "aqiBase".
						Bundle bundle = new Bundle();
						bundle.putSerializable("aqiBase", aqiBase);
						// 在地图上操作物体
						OverlayOptions overlayOptions = new MarkerOptions()
								.position(latLng)
								.icon(BitmapDescriptorFactory
										.fromBitmap(getMonitorSiteBitmap(aqiBase)))
								.extraInfo(bundle);

						mList.add(overlayOptions);
					}
				}

				// 保存该级的缩放
				final GisDto gisDto = new GisDto();
				gisDto.setDate(System.currentTimeMillis());
				gisDto.setmGisList(mList);
				// Stored on the UI thread, which reads the cache, under the bucket of the build.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mapGis.put(zoom, gisDto);
					}
				});

				// Sent after the cache-store runnable is queued on the same handler, so the store
				// runs before these markers are added.
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.obj = mList;
				mHandler.sendMessage(msg);
				super.run();
			};

		}.start();
	}

	/**
	 * 获取对应站点的bitmap
	 * 
	 * @param aqiBase
	 * @return
	 */
	private Bitmap getMonitorSiteBitmap(AQIBase aqiBase) {
		// Decodes the station's theme picture, copies it into a new ARGB bitmap of the same size
		// and draws the AQI value centred on it in bold white 13dp text.
		Bitmap photo = BitmapFactory.decodeResource(mContext.getResources(),
				aqiBase.getGisThemePictureResourceId());

		// 获取原始图片的宽高
		int width = photo.getWidth();
		int hight = photo.getHeight();
		// 创建一个和photo同样大小的图片
		Bitmap icon = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(icon); // 新建的图片
		Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		photoPaint.setDither(true); // 获取更清晰的图像采样
		photoPaint.setFilterBitmap(true);// 过滤一些
		// 创建矩形并且调整它的大小
		Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());
		Rect dst = new Rect(0, 0, width, hight);
		canvas.drawBitmap(photo, src, dst, photoPaint);// 绘制photo

		photoPaint.setTextSize(DensityUtil.dip2px(13));

		// 底部加粗
		photoPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// 颜色
		photoPaint.setColor(Color.WHITE);

		Rect rect = new Rect();
		// 环境AQI值
		if (!StringTool.isEmpty(aqiBase.getAqiValue())
				&& !"0".equals(aqiBase.getAqiValue())) {
			// 计算中心起始坐标
			String value = "" + aqiBase.getAqiValue();
			photoPaint.getTextBounds(value, 0, value.length(), rect);
			// Centres the text box: for a 60px-wide icon and 20px-wide text, x is 20; for an
			// 80px-high icon and 14px-high text, the baseline y is 47.
			float xPos = (float) ((width - rect.width()) / 2.0);
			// 计算中心起始坐标
			float yPos = (float) ((rect.height() + hight) / 2.0);
			canvas.drawText("" + aqiBase.getAqiValue(), xPos, yPos, photoPaint);
		}

		canvas.save(Canvas.ALL_SAVE_FLAG); // 保存
		canvas.restore();

		return icon;
	}
}
