/*
 * Holds app-wide state in static fields and fills it at process start. onCreate calls preParam,
 * which turns off debug logging, initializes the Baidu map SDK and creates the User and
 * CityInfoDto. It then builds IPPort and Constants, whose constructors assign BASE_SERVER and
 * APP_NAME, and reloads the cached profile from getCurrentConfig plus the user name and session
 * from mCommonUser. The location, first-monthly-rank and ad flags are read under keys that begin
 * with the user id, so each account keeps its own values.
 */
package com.zenvobex.epma.product.zj.aqi.app;

import com.baidu.mapapi.SDKInitializer;
import com.zenvobex.epma.product.common.app.CommonBaseApplication;
import com.zenvobex.epma.product.common.log.LoggerConfig;
import com.zenvobex.epma.product.common.tools.StringTool;
import com.zenvobex.epma.product.zj.aqi.bean.AdModel;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.bean.User;

import java.util.ArrayList;

/**
 * 继承自CommonBaseApplication，主要功能为获取应用程序级别的context的全局对象方法getApplication()
 * 应用模块私有的一些全局参数和方法在此类中实现
 */
public class BaseApplication extends CommonBaseApplication {

	/**
	 * 用户模块
	 */
	public static User user = null;
	/**
	 * 判断用户是否登陆
	 */
	public static boolean isLogin = false;

	/**
	 * 城市信息
	 */
	public static CityInfoDto cityInfoDto;

	/**
	 * BaiDu推送所需
	 */
	public static String userId_Baidu, channelID_Baidu;


	public static String rankFactor = "aqi";// 排名所按因子 pm25,aqi,o3
	public static String rankDate = "hour";// 排名小时 hour,day最新小时，当天
	public static boolean isLocateCity = true;// 判断是否需要定位
	public static boolean isFirstRankMonth = true;// 是否第一次进入
	public static boolean isShowAd = false;// 只显示一次广告
	public static int indexAd = 0;// 当前广告索引值
	public static ArrayList<AdModel> listAd = new ArrayList<AdModel>();// 广告数据集合

	@Override
	public void onCreate() {
		super.onCreate();
		preParam();
	}

	private void preParam() {
		// 日志
		LoggerConfig.DEBUG = false;
		// 百度SDK
		SDKInitializer.initialize(getApplicationContext());// 百度SDK
		// The user object must exist before the cached fields are copied into it below.
		user = new User();
		cityInfoDto = new CityInfoDto();
		// 获取服务器IP、端口号
		IPPort ipPort = new IPPort();
		// 获取app参数
		Constants c = new Constants();
		// 用户缓存信息获取
		// base用户信息
		user.setId(getCurrentConfig().getString("userid", ""));
		user.setNickName(getCurrentConfig().getString("nickname", ""));
		user.setPhone(getCurrentConfig().getString("phone", ""));
		user.setEmail(getCurrentConfig().getString("email", ""));
		user.setIconId(getCurrentConfig().getString("iconId", ""));

		user.setUserName(mCommonUser.getUserName());
		user.setSessionId(mCommonUser.getSessionId());

		// Only ever sets isLogin to true when a session id is present; nothing here resets it to
		// false.
		if (!StringTool.isEmpty(user.getSessionId())) {
			isLogin = true;
		}
		// The key is the user id followed by a suffix, e.g. id "12" reads "12isLocate", defaulting
		// to true when nothing is stored.
		isLocateCity = getApplication().getCurrentConfig().getBoolean(
				user.getId() + "isLocate", true);

		isFirstRankMonth = getApplication().getCurrentConfig().getBoolean(
				user.getId() + "isFirstRankMonth", true);

		// 广告 只显示一次
		BaseApplication.isShowAd = getCurrentConfig().getBoolean(
				user.getId() + "ad", false);
	}

	/**
	 * 清空用户所有缓存
	 */
	public static void clearUserConfig() {
		// Clears only the stored profile strings; the static user, isLogin and the per-user flags
		// keep their values.
		getApplication().getCurrentConfig().setString("nickname", "");
		getApplication().getCurrentConfig().setString("userid", "");
		getApplication().getCurrentConfig().setString("email", "");
		getApplication().getCurrentConfig().setString("phone", "");
		getApplication().getCurrentConfig().setString("iconId", "");
		getApplication().getCurrentConfig().setString("sessionId", "");
	}
}
