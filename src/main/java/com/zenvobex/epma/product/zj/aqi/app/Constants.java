/*
 * Collects the app's fixed values. The constructor assigns APP_NAME, while static constants name
 * the serialized cache files and give the feedback image size, the factor and date strings for
 * history lines and rankings, the input-type and weather codes, and the request codes for the
 * photo flow. BaseApplication.preParam creates an instance at startup, so APP_NAME is set from
 * then on.
 */
package com.zenvobex.epma.product.zj.aqi.app;

import com.zenvobex.epma.product.common.app.CommonConstants;

public class Constants extends CommonConstants {

	/**
	 * app名称
	 */
	public Constants() {
		APP_NAME = "空气质量";
	}

	/**************** 文件存储系列 ***********************/
	// 文件名（包含文件后缀）
	public static final String GIS_DTO = "gisDto.ser";
	public static final String CITY_DATA_BEAN = "CityDataBean.ser";
	public static final String ZHAJIANG_CITY_INFO_LIST = "ZhejiangCityInfoList.ser";
	public static final String ENV_RESEARCH_LIST = "EnvResearchList.ser";
	public static final String HOT_CITY_INFO_LIST = "HotCityInfoList.ser";
	public static final String CITY_INFO_LIST = "CityInfoList.ser";
	public static final String RANK_DATA_LIST = "RankDataList.ser";

	// 意见反馈图片规格
	public static final int PicWidthNotSingle = 200;
	public static final int PicHeightNotSingle = 200;

	// AQI详情handler
	public static final String AQI_DETAIL_HANDLER = "aqiDetailHandler";

	public static final int CityAddMaxNum = 16;// 城市最大添加数量
	public static final int SystemInfoDescriptionNum = 17;// 描述文字长度
	public static final int SystemInfoDescriptionGetNum = 20;// 描述文字长度
	/**
	 * Input-type codes 3, 4 and 5 must stay distinct so each can be told apart.
	 */
	public static final int InputTypeNickName = 3;
	public static final int InputTypePhoneNum = 4;
	public static final int InputTypeEmail = 5;

	// 天气
	public static final int CURRENT_WEATHER = 0;
	public static final int FORCAST_WEATHER = 1;
	public static final int CURRENT_WEATHER_DETAIL = 2;

	// 空质历史折线
	public static final String HISTORYLINE_DATE_HOUR = "hour";
	public static final String HISTORYLINE_DATE_DAY = "day";
	public static final String HISTORYLINE_FACTOR_AQI = "aqi";
	public static final String HISTORYLINE_FACTOR_PM25 = "pm25";
	public static final String HISTORYLINE_FACTOR_O3 = "o3";

	// 排名
	public static final String RANK_DATE_HOUR = "hour";
	public static final String RANK_DATE_DAY = "day";
	public static final String RANK_DATE_MONTH = "month";

	public static final String RANK_FACTOR_AQI = "aqi";
	public static final String RANK_FACTOR_PM25 = "pm25";
	public static final String RANK_FACTOR_O3 = "o3";
	public static final String RANK_FACTOR_MONTH = "month";
	public static final String RANK_FACTOR_YEAR = "year";
	
	/**
	 * Photo request codes 0, 1 and 2 must differ so each activity result can be matched to its
	 * request.
	 */
	public static final int TAKE_PHOTO = 0;// 拍照

	public static final int SELECT_PHOTO = 1;// 从相册中选取

	public static final int PHOTO_REQUEST_CUT = 2;// 结果
	
	/**
	 * The only non-final field here: it starts empty and is written at run time.
	 */
	public static String PhotoPath = "";// 用来保存拍照获取到的相片
}
