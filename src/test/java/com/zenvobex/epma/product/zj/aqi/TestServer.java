package com.zenvobex.epma.product.zj.aqi;

import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.bean.ModelValue;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.server.AqiServer;
import com.zenvobex.epma.product.zj.aqi.widget.LineView;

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

	/** 直接向替代后台发表单 POST，返回应答的 data */
	public static JsonElement api(String path, String... kv) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(start() + path).openConnection();
			c.setDoOutput(true);
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
				return JsonParser.parseReader(in).getAsJsonObject().get("data");
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static CityInfoDto city(String id, String name, boolean located) {
		return new Gson().fromJson("{cityId:'" + id + "',cityName:'" + name + "',isLocate:" + located + "}", CityInfoDto.class);
	}

	/** 保存为关注的城市 */
	public static void follow(CityInfoDto... cities) {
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
			for (int i = 0; data != null && i < data.size(); i++) {
				values.add(data.get(i).getValue());
			}
			return values;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
