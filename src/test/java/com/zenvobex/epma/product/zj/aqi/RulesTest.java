/*
 * Checks the app's mappings, adapters and widgets in isolation, plus a few screen flows, all under
 * Robolectric with a plain Activity as the context. Most tests are tables of inputs next to
 * expected resource-name suffixes. Helpers turn those names into ids with getIdentifier and read
 * which resource an ImageView was built from through its shadow, so expectations stay readable as
 * names. Tests that touch the network start the test backend first and rely on tearDown to drain
 * requests and close activities. Cached city lists and beans are written through Serial under the
 * same file names the screens read.
 */
package com.zenvobex.epma.product.zj.aqi;

import static com.zenvobex.epma.product.zj.aqi.MainScreenTest.waitFor;
import static com.zenvobex.epma.product.zj.aqi.TestServer.chart;
import static com.zenvobex.epma.product.zj.aqi.TestServer.city;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.zenvobex.epma.product.zj.aqi.activity.CityCountyAdd;
import com.zenvobex.epma.product.zj.aqi.activity.CityCountySelected;
import com.zenvobex.epma.product.zj.aqi.activity.CityManager;
import com.zenvobex.epma.product.zj.aqi.activity.NavActivity;
import com.zenvobex.epma.product.zj.aqi.activity.SettingLogin;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.app.UrlConstants;
import com.zenvobex.epma.product.zj.aqi.bean.AQICurrentDto;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataBean;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataDto;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.bean.ModelFactor;
import com.zenvobex.epma.product.zj.aqi.bean.ModelValue;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.fragment.AqiInfoFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.adapter.ChildSiteDataAdapter;
import com.zenvobex.epma.product.zj.aqi.fragment.adapter.FactorAdapter;
import com.zenvobex.epma.product.zj.aqi.util.UtilAqi;
import com.zenvobex.epma.product.zj.aqi.widget.LineView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules, bounds and error paths of the app's mappings, adapters, widgets and screens. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Parses the single-quoted JSON literals used below into the app's beans.
	 */
	static final Gson GSON = new Gson();
	/**
	 * Launched through TestServer so that end() destroys it; it serves as the context, the
	 * inflater source and the resource lookup.
	 */
	final Activity activity = TestServer.launch(Activity.class);

	@After
	public void tearDown() {
		TestServer.end();
	}

	@Test
	public void aqiBandsOfTheThreeMappings() {
		// Band edges sit at 50, 100, 150, 200 and 300. AQI 0 gets colour 0 but background and
		// level 1. The value -5 gets colour 0, background 1 and level 1. Both 12.5 and null get
		// colour 0, background 1 and level 0.
		String[] aqi = { "0", "1", "50", "51", "100", "101", "150", "151", "200", "201", "300", "301", "-5", "12.5", null };
		int[] color = { 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 0, 0, 0 };
		int[] bg = { 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 1, 1, 1 };
		int[] level = { 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 1, 0, 0 };
		for (int i = 0; i < aqi.length; i++) {
			// The input string is the assertion message, so a failure names the AQI that broke.
			assertEquals(aqi[i], id("color", "quality_color_" + color[i]), UtilAqi.getAqiColorRes(aqi[i]));
			assertEquals(aqi[i], id("drawable", "aqidetail_background_" + bg[i]), UtilAqi.getAqiBgRes(aqi[i]));
			assertEquals(aqi[i], id("drawable", "aqidetail_forcast_aqi_level_" + level[i]), UtilAqi.getAqiLevelRes(aqi[i]));
		}
	}

	@Test
	public void childSiteRowsBandTheirIconAndShowNoReadingAsBlank() {
		// Both 0 and an empty string show blank text with icon type 0, while -5 keeps its text but
		// also gets type 0; 151 gives type 4 and 301 gives type 6.
		String[] aqi = { "50", "51", "150", "151", "300", "301", "0", "", "-5" };
		int[] type = { 1, 2, 3, 4, 5, 6, 0, 0, 0 };
		String[] shown = { "50", "51", "150", "151", "300", "301", "", "", "-5" };
		ArrayList<AQICurrentDto> sites = new ArrayList<>();
		for (String a : aqi) {
			// Only the row for 51 carries a chief pollutant; every other row must show the
			// fallback text 无.
			sites.add(GSON.fromJson("{aqiValue:'" + a + "',chiefPollutants:'" + (a.equals("51") ? "PM2.5" : "") + "'}", AQICurrentDto.class));
		}
		ChildSiteDataAdapter adapter = new ChildSiteDataAdapter(activity, LayoutInflater.from(activity), sites);
		for (int i = 0; i < aqi.length; i++) {
			// convertView is null, so every row is inflated fresh and no state carries over
			// between rows.
			View row = adapter.getView(i, null, new GridView(activity));
			assertEquals(aqi[i], shown[i], text(row, R.id.tv_child_aqi));
			assertEquals(aqi[i], id("drawable", "aqi_child_monitor_type_" + type[i]), res(row, R.id.iv_child_aqi));
			assertEquals(i == 1 ? "PM2.5" : "无", text(row, R.id.tv_chiefPollutants));
		}
	}

	@Test
	public void factorBarFillsAqiOver500ClampedInItsAqiColour() {
		// The bar fill is the AQI over 500, clamped. 125 gives 0.25, 600 is held at 1, and -5, an
		// empty string and 12.5 all give an empty bar.
		String[] aqi = { "125", "600", "-5", "", "12.5" };
		float[] filled = { 0.25f, 1, 0, 0, 0 };
		List<ModelFactor> factors = new ArrayList<>();
		for (String a : aqi) {
			factors.add(GSON.fromJson("{value:'88',aqi:'" + a + "'}", ModelFactor.class));
		}
		for (int i = 0; i < aqi.length; i++) {
			View row = new FactorAdapter(factors).getView(i, null, new GridView(activity));
			// The two weights always add up to 1, so the coloured part and the remainder share the
			// row between them.
			assertEquals(aqi[i], filled[i], weight(row, R.id.view_percent_value), 1e-6);
			assertEquals(aqi[i], 1 - filled[i], weight(row, R.id.view_percent_temp), 1e-6);
			if (i == 0) {
				// Only the first case checks the colour: 125 falls in the 101 to 150 band, which
				// the mapping test ties to quality_color_3.
				assertEquals(activity.getResources().getColor(R.color.quality_color_3),
						((ColorDrawable) row.findViewById(R.id.view_percent_value).getBackground()).getColor());
			}
		}
	}

	@Test
	public void lineDataTruncatesFillsEmptyWithZeroLabelsTheHourAndClampsTheFlag() {
		LineView line = new LineView(activity);
		// The points are a decimal value, an empty value, and a null value whose label has no
		// hour.
		ArrayList<ModelValue> points = new ArrayList<>(Arrays.asList(new ModelValue("2026-12-15 08", "12.7"),
				new ModelValue("2026-12-15 09", ""), new ModelValue("12-16", null)));
		// The empty value is written back into the caller's list as 0, and drawn values are cut to
		// integers (12.7 becomes 12). Labels that carry a time keep only the hour, without its
		// leading zero. A flag of 5, beyond the last index 2, becomes 0, and mMaxX comes out as
		// 12.
		line.setLineViewData(4, points, 5);
		assertEquals("0", points.get(1).getValue());
		assertEquals(Arrays.asList("12", "0", "0"), chart(line));
		assertEquals(Arrays.asList("8", "9", "12-16"), Arrays.asList((String[]) field(line, "strs")));
		assertEquals(Arrays.asList(0, 12), Arrays.asList(field(line, "mFlag"), field(line, "mMaxX")));
		// All-zero values still give mMaxX 1, and a flag of -1 becomes 0.
		line.setLineViewData(4, new ArrayList<>(Arrays.asList(new ModelValue("a", "0"), new ModelValue("b", "0"))), -1);
		assertEquals(Arrays.asList(0, 1), Arrays.asList(field(line, "mFlag"), field(line, "mMaxX")));
		line.setLineViewData(4, new ArrayList<>(Arrays.asList(new ModelValue("a", "3"), new ModelValue("b", "4"))), 1);
		// An empty list clears the chart data but leaves mFlag at the 1 set by the call before.
		line.setLineViewData(4, new ArrayList<ModelValue>(), 0);
		assertEquals(Arrays.asList(), chart(line));
		assertEquals(1, field(line, "mFlag"));
		// a single point is drawn with its label, no division by zero
		line.setLineViewData(4, new ArrayList<>(Arrays.asList(new ModelValue("a", "3"))), 0);
		// The test passes as long as layout and drawing onto a real bitmap complete without
		// throwing.
		line.layout(0, 0, 1080, 600);
		line.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void suggestionsFollowAqiTemperatureAndWeatherAndForecastHidesUnusedColumns() {
		AqiInfoFragment fragment = new AqiInfoFragment();
		// Null container and saved state; updateView then fills this inflated view directly, with
		// no fragment transaction.
		View view = fragment.onCreateView(LayoutInflater.from(activity), null, null);
		// aqi, temperature, weather -> aqi set, clothes set, weather set
		String[][] cases = { { "100", "15.9", "小雨", "1", "3", "2" }, { "101", "16", "晴", "2", "2", "1" },
				{ "0", "25", "雨夹雪", "2", "2", "2" }, { "", "25.1", "多云", "2", "1", "1" }, { "1", "-3", "小雪", "1", "3", "2" } };
		// The AQI set is 1 for 1 to 100 and 2 for 101, 0 or empty. Clothes are 3 below 16 degrees,
		// 2 from 16 to 25 and 1 above 25. Weather is 2 for rain or snow texts and 1 for 晴 and 多云.
		for (String[] c : cases) {
			fragment.updateView(activity, GSON.fromJson("{aqiCurrentDto:{aqiValue:'" + c[0] + "'},weatherCurrentDto:{tempCurrent:'"
					+ c[1] + "',weather:'" + c[2] + "'}}", CityDataDto.class));
			String at = Arrays.toString(c);
			assertEquals(at, id("drawable", "aqi_sug_aqi" + c[3]), res(view, R.id.aqi_sug_aqi_image));
			assertEquals(at, id("drawable", "aqi_sug_clothe" + c[4]), res(view, R.id.aqi_sug_clothe_image));
			assertEquals(at, id("drawable", "aqi_sug_weather" + c[5]), res(view, R.id.aqi_sug_weather_image));
		}

		// There are five weather days and six AQI days. An empty lowerTemp gives blank text,
		// column 5 stays visible while 6 to 8 are hidden, and 中度污染 and 严重污染 map to levels 4 and 6.
		fragment.updateView(activity, GSON.fromJson("{weatherForcasts:[{time:'2026-12-14',lowerTemp:'',highTemp:'9'},{},{},{},{}],"
				+ "aqiForcastDtos:[{},{aqiType:'中度污染'},{},{},{},{aqiType:'严重污染'}]}", CityDataDto.class));
		assertEquals("", text(view, R.id.tv_temp0_aqi_detail_forcast));
		for (int i = 5; i <= 8; i++) {
			assertEquals(i == 5 ? View.VISIBLE : View.GONE, view.findViewById(id("id", "layout" + i + "_aqi_detail_forcast")).getVisibility());
		}
		assertEquals(id("drawable", "aqidetail_forcast_aqi_level_4"), res(view, R.id.iv_aqilevel1_aqi_detail_forcast));
		assertEquals(id("drawable", "aqidetail_forcast_aqi_level_6"), res(view, R.id.iv_aqilevel5_aqi_detail_forcast));
		// eight days later: the hidden columns show again
		fragment.updateView(activity, GSON.fromJson("{weatherForcasts:[{},{},{},{},{},{},{},{}],aqiForcastDtos:[{}]}", CityDataDto.class));
		for (int i = 5; i <= 8; i++) {
			assertEquals(View.VISIBLE, view.findViewById(id("id", "layout" + i + "_aqi_detail_forcast")).getVisibility());
		}
	}

	@Test
	public void cityManagerRowsShowDashesForNoReadingLevelsByTypeAndNoDividerUnderTheLast() {
		// Only the first city is located and has weather and a forecast; the others carry less and
		// less, down to one with no AQI at all.
		List<View> rows = managerRows("{cityInfoDto:{cityId:'1',isLocate:true},aqiCurrentDto:{aqiValue:'500',aqiType:'严重污染'},"
				+ "weatherCurrentDto:{weather:'小雨'},weatherForcasts:[{},{lowerTemp:'12',highTemp:'20'}]}",
				"{cityInfoDto:{cityId:'2'},aqiCurrentDto:{aqiValue:'499',aqiType:'严重污染'}}",
				"{cityInfoDto:{cityId:'3'},aqiCurrentDto:{aqiValue:'0',aqiType:'良'}}",
				"{cityInfoDto:{cityId:'4'},aqiCurrentDto:{aqiValue:'',aqiType:''}}", "{cityInfoDto:{cityId:'5'}}");
		// 500 maps to icon type 7 and 499 to type 6. An AQI of 0 shows "--", yet its icon follows
		// aqiType 良 as type 2. An empty or missing reading shows "--" with type 0.
		String[] aqi = { "500", "499", "--", "--", "--" };
		int[] type = { 7, 6, 2, 0, 0 };
		for (int i = 0; i < rows.size(); i++) {
			View row = rows.get(i);
			assertEquals(aqi[i], text(row, R.id.tv_aqi_value_city_manager));
			assertEquals(id("drawable", "aqi_child_monitor_type_" + type[i]), res(row, R.id.iv_aqi_level_city_manager));
			// Both dividers are hidden only under the last row.
			int divider = i == rows.size() - 1 ? View.GONE : View.VISIBLE;
			assertEquals(Arrays.asList(divider, divider), vis(row, R.id.divider_city_manager, R.id.divider2_city_manager));
		}
		int[] marks = { R.id.iv_location_city_manager, R.id.tv_mark_city_manager, R.id.iv_weather_city_manager };
		// The located city with weather shows its three marks. The second city hides them as
		// INVISIBLE, so they still take up their space in the row.
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.VISIBLE), vis(rows.get(0), marks));
		assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), vis(rows.get(1), marks));
		// The range is built as low~high from the second forecast entry, since the first one is
		// empty.
		assertEquals("12~20", text(rows.get(0), R.id.tv_temp_city_manager));
		assertEquals(R.drawable.aqidetail_forcast_weather_rain_selected, res(rows.get(0), R.id.iv_weather_city_manager));
	}

	@Test
	public void loginTakesSixToEighteenCharactersUsernameFirstAndClosesWhenLoggedIn() {
		TestServer.start();
		// isLogin is a static flag, so it is reset before and after to keep the other tests in
		// this JVM unaffected.
		BaseApplication.isLogin = false;
		SettingLogin login = TestServer.launch(SettingLogin.class);
		String n18 = "abcdefghijklmnopqr";
		// The username is checked first: a 5-character name fails before the password is looked
		// at. Lengths of 6 and 18 pass for both fields with no toast.
		String[][] cases = { { "abcde", "12345", "请输入正确的用户名" }, { "abcdef", "12345", "请输入正确的密码" },
				{ "abcdef", "123456", null }, { n18, n18, null } };
		for (String[] c : cases) {
			// Clearing toasts here stops a toast from the previous case being read as this case's.
			ShadowToast.reset();
			((EditText) login.findViewById(R.id.et_username_setting_login)).setText(c[0]);
			((EditText) login.findViewById(R.id.et_password_setting_login)).setText(c[1]);
			login.findViewById(R.id.btn_login_setting_login).performClick();
			assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		BaseApplication.isLogin = true;
		// When already logged in, the login screen finishes during its own launch.
		assertTrue(TestServer.launch(SettingLogin.class).isFinishing());
		BaseApplication.isLogin = false;
	}

	@Test
	public void cachedProvinceListDropsTheLocateEntryAndACountyBeyondSixteenIsRefused() throws Exception {
		TestServer.start();
		// The cached province list starts with a locate entry that has an empty id; the screen
		// leaves it out, so two rows remain.
		Serial.saveCityInfoList(activity, "ZhejiangCityInfoList.ser",
				new ArrayList<>(Arrays.asList(city("", "定位", false), city("330100", "杭州", false), city("330200", "宁波", false))));
		ArrayList<CityInfoDto> sixteen = new ArrayList<>();
		// Sixteen followed cities is the limit, so the next add must be refused.
		for (int i = 0; i < 16; i++) {
			sixteen.add(city("9" + i, "城市" + i, false));
		}
		Serial.saveCityInfoList(activity, "CityInfoList.ser", sixteen);

		Intent fromSetting = new Intent(activity, CityCountySelected.class).putExtra("isFromSetting", true);
		CityCountySelected selected = TestServer.launch(CityCountySelected.class, fromSetting);
		ListView list = (ListView) selected.findViewById(R.id.lv_city_county_add);
		assertEquals(2, list.getAdapter().getCount());
		// Clicking the first row opens the county screen with that city's id and passes
		// isFromSetting on.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(selected).getNextStartedActivity();
		assertEquals("330100", next.getStringExtra("cityId"));
		assertTrue(next.getBooleanExtra("isFromSetting", false));

		CityCountyAdd county = TestServer.launch(CityCountyAdd.class, next);
		ListView counties = (ListView) county.findViewById(R.id.lv_city_county_add);
		// The county list is filled from a backend reply, so the click waits until the adapter
		// exists.
		TestServer.await(() -> counties.getAdapter() != null);
		counties.performItemClick(null, 1, 1);
		// The refusal keeps the screen open and leaves the saved list at 16.
		assertEquals("关注的城市不能多于16个！ ", ShadowToast.getTextOfLatestToast());
		assertFalse(county.isFinishing());
		assertEquals(16, Serial.readCityInfoList(activity, "CityInfoList.ser").size());
		// Back explicitly starts the selection screen again, still flagged as coming from
		// settings.
		county.onBackPressed();
		Intent back = shadowOf(county).getNextStartedActivity();
		assertEquals(CityCountySelected.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("isFromSetting", false));
	}

	@Test
	public void historyReplyForAnEarlierChoiceIsIgnoredAndTheHourlyAqiChartComesFromTheCache() throws Exception {
		TestServer.start();
		// One followed city, so the nav screen shows its detail page and hourly chart.
		Serial.saveCityInfoList(activity, "CityInfoList.ser", new ArrayList<>(Arrays.asList(city("330100", "杭州", false))));
		NavActivity nav = TestServer.launch(NavActivity.class);
		List<String> aqiHours = new ArrayList<>();
		for (JsonElement e : TestServer.api(UrlConstants.aqiGetHistoryDataDetailByCityId, "cityId", "330100", "factorType", "aqi",
				"dateType", "hour").getAsJsonArray()) {
			// The expected chart values are the backend's hourly AQI values cut to int, matching
			// what the chart draws.
			aqiHours.add("" + (int) e.getAsJsonObject().get("value").getAsDouble());
		}
		waitFor(() -> aqiHours.equals(chart(nav.findViewById(R.id.historyLine_view))));
		// The app reads its backend address from this property, so it is restored in finally even
		// when an assertion fails.
		String base = System.getProperty("aqi.server");
		try {
			// the PM2.5 reply waits in the queue while the user picks O3, whose request then fails
			nav.findViewById(R.id.layout_pm25_historyline_aqidetail).performClick();
			// This pause gives the PM2.5 request time to go out before the address changes, so its
			// reply comes back after O3 has been picked.
			Thread.sleep(1500);
			// Binding port 0 and closing the socket at once gives a local port with nothing
			// listening, so the O3 request cannot connect.
			try (ServerSocket free = new ServerSocket(0)) {
				System.setProperty("aqi.server", "http://127.0.0.1:" + free.getLocalPort());
			}
			ShadowToast.reset();
			nav.findViewById(R.id.layout_o3_historyline_aqidetail).performClick();
			waitFor(() -> "当前没有获取到数据。".equals(ShadowToast.getTextOfLatestToast()));
			// Neither the late PM2.5 reply nor the failed O3 request may replace the hourly AQI
			// values on the chart.
			assertEquals(aqiHours, chart(nav.findViewById(R.id.historyLine_view)));
			// A fresh nav screen, with the backend unreachable, still draws the same values, so
			// they must come from the cache.
			NavActivity offline = TestServer.launch(NavActivity.class);
			assertEquals(aqiHours, chart(offline.findViewById(R.id.historyLine_view)));
		} finally {
			System.setProperty("aqi.server", base);
		}
	}

	/** The city manager's rows for these cached cities, all followed. */
	private List<View> managerRows(String... beans) {
		// Each bean is cached under its cityId followed by CityDataBean.ser, and its city joins
		// the followed list that CityManager reads at launch.
		ArrayList<CityInfoDto> cities = new ArrayList<>();
		for (String json : beans) {
			CityDataBean bean = GSON.fromJson(json, CityDataBean.class);
			cities.add(bean.getCityInfoDto());
			Serial.saveCityDataBean(activity, bean.getCityInfoDto().getCityId() + "CityDataBean.ser", bean);
		}
		Serial.saveCityInfoList(activity, "CityInfoList.ser", cities);
		ListView list = (ListView) TestServer.launch(CityManager.class)
				.findViewById(R.id.swipelist_city_manager);
		List<View> rows = new ArrayList<>();
		// Rows are built straight from the adapter, not taken from the ListView's laid-out
		// children.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static Object field(Object o, String name) {
		try {
			// getDeclaredField only searches the object's own class, so a field inherited from a
			// superclass is not found and fails as an AssertionError.
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private int id(String type, String name) {
		// Returns 0 when no resource has that name, and 0 then fails the equality check.
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int res(View root, int id) {
		// Compares the resource the drawable was created from, not drawable instances, so two
		// separately loaded copies still match.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static List<Integer> vis(View root, int... ids) {
		List<Integer> out = new ArrayList<>();
		for (int id : ids) {
			out.add(root.findViewById(id).getVisibility());
		}
		return out;
	}

	private static float weight(View row, int id) {
		// Assumes the view sits directly in a LinearLayout; the weight is its share of the bar
		// row.
		return ((LinearLayout.LayoutParams) row.findViewById(id).getLayoutParams()).weight;
	}
}
