/*
 * Runs FpiAsyncHttpClientService under Robolectric against the local TestServer and checks what
 * reaches OnResult in four cases: a list response, a single-object response, a login the server
 * refuses, and a server that cannot be reached. Each test passes a handler whose OnResult stores
 * the TaskResult in an AtomicReference. TestServer.await then blocks until that reference is
 * filled, so the assertions never see the asynchronous callback still pending. setUp starts the
 * server and keeps its base address. tearDown stops it and writes that address back into the
 * aqi.server property.
 */
package com.zenvobex.epma.product.zj.aqi.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.zenvobex.epma.product.common.http.handler.ArrayListHttpResponseHandler;
import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.TestServer;
import com.zenvobex.epma.product.zj.aqi.bean.AQICurrentDto;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataDto;
import com.zenvobex.epma.product.zj.aqi.bean.ForecastPublishImgDto;
import com.zenvobex.epma.product.zj.aqi.bean.User;

/**
 * 应用的请求服务与替代后台之间的协议：两种应答处理器、服务端拒绝、服务器不可达
 */
@RunWith(RobolectricTestRunner.class)
public class FpiAsyncHttpClientServiceTest {

	/**
	 * Category names in level order: level 0 is the cleanest, and level 5 covers everything above
	 * 300.
	 */
	private static final String[] CATS = { "优", "良", "轻度污染", "中度污染", "重度污染", "严重污染" };
	private final FpiAsyncHttpClientService service = new FpiAsyncHttpClientService();
	private String base;

	@Before
	public void setUp() {
		base = TestServer.start();
	}

	@After
	public void tearDown() {
		TestServer.end();
		// Puts aqi.server back to the test server's address, because the unreachable-server test
		// points it at a closed port.
		System.setProperty("aqi.server", base);
	}

	/**
	 * Builds a single-object handler that only records the result; the tests then assert outside
	 * the callback.
	 */
	private static <T> SimpleObjectHttpResponseHandler<T> simple(Class<T> c, AtomicReference<TaskResult<T>> out) {
		return new SimpleObjectHttpResponseHandler<T>(c) {
			@Override
			protected void OnResult(TaskResult<T> result) {
				out.set(result);
			}
		};
	}

	@Test
	public void cityDataArrivesAsListWithCategoryOfItsAqi() {
		AtomicReference<TaskResult<List<CityDataDto>>> got = new AtomicReference<>();
		service.aqiGetCityData("330100", new ArrayListHttpResponseHandler<CityDataDto>(CityDataDto.class) {
			@Override
			protected void OnResult(TaskResult<List<CityDataDto>> result) {
				got.set(result);
			}
		});
		// The reply arrives on another path than this thread, so asserting before the callback
		// would read null.
		TestServer.await(() -> got.get() != null);
		assertEquals(1, got.get().getCode());
		assertEquals(1, got.get().getData().size());
		CityDataDto dto = got.get().getData().get(0);
		AQICurrentDto now = dto.getAqiCurrentDto();
		assertEquals("杭州", now.getName());
		int aqi = Integer.parseInt(now.getAqiValue());
		// Upper bounds of levels 0 to 4. An AQI of 120 passes 50 and 100 and stops at 150, which
		// is level 2; an AQI of 320 runs past all five bounds, which is level 5.
		int[] upper = { 50, 100, 150, 200, 300 };
		int level = 0;
		while (level < upper.length && aqi > upper[level]) {
			level++;
		}
		assertEquals(CATS[level], now.getAqiType());
		assertEquals(6, now.getDatasFactor().size());
		assertEquals(8, dto.getWeatherForcasts().size());
		// The city-data reply carries no history list, and the handler must keep it null.
		assertNull(dto.getAqiHistoryDatas());
	}

	@Test
	public void forecastPictureArrivesAsObject() {
		AtomicReference<TaskResult<ForecastPublishImgDto>> got = new AtomicReference<>();
		service.getForecastImg(simple(ForecastPublishImgDto.class, got));
		TestServer.await(() -> got.get() != null);
		assertEquals(1, got.get().getCode());
		assertTrue(got.get().getData().getText().startsWith("明天"));
		// The picture address must point back at the same server the request went to.
		assertTrue(got.get().getData().getUrl().startsWith(base + "/"));
	}

	@Test
	public void refusedLoginReachesOnResultWithCodeAndMessage() {
		AtomicReference<TaskResult<User>> got = new AtomicReference<>();
		service.userLogin("zhangsan", "wrong", simple(User.class, got));
		TestServer.await(() -> got.get() != null);
		// A refusal still reaches OnResult, with code 0, the server's message and no data.
		assertEquals(0, got.get().getCode());
		assertEquals("用户名或密码错误", got.get().getErrorMsg());
		assertNull(got.get().getData());
	}

	@Test
	public void unreachableServerGivesNetworkMessageOnMainThread() throws Exception {
		int port;
		// Binding to port 0 picks a free port, and closing the socket at once leaves nothing
		// listening there, so the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		System.setProperty("aqi.server", "http://127.0.0.1:" + port);
		AtomicReference<TaskResult<User>> got = new AtomicReference<>();
		AtomicReference<Boolean> onMain = new AtomicReference<>();
		service.userLogin("zhangsan", "123456", new SimpleObjectHttpResponseHandler<User>(User.class) {
			@Override
			protected void OnResult(TaskResult<User> result) {
				// Records whether the callback ran on the main looper, which the last assertion
				// checks.
				onMain.set(Looper.myLooper() == Looper.getMainLooper());
				got.set(result);
			}
		});
		TestServer.await(() -> got.get() != null);
		assertEquals(0, got.get().getCode());
		// The network failure message is the app's own string resource, not text from a server.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.com_network_not_found_exception),
				got.get().getErrorMsg());
		assertTrue(onMain.get());
	}
}
