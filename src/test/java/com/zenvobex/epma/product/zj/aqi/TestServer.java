package com.zenvobex.epma.product.zj.aqi;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import com.zenvobex.epma.product.zj.aqi.server.AqiServer;

/**
 * 测试用：在本 JVM 中启动替代后台（stubs/server）并等待主线程回调
 */
public class TestServer {

	private static AqiServer server;

	/** 启动替代后台（每个类加载器一次），设置 aqi.server，返回其地址 */
	public static synchronized String start() {
		if (server == null) {
			server = AqiServer.start(0);
		}
		System.setProperty("aqi.server", server.baseUrl());
		return server.baseUrl();
	}

	public static AqiServer server() {
		start();
		return server;
	}

	/** 运行主线程消息队列，最多约 10 秒，直到条件成立；否则失败（不用系统时钟：Robolectric 会接管它） */
	public static void await(BooleanSupplier cond) {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		assertTrue("条件在 10 秒内未成立", cond.getAsBoolean());
	}
}
