/*
 * Checks the main screen, NavActivity, against the test server. It covers the followed city's
 * page, the title bar and its buttons, the first start with and without a device position, and
 * locating again by pulling. Tests either set the followed cities with follow before launch or
 * leave none, so the app locates or asks for a city. Every check compares the screen with the
 * server's answer to the same query. The static helpers at the bottom fake a GPS fix, a pull
 * gesture and the passing of main-looper time, and DetailPageTest imports them.
 */
package com.zenvobex.epma.product.zj.aqi;

import static com.zenvobex.epma.product.zj.aqi.TestServer.city;
import static com.zenvobex.epma.product.zj.aqi.TestServer.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zenvobex.epma.product.zj.aqi.activity.CityAdd;
import com.zenvobex.epma.product.zj.aqi.activity.CityManager;
import com.zenvobex.epma.product.zj.aqi.activity.NavActivity;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.app.UrlConstants;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.fragment.NavMenuFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The start, the title bar, the followed cities' pager and the located city. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	Context context;

	@Before
	public void setUp() {
		TestServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		TestServer.end();
	}

	@Test
	public void startShowsTheFollowedCityPageWithTitleMenuAndButtons() throws Exception {
		follow(city("330100", "杭州", false));
		NavActivity nav = TestServer.launch(NavActivity.class);
		JsonElement city = TestServer.api(UrlConstants.aqiGetCityData, "cityId", "330100").getAsJsonArray().get(0);
		String aqi = city.getAsJsonObject().getAsJsonObject("aqiCurrentDto").get("aqiValue").getAsString();
		// Waiting on the current AQI text ensures the city data has reached the page before the
		// other views are read.
		waitFor(() -> aqi.equals(text(nav, R.id.tv_aqi_aqi_detail_current_aqi)));

		assertEquals("杭州", text(nav, R.id.tv_title_actionbar));
		// A city that is not the located one has its locate icon hidden, and one followed city
		// gives one title indicator and one pager page.
		assertEquals(View.GONE, nav.findViewById(R.id.iv_title_islocate_actionbar).getVisibility());
		assertEquals(1, ((LinearLayout) nav.findViewById(R.id.viewgroup_actionbar)).getChildCount());
		assertEquals(1, ((ViewPager) nav.findViewById(R.id.viewpager_aqi_detail_viewpager)).getAdapter().getCount());
		assertTrue(nav.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof NavMenuFragment);

		String type = city.getAsJsonObject().getAsJsonObject("aqiCurrentDto").get("aqiType").getAsString();
		int[] levels = { R.drawable.aqidetail_forcast_aqi_level_1, R.drawable.aqidetail_forcast_aqi_level_2,
				R.drawable.aqidetail_forcast_aqi_level_3, R.drawable.aqidetail_forcast_aqi_level_4,
				R.drawable.aqidetail_forcast_aqi_level_5, R.drawable.aqidetail_forcast_aqi_level_6 };
		// The type's position among the six level names picks the icon, so the second name picks
		// level_2. A name outside the list gives -1 and the array lookup throws.
		int level = Arrays.asList("优", "良", "轻度污染", "中度污染", "重度污染", "严重污染").indexOf(type);
		assertEquals(type, levels[level], imageRes(nav, R.id.iv_aqi_type_aqi_detail_current_aqi));
		String chief = city.getAsJsonObject().getAsJsonObject("aqiCurrentDto").get("chiefPollutants").getAsString();
		// An empty chief pollutant is shown as 无 after the label.
		assertEquals("首要污染物：" + (chief.isEmpty() ? "无" : chief), text(nav, R.id.tv_pollution));
		JsonArray factors = city.getAsJsonObject().getAsJsonObject("aqiCurrentDto").getAsJsonArray("datasFactor");
		GridView grid = (GridView) nav.findViewById(R.id.gridview_factor);
		assertEquals(factors.size(), grid.getAdapter().getCount());
		// Row 0 is built with a null convertView and checked against the first factor's value.
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals(factors.get(0).getAsJsonObject().get("value").getAsString(), ((TextView) row.findViewById(R.id.tv_value)).getText().toString());
		JsonArray forecast = city.getAsJsonObject().getAsJsonArray("weatherForcasts");
		// The first forecast column is labelled today and is filled from forecast entry 1, not
		// entry 0.
		assertEquals("今天", text(nav, R.id.tv_date1_aqi_detail_forcast));
		assertEquals(forecast.get(1).getAsJsonObject().get("lowerTemp").getAsString() + "~"
				+ forecast.get(1).getAsJsonObject().get("highTemp").getAsString(), text(nav, R.id.tv_temp1_aqi_detail_forcast));
		assertTrue(imageRes(nav, R.id.iv_aqilevel7_aqi_detail_forcast) != 0);
		// Pins the served weather to cloudy, which ties both the forecast and the current weather
		// icons to the cloudy drawables.
		assertEquals("多云", forecast.get(1).getAsJsonObject().get("weather").getAsString());
		assertEquals(R.drawable.aqidetail_forcast_weather_cloudy, imageRes(nav, R.id.iv_weather1_aqi_detail_forcast));
		assertEquals("多云", text(nav, R.id.tv_current_weather_aqi_detail_current_weather));
		assertEquals(R.drawable.aqidetail_current_weather_cloudy, imageRes(nav, R.id.iv_current_weather_aqi_detail_current_weather));

		nav.findViewById(R.id.btn_actionbar_left).performClick();
		// The drawer slides open over several frames, so animate runs and draws them before the
		// open state is checked.
		animate(nav);
		assertTrue(((DrawerLayout) nav.findViewById(R.id.slidingmenumain)).isDrawerOpen(GravityCompat.START));
		nav.findViewById(R.id.btn_actionbar_right).performClick();
		// getNextStartedActivity also removes the intent it returns, so each button's check sees
		// only the start it caused.
		assertEquals(CityManager.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
		nav.findViewById(R.id.btn_actionbar_share).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartWithADevicePositionFollowsTheNearestCityAsLocated() throws Exception {
		// With nothing followed and a fix near Ningbo, the first start follows 330200 and saves it
		// as the single located city.
		devicePosition(29.87, 121.55);
		NavActivity nav = TestServer.launch(NavActivity.class);
		waitFor(() -> "宁波".equals(text(nav, R.id.tv_title_actionbar)));

		assertEquals(View.VISIBLE, nav.findViewById(R.id.iv_title_islocate_actionbar).getVisibility());
		ArrayList<CityInfoDto> saved = Serial.readCityInfoList(context, "CityInfoList.ser");
		assertEquals(1, saved.size());
		assertEquals("330200", saved.get(0).getCityId());
		assertTrue(saved.get(0).isLocate());
	}

	@Test
	public void withLocatingOffOrNoDeviceFixCityAddOpens() {
		// isLocateCity is a static flag, set back to true for the second half. With it off, the
		// app goes straight to CityAdd.
		BaseApplication.isLocateCity = false;
		NavActivity off = TestServer.launch(NavActivity.class);
		idle();
		assertEquals(CityAdd.class.getName(), shadowOf(off).getNextStartedActivity().getComponent().getClassName());

		BaseApplication.isLocateCity = true;
		NavActivity noFix = TestServer.launch(NavActivity.class);
		// With locating on but no device fix, CityAdd starts only after the location attempt, so
		// the test waits for the intent to appear before taking it.
		waitFor(() -> shadowOf(noFix).peekNextStartedActivity() != null);
		assertEquals(CityAdd.class.getName(), shadowOf(noFix).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullingTheLocatedCityLocatesAgainAndFollowsTheNewCity() throws Exception {
		// Hangzhou is the located city at index 0. The fix is set only after the first load, so
		// only the pull sees Ningbo.
		follow(city("330100", "杭州", true), city("330300", "温州", false));
		NavActivity nav = TestServer.launch(NavActivity.class);
		waitFor(() -> !text(nav, R.id.tv_aqi_aqi_detail_current_aqi).isEmpty());
		devicePosition(29.87, 121.55);

		pull(nav.findViewById(R.id.aqiDetailView_scroll));
		waitFor(() -> "宁波".equals(text(nav, R.id.tv_title_actionbar)));
		ArrayList<CityInfoDto> saved = Serial.readCityInfoList(context, "CityInfoList.ser");
		// The new located city replaces the old one at index 0, and Wenzhou keeps index 1.
		assertEquals(Arrays.asList("330200", "330300"), Arrays.asList(saved.get(0).getCityId(), saved.get(1).getCityId()));
		assertTrue(saved.get(0).isLocate());
		assertEquals(View.VISIBLE, nav.findViewById(R.id.iv_title_islocate_actionbar).getVisibility());
	}

	// --- helpers shared with DetailPageTest ---

	static void devicePosition(double latitude, double longitude) {
		// Grants both location permissions, then stores a GPS fix stamped with the current time as
		// the last known location.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** A finger pulling the page down from its top and letting go. */
	static void pull(View scroll) {
		// One down at y 50, five moves from y 100 to 500 in steps of 100, and an up at 500, all
		// with rising event times. That makes a 450-pixel drag downward that starts at the top of
		// the page.
		long t = SystemClock.uptimeMillis();
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		for (int y = 100; y <= 500; y += 100) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	/** Lets the main thread run, frames and animations included. */
	static void idle() {
		// Advances the main looper by one second, running everything due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs frames, drawing the screen, so that sliding views reach their end. */
	static void animate(android.app.Activity a) {
		View root = a.getWindow().getDecorView();
		// Draws into an offscreen bitmap the size of the decor view. Twenty rounds of 50 ms give
		// one second of drawn frames.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(canvas);
		}
	}

	/**
	 * TestServer.await repeats this check, and each try first runs 50 ms of main-looper work. That
	 * lets results posted from background threads reach the views before the condition is read.
	 */
	static void waitFor(BooleanSupplier cond) {
		TestServer.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return cond.getAsBoolean();
		});
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id the ImageView's drawable was created from, so icons can be compared by
	 * their R.drawable id.
	 */
	static int imageRes(android.app.Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
