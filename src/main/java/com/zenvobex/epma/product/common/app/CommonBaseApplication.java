package com.zenvobex.epma.product.common.app;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 公共Application：全局context、配置、用户、屏幕尺寸及图片加载器初始化
 */
public class CommonBaseApplication extends Application {

	private static CommonBaseApplication application;

	/**
	 * 当前用户（用户名、会话标识）
	 */
	public static CommonUser mCommonUser;
	/**
	 * 屏幕宽高（像素）
	 */
	public static int DisplayWidth, DisplayHeight;
	/**
	 * 是否接收推送
	 */
	public static boolean isTuisong;
	/**
	 * 页面间共享的对象
	 */
	public static Object mShareObj;

	private CommonConfig config;

	public static CommonBaseApplication getApplication() {
		return application;
	}

	public CommonConfig getCurrentConfig() {
		return config;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		config = new CommonConfig(this);
		mCommonUser = new CommonUser();
		mCommonUser.setUserName(config.getString("username", ""));
		mCommonUser.setSessionId(config.getString("sessionId", ""));
		DisplayMetrics dm = getResources().getDisplayMetrics();
		DisplayWidth = dm.widthPixels;
		DisplayHeight = dm.heightPixels;
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}
}
