/*
 * Drives a followed city's detail page inside NavActivity and compares what it shows with the
 * server's own answers to the same queries. Each test starts the server in setUp and calls
 * openHangzhou to follow city 330100 and launch the screen. The series helpers fetch the history
 * the chart should draw. The chart and labels helpers read what the LineView holds, and tearDown
 * ends the server after every test.
 */
package com.zenvobex.epma.product.zj.aqi;

import static com.zenvobex.epma.product.zj.aqi.MainScreenTest.pull;
import static com.zenvobex.epma.product.zj.aqi.MainScreenTest.text;
import static com.zenvobex.epma.product.zj.aqi.MainScreenTest.waitFor;
import static com.zenvobex.epma.product.zj.aqi.TestServer.api;
import static com.zenvobex.epma.product.zj.aqi.TestServer.city;
import static com.zenvobex.epma.product.zj.aqi.TestServer.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zenvobex.epma.product.zj.aqi.activity.NavActivity;
import com.zenvobex.epma.product.zj.aqi.app.UrlConstants;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.widget.LineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** A city's detail page: history chart, child sites, pull to refresh and failures. */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {

	Context context;
	NavActivity nav;

	@Before
	public void setUp() {
		TestServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Needs setUp to have run first, because it follows a city and launches against the started
	 * server. It returns only once the current AQI text is non-empty, so the page has loaded at
	 * least once before any test acts.
	 */
	private void openHangzhou() {
		follow(city("330100", "杭州", false));
		nav = TestServer.launch(NavActivity.class);
		waitFor(() -> !text(nav, R.id.tv_aqi_aqi_detail_current_aqi).isEmpty());
	}

	@After
	public void tearDown() {
		TestServer.end();
	}

	@Test
	public void historySwitchesRedrawTheChartWithTheServersSeries() throws Exception {
		openHangzhou();
		// The chart starts on AQI by hour. Waiting for equality, rather than asserting at once,
		// lets the reply arrive on a later looper turn.
		List<String> aqiHours = series("aqi", "hour");
		waitFor(() -> chart().equals(aqiHours));

		nav.findViewById(R.id.layout_pm25_historyline_aqidetail).performClick();
		List<String> pm25Hours = series("pm25", "hour");
		waitFor(() -> chart().equals(pm25Hours));
		// Factor and period choices combine, so PM2.5 stays selected while the period changes to
		// days.
		nav.findViewById(R.id.tv_days_historyline_aqidetail).performClick();
		List<String> pm25Days = series("pm25", "day");
		waitFor(() -> chart().equals(pm25Days));
		// 日：横轴按日标注（月-日），每天一个，而不是都为 "0"
		List<String> days = series("pm25", "day", "time");
		assertEquals(days, Arrays.asList(labels()));
		// Thirty distinct labels, each two digits, a dash and two digits, show one label per day.
		// Labels that were all alike would collapse to a set of one.
		assertEquals(30, new HashSet<>(days).size());
		assertTrue(days.get(0).matches("\\d\\d-\\d\\d"));
		// The selected day tab's text must be drawn in the white colour resource.
		assertEquals(context.getResources().getColor(R.color.com_white_color),
				((TextView) nav.findViewById(R.id.tv_days_historyline_aqidetail)).getCurrentTextColor());

		// a choice the server has no readings for clears the chart
		try (AutoCloseable none = TestServer.pointAt(answer("{\"code\":1,\"data\":[]}"))) {
			// The reply installed through pointAt has an empty data array, which gives PM10 no
			// readings to draw.
			nav.findViewById(R.id.tv_pm10_historyline_aqidetail).performClick();
			waitFor(() -> chart().isEmpty());
		}
	}

	/**
	 * Builds a handler that answers every request with status 200 and the given JSON. The length
	 * sent is the UTF-8 byte count rather than the character count, so non-ASCII text is framed
	 * correctly, and closing the exchange ends the response.
	 */
	private static HttpHandler answer(String json) {
		return exchange -> {
			byte[] body = json.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		};
	}

	@Test
	public void childSitesListTheCitysSites() throws Exception {
		openHangzhou();
		// The expected sites come straight from the server for the same city id, so the test
		// follows whatever data it serves.
		JsonArray sites = api(UrlConstants.aqiGetChildMonitorsByCityId, "cityId", "330100").getAsJsonArray();
		GridView list = (GridView) nav.findViewById(R.id.childsiteitem_list);
		// Each row is built by getView with a null convertView, giving a fresh view per index to
		// read.
		waitFor(() -> list.getAdapter().getCount() == sites.size());
		for (int i = 0; i < sites.size(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(sites.get(i).getAsJsonObject().get("name").getAsString(),
					((TextView) row.findViewById(R.id.tv_child_name)).getText().toString());
			assertEquals(sites.get(i).getAsJsonObject().get("aqiValue").getAsString(),
					((TextView) row.findViewById(R.id.tv_child_aqi)).getText().toString());
		}
	}

	@Test
	public void pullRefreshesAndWithTheServerDownTheCacheStaysOrTheNoNetworkBackgroundShows() throws Exception {
		openHangzhou();
		// The saved cache date is read before the pull; a later date afterwards proves the pull
		// wrote a new copy.
		long saved = Serial.readCityDataBean(context, "330100CityDataBean.ser").getDate();
		// A short pause, so that a date taken by the refresh cannot equal saved on a fast run.
		Thread.sleep(5);
		pull(nav.findViewById(R.id.aqiDetailView_scroll));
		// Right after release the header reads "refreshing…", and it goes back to "pull to
		// refresh" once loading ends.
		assertEquals("正在刷新…", text(nav, R.id.header_hint_text));
		waitFor(() -> cacheDate() > saved);
		waitFor(() -> "下拉刷新".equals(text(nav, R.id.header_hint_text)));

		// The server address is a JVM-wide property, so the original is kept and restored in
		// finally for later tests.
		String base = System.getProperty("aqi.server");
		// Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
		// there, so every request to it fails to connect.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty("aqi.server", "http://127.0.0.1:" + free.getLocalPort());
		}
		try {
			// Hangzhou has a cache from the first half. The page shows the no-data toast but keeps
			// the table visible, keeps the same child site count and does not use the no-network
			// background.
			NavActivity cached = TestServer.launch(NavActivity.class);
			waitFor(() -> "当前没有获取到数据。".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.VISIBLE, cached.findViewById(R.id.layout_detail_content_aqi_detail_table).getVisibility());
			GridView sites = (GridView) cached.findViewById(R.id.childsiteitem_list);
			assertEquals(((GridView) nav.findViewById(R.id.childsiteitem_list)).getAdapter().getCount(), sites.getAdapter().getCount());
			assertNotEquals(R.drawable.citydetail_current_nonet,
					shadowOf(cached.findViewById(R.id.aqiDetailView_layout).getBackground()).getCreatedFromResId());

			// Ningbo has never been loaded, so with no cache the table goes away and the
			// no-network background is set.
			follow(city("330200", "宁波", false));
			NavActivity uncached = TestServer.launch(NavActivity.class);
			View content = uncached.findViewById(R.id.layout_detail_content_aqi_detail_table);
			waitFor(() -> content.getVisibility() == View.GONE);
			assertEquals(R.drawable.citydetail_current_nonet,
					shadowOf(uncached.findViewById(R.id.aqiDetailView_layout).getBackground()).getCreatedFromResId());
		} finally {
			System.setProperty("aqi.server", base);
		}
	}

	/**
	 * Returns 0 when the read throws, for example before any file exists, so the wait in the pull
	 * test keeps polling instead of failing.
	 */
	private long cacheDate() {
		try {
			return Serial.readCityDataBean(context, "330100CityDataBean.ser").getDate();
		} catch (Exception e) {
			return 0;
		}
	}

	/** The values the chart draws (as whole numbers, the way it draws them). */
	private List<String> chart() {
		return TestServer.chart(nav.findViewById(R.id.historyLine_view));
	}

	/** The labels under the chart's axis. */
	private String[] labels() throws Exception {
		// LineView keeps its axis labels in the private field strs, read here by reflection;
		// renaming that field breaks this helper.
		java.lang.reflect.Field f = LineView.class.getDeclaredField("strs");
		f.setAccessible(true);
		return (String[]) f.get(nav.findViewById(R.id.historyLine_view));
	}

	/**
	 * Values for one factor and period, truncated to int the way the chart draws them: "35.7"
	 * becomes 35 and then "35".
	 */
	private static List<String> series(String factor, String date) throws Exception {
		List<String> values = new ArrayList<>();
		for (String value : series(factor, date, "value")) {
			values.add("" + (int) Double.parseDouble(value));
		}
		return values;
	}

	/**
	 * Queries the history endpoint for city 330100 and returns the given key of each entry in
	 * server order, such as value or time.
	 */
	private static List<String> series(String factor, String date, String key) throws Exception {
		List<String> values = new ArrayList<>();
		for (JsonElement e : api(UrlConstants.aqiGetHistoryDataDetailByCityId, "cityId", "330100", "factorType", factor,
				"dateType", date).getAsJsonArray()) {
			values.add(e.getAsJsonObject().get(key).getAsString());
		}
		return values;
	}
}
