/*
 * Lets the Robolectric tests talk to an AqiServer running in the same JVM, and keeps the main
 * looper turning until the app's callbacks have arrived. start creates the server once and points
 * the aqi.server property at it; pointAt and some tests redirect that property for a while. Every
 * activity made by launch is recorded, so that end, called from each test's tearDown, can wait for
 * requests, close activities newest first and remove leftover windows. All waiting is counted
 * loops of idleMainLooper and 20 ms sleeps.
 */
package com.zenvobex.epma.product.zj.aqi;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.bean.ModelValue;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.http.FpiAsyncHttpClientService;
import com.zenvobex.epma.product.zj.aqi.server.AqiServer;
import com.zenvobex.epma.product.zj.aqi.widget.LineView;

/**
 * 测试用：在本 JVM 中启动替代后台（stubs/server）并等待主线程回调
 */
public class TestServer {

	/**
	 * Shared by every test in this class loader; it is created once and never stopped here.
	 */
	private static AqiServer server;
	/** 本测试启动的 Activity，end() 销毁 */
	private static final List<ActivityController<?>> launched = new ArrayList<>();

	/** 启动替代后台（每个类加载器一次），设置 aqi.server，返回其地址 */
	public static synchronized String start() {
		if (server == null) {
			server = AqiServer.start(0);
		}
		// The property is set again on every call, which undoes any address a test left pointing
		// elsewhere.
		System.setProperty("aqi.server", server.baseUrl());
		return server.baseUrl();
	}

	public static AqiServer server() {
		// start() makes sure the server exists and that the property points at it.
		start();
		return server;
	}

	/** 运行主线程消息队列，最多约 10 秒，直到条件成立；否则失败（不用系统时钟：Robolectric 会接管它） */
	public static void await(BooleanSupplier cond) {
		// 500 rounds of 20 ms give about 10 seconds; checking right after each idle means no sleep
		// follows success.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag and stops waiting; the final assertion then reports
				// whether the condition holds.
				Thread.currentThread().interrupt();
				break;
			}
		}
		assertTrue("条件在 10 秒内未成立", cond.getAsBoolean());
	}

	/** 如系统那样启动 Activity（创建、开始、恢复、显示），测试结束时由 end() 销毁 */
	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, null);
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		// Recorded before returning, so end() destroys the activity even when the test fails
		// later.
		launched.add(controller);
		return controller.get();
	}

	/** 如系统那样重建 launch 启动的 Activity（如旋转屏幕），返回新的实例 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T recreate(T activity) {
		for (ActivityController<?> controller : launched) {
			if (controller.get() == activity) {
				// Only launched activities can be recreated; the controller then holds the new
				// instance for end() to destroy.
				return (T) controller.recreate().get();
			}
		}
		throw new AssertionError("not launched: " + activity);
	}

	/** 让应用暂时改连本测试自己的本机小服务器（每个请求交给 handler）；close() 停下它并连回替代后台 */
	public static AutoCloseable pointAt(HttpHandler handler) throws IOException {
		ExecutorService pool = Executors.newCachedThreadPool();
		// Port 0 picks a free loopback port, and the cached pool lets several requests be handled
		// at once.
		HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		own.setExecutor(pool);
		own.createContext("/", handler);
		own.start();
		// The current address is captured so that close restores exactly that one, even if it was
		// itself a redirect.
		String base = System.getProperty("aqi.server");
		System.setProperty("aqi.server", "http://127.0.0.1:" + own.getAddress().getPort());
		return () -> {
			System.setProperty("aqi.server", base);
			own.stop(0);
			pool.shutdownNow();
		};
	}

	/** 测试结束时调用：等应用在途的请求及其回调，按启动的逆序销毁本测试启动的 Activity 并关掉留下的窗口，再等一次 */
	public static void end() {
		try {
			// Settling first lets replies arrive while their activities still exist.
			settle();
			for (int i = launched.size() - 1; i >= 0; i--) {
				launched.get(i).close();
			}
			// 对话框、弹出窗口随 Activity 关闭
			for (View window : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
				WindowManagerGlobal.getInstance().removeView(window, true);
			}
		} finally {
			// Cleared in finally, so a failing close cannot leave stale controllers for the next
			// test.
			launched.clear();
		}
		// The second settle catches any request made while the activities were closing.
		settle();
	}

	/** 运行主线程消息队列，直到应用的请求线程池连续两次检查（间隔 20 毫秒）都没有在途、也没有新完成的请求 */
	private static void settle() {
		ThreadPoolExecutor http;
		try {
			// Reads the app's private static request pool by reflection; a renamed field fails as
			// an AssertionError.
			Field f = FpiAsyncHttpClientService.class.getDeclaredField("EXECUTOR");
			f.setAccessible(true);
			http = (ThreadPoolExecutor) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// If a reply lands between two checks, the completed count rises and quiet drops back to
		// 0, so two more calm rounds are needed.
		long done = http.getCompletedTaskCount();
		for (int quiet = 0, i = 0; quiet < 2; i++) {
			// Fails after 500 rounds, about 10 seconds.
			assertTrue("应用的请求在 10 秒内未结束", i < 500);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			ShadowLooper.idleMainLooper();
			long n = http.getCompletedTaskCount();
			quiet = http.getActiveCount() == 0 && n == done ? quiet + 1 : 0;
			done = n;
		}
	}

	/** 直接向替代后台发表单 POST，返回应答的 data */
	public static JsonElement api(String path, String... kv) {
		try {
			// start() makes sure the server is running and supplies the base URL; the path is
			// appended to it directly.
			HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
			c.setDoOutput(true);
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				// kv alternates names and values, and only values are URL-encoded; an odd length
				// throws ArrayIndexOutOfBoundsException, which surfaces as an AssertionError.
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
				// Only the data member of the reply object is returned.
				return JsonParser.parseReader(in).getAsJsonObject().get("data");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static CityInfoDto city(String id, String name, boolean located) {
		// The bean is built by parsing a JSON string, so an id or name containing a single quote
		// would break it.
		return new Gson().fromJson("{cityId:'" + id + "',cityName:'" + name + "',isLocate:" + located + "}", CityInfoDto.class);
	}

	/** 保存为关注的城市 */
	public static void follow(CityInfoDto... cities) {
		// Replaces the whole followed list with these cities, in the given order.
		Serial.saveCityInfoList(RuntimeEnvironment.getApplication(), "CityInfoList.ser", new ArrayList<>(Arrays.asList(cities)));
	}

	/** 折线图画出的数值（LineView 的私有数据） */
	@SuppressWarnings("unchecked")
	public static List<String> chart(View line) {
		try {
			Field f = LineView.class.getDeclaredField("linedata");
			f.setAccessible(true);
			List<String> values = new ArrayList<>();
			List<ModelValue> data = (List<ModelValue>) f.get(line);
			// A null list gives an empty result, just as an empty list does.
			for (int i = 0; data != null && i < data.size(); i++) {
				values.add(data.get(i).getValue());
			}
			return values;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
