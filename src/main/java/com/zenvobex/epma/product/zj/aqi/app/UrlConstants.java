package com.zenvobex.epma.product.zj.aqi.app;

import com.zenvobex.epma.product.common.app.CommonUrlConstants;

/**
 * 继承自CommonUrlConstants，主要功能为定义服务器调用的业务的相对url地址
 */
public class UrlConstants extends CommonUrlConstants {

	/**
	 * 获取空质基础及其相关信息及其污染物
	 */
	public static final String aqiGetCityData = "/mobile/mobile/service/aqiGetCityDataDto.do";

	/**
	 * 当前周报
	 */
	public static final String aqiGetCurrentAQIDataByCityId = "/mobile/mobile/service/aqiGetCurrentAQIDataByCityId.do";

	/**
	 * 预报周报
	 */
	public static final String aqiGetForcastAQIDataByCityId = "/mobile/mobile/service/aqiGetForcastAQIDataByCityId.do";

	/**
	 * 进入app时根据位置信息来获取城市信息
	 */
	public static final String aqiGetCityIdByLocation = "/mobile/mobile/service/aqiGetCityIdByLocation.do";

	/**
	 * 当前天气文件
	 */
	public static final String aqiGetCurrentWeatherDataByCityId = "/mobile/mobile/service/aqiGetCurrentWeatherDataByCityId.do";

	/**
	 * 天气预报文件
	 */
	public static final String aqiGetForcastWeatherDataByCityId = "/mobile/mobile/service/aqiGetForcastWeatherDataByCityId.do";
	
	/**
	 * 当前级别下所有一级城市信息（包括县级市）及AQI数据
	 */
	public static final String aqiGetCityCurrentData = "/mobile/mobile/service/aqiGetCityCurrentDataDtos.do";
	
	/**
	 * 空质历史折线
	 */
	public static final String aqiGetHistoryDataDetailByCityId = "/mobile/mobile/service/aqiGetHistoryDataDetailByCityId.do";
	
	/**
	 * 排名
	 */
	public static final String aqiGetRankingData = "/mobile/mobile/service/aqiGetRankingData.do";
	
	/**
	 * 搜索城市 SearchCityInfosByCityName
	 */
	public static final String aqiSearchCityInfosByCityName = "/mobile/mobile/service/aqiSearchCityInfosByCityName.do";
	
	/**
	 * 获取城镇信息 根据城市id搜索子Id
	 */
	public static final String aqiGetNextChildCityInfos = "/mobile/mobile/service/aqiGetNextChildCityInfos.do";
	
	/**
	 * 获取热门城市
	 */
	public static final String aqiGetHotCityInfos = "/mobile/mobile/service/aqiGetHotCity.do";
	
	/**
	 * 获取儿童空质关爱城市站点清单
	 */
	public static final String aqiGetChildMonitorsByCityId = "/mobile/mobile/service/aqiGetChildMonitorsByCityId.do";

	/**
	 * 保存安卓用户信息
	 */
	public static final String saveAndroidDevice =  "/mobile/mobile/service/aqiSaveAndroidDevice.do";
	
	/**
	 * 城市地图预报图片路径
	 */
	public static final String getForecastImg = "/mobile/mobile/service/aqiGetPublisImg.do";
	
	/**
	 * 天气预警查询
	 */
	public static final String searchPushed = "/mobile/mobile/service/aqiSearchPushed.do";
	
	/**
	 * 查看天气预警详情
	 */
	public static final String serachMessageDetail = "/mobile/mobile/service/aqiSerachMessageDetail.do";
	
	/**
	 * aqi空质GIS数据
	 */
	public static final String aqiGetAQI_GIS_Data = "/mobile/mobile/service/aqiGetAQI_GIS_Data.do";
	
	/**
	 * 意见反馈
	 */
	public static final String addFeedBack = "/mobile/mobile/service/aqiAddFeedBack.do";

	/**
	 * app下载APK站点
	 */
	public static final String appDownloadSite = "/aqps/activity/load/html5/download.do";
	
	/**
	 * 检查是否有最新活动
	 */
	public static final String aqiGetActivityCheck = "/mobile/mobile/service/aqiGetActivityCheck.do";
	

	/**
	 * 	查看获取广告 GetAdInfos
	 */
	public static final String GetAdInfos = "/mobile/mobile/service/aqiGetAdInfos.do";
	
	/**
	 * 	获得空质包图例 GetSDImgs
	 */
	public static final String getSDImgs = "/mobile/mobile/service/aqiGetSDImgs.do";
	
	/**
	 * 获取空质图例地址
	 */
	public static final String aqiGetImageMapInfo = "/mobile/mobile/service/aqiGetImageMapInfo.do";

	/**
	 * 用户相关
	 */
	// 登陆
	public static final String userLogin = "/mobile/mobile/service/aqiUserLogin1.do";
	// 注册
	public static final String registerUser = "/mobile/mobile/service/aqiRegisterUser.do";
	//保存推送相关信息
	public static final String saveDeviceToken = "/mobile/mobile/service/epesSaveDeviceToken.do";
	//用户名是否有注册过
	public static final String judgeUserNameIsRepeat = "/mobile/mobile/service/judgeUserNameIsRepeat.do";
	//修改个人信息
	public static final String modifyUserInfo = "/mobile/mobile/service/aqiModifyUserInfo.do";
	//找回密码
	public static final String findPasswordBySendMail = "/mobile/mobile/service/aqiGetPass.do";
	//修改密码
	public static final String userChangePassword = "/mobile/mobile/service/userChangePassword.do";
	//上传文件
	public static final String uploadFile = "/mobile/mobile/upload.do";
	//获取图片资源
	public static final String getPicResource = "/aqps/file/getPic.do";
	//获取图片缩略图
	public static final String getPicThumb = "/aqps/file/snapshot1.do";
}
