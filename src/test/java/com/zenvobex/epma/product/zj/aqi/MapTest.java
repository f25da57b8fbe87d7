/*
 * Exercises the map screen against the test server. It covers markers built from the GIS endpoint,
 * the switch from city to site markers with zoom, the info window and the detail screens it opens,
 * the locate button and the forecast tab. Screens launch through TestServer, and a screen that
 * another one started is opened by taking that screen's intent through started. Place markers
 * carry an AQIBase in their extra info under the key aqiBase. The device-position marker has no
 * extra info, and the helpers skip it.
 */
package com.zenvobex.epma.product.zj.aqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvobex.epma.product.zj.aqi.activity.AQIDetail;
import com.zenvobex.epma.product.zj.aqi.activity.MapActivity;
import com.zenvobex.epma.product.zj.aqi.activity.MapValueActivity;
import com.zenvobex.epma.product.zj.aqi.activity.MonitorDetail;
import com.zenvobex.epma.product.zj.aqi.activity.NavActivity;
import com.zenvobex.epma.product.zj.aqi.app.UrlConstants;
import com.zenvobex.epma.product.zj.aqi.bean.AQIBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AQI map, its info windows, the place detail screens and the forecast tab. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Before
	public void setUp() {
		TestServer.start();
	}

	@After
	public void tearDown() {
		TestServer.end();
	}

	@Test
	public void opensAtZoom7WithCityMarkersAndLoadsSitesFromZoom9_2() {
		// Menu item 0 opens the map, and the expected city markers are the server's answer for
		// area 2.
		BaiduMap map = map(openFromMenu(0, MapActivity.class));
		JsonArray cities = TestServer.api(UrlConstants.aqiGetAQI_GIS_Data, "area", "2").getAsJsonArray();
		TestServer.await(() -> map.getMarkers().size() == cities.size());
		assertEquals(7f, map.getMapStatus().zoom, 0);
		for (int i = 0; i < cities.size(); i++) {
			JsonObject c = cities.get(i).getAsJsonObject();
			Marker m = marker(map, c.get("name").getAsString());
			// Each city is matched to its marker by name, then its AQI, latitude and a built icon
			// bitmap are checked.
			assertEquals(c.get("aqiValue").getAsString(), base(m).getAqiValue());
			assertEquals(c.get("latitude").getAsDouble(), m.getPosition().latitude, 1e-9);
			assertNotNull(m.getIcon().getBitmap());
		}

		// The switch lies between 9.15 and 9.25. At 9.25 the markers are sites, and back at 9.15
		// they are cities again.
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(9.25f));
		TestServer.await(() -> "站点".equals(siteType(map)));
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(9.15f));
		TestServer.await(() -> "城市".equals(siteType(map)));
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(11f));
		// At zoom 11 the marker count must equal the server's site list for area 4, and every
		// marker must be a site.
		int sites = TestServer.api(UrlConstants.aqiGetAQI_GIS_Data, "area", "4").getAsJsonArray().size();
		TestServer.await(() -> map.getMarkers().size() == sites);
		for (Marker m : map.getMarkers()) {
			assertEquals("站点", base(m).getSiteType());
		}
	}

	@Test
	public void tappingMarkerThenWindowOpensThePlaceDetail() {
		MapActivity activity = TestServer.launch(MapActivity.class);
		BaiduMap map = map(activity);
		TestServer.await(() -> map.getMarkers().size() > 0);
		Marker city = map.getMarkers().get(0);
		AQIBase cityBase = base(city);
		assertTrue(map.performMarkerClick(city));
		assertNotNull(map.getInfoWindow());
		String type = cityBase.getAqiType();
		assertEquals(cityBase.getAqiValue(), text(map, R.id.tv_value_gis_info_window));
		// The window shows at most the first two characters of the type, so a four-character type
		// is cut to two and a shorter one stays whole.
		assertEquals(type.length() > 2 ? type.substring(0, 2) : type, text(map, R.id.tv_type_gis_info_window));
		assertEquals(cityBase.getName(), text(map, R.id.tv_name_gis_info_window));
		// 点地图关闭气泡
		map.performMapClick(city.getPosition());
		assertNull(map.getInfoWindow());
		// The marker is tapped again so openFromWindow has an open window to click.
		map.performMarkerClick(city);

		Activity detail = openFromWindow(activity, map, AQIDetail.class);
		// Opening a detail screen from the window also closes the window.
		assertNull(map.getInfoWindow());
		assertEquals(cityBase.getName(), ((TextView) detail.findViewById(R.id.tv_title_actionbar)).getText().toString());
		// The expected AQI comes from the city data endpoint with the marker's id, for cities and
		// sites alike.
		String aqi = current(cityBase.getId());
		TestServer.await(() -> aqi.equals(((TextView) detail.findViewById(R.id.tv_aqi_aqi_detail_current_aqi)).getText().toString()));
		assertNotNull(detail.findViewById(R.id.childsiteitem_list));

		map.setMapStatus(MapStatusUpdateFactory.zoomTo(12));
		// At zoom 12 the first marker is a site. Its detail screen is MonitorDetail, which has no
		// child site list.
		TestServer.await(() -> !map.getMarkers().isEmpty() && "站点".equals(siteType(map)));
		AQIBase siteBase = base(map.getMarkers().get(0));
		map.performMarkerClick(map.getMarkers().get(0));
		Activity site = openFromWindow(activity, map, MonitorDetail.class);
		assertEquals(siteBase.getName(), ((TextView) site.findViewById(R.id.tv_title_actionbar)).getText().toString());
		String siteAqi = current(siteBase.getId());
		TestServer.await(() -> siteAqi.equals(((TextView) site.findViewById(R.id.tv_aqi_aqi_detail_current_aqi)).getText().toString()));
		assertNull(site.findViewById(R.id.childsiteitem_list));
	}

	@Test
	public void locateButtonCentresOnDeviceAtZoom12WithPositionMarker() {
		Context context = RuntimeEnvironment.getApplication();
		// The fix is stored before launch so the locate button has a position to centre on.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(29.1);
		fix.setLongitude(119.6);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		MapActivity activity = TestServer.launch(MapActivity.class);
		BaiduMap map = map(activity);
		TestServer.await(() -> map.getMarkers().size() > 0);

		activity.findViewById(R.id.btn_gis_location_gis).performClick();
		// The camera moves to zoom 12, which also brings up site markers.
		TestServer.await(() -> map.getMapStatus().zoom == 12 && "站点".equals(siteType(map)));
		assertEquals(29.1, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(119.6, map.getMapStatus().target.longitude, 1e-9);
		Marker own = null;
		// The own-position marker is the one without extra info. If several lacked it, the loop
		// would keep the last.
		for (Marker m : map.getMarkers()) {
			if (m.getExtraInfo() == null) {
				own = m;
			}
		}
		assertNotNull(own);
		assertEquals(29.1, own.getPosition().latitude, 1e-9);
		assertEquals(R.drawable.icon_geo, own.getIcon().getResourceId());
		// 自己的位置没有气泡
		map.performMarkerClick(own);
		assertNull(map.getInfoWindow());
	}

	@Test
	public void forecastTabShowsTextAndPictureAndLegendOpensPlayback() {
		MapActivity activity = TestServer.launch(MapActivity.class);
		// Tapping the legend image starts MapValueActivity for playback.
		activity.findViewById(R.id.iv_map_value).performClick();
		assertEquals(MapValueActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.tv_select_right).performClick();
		// Letting the looper run lets the tab switch finish before the forecast text and picture
		// are awaited.
		shadowOf(Looper.getMainLooper()).idle();
		String text = TestServer.api(UrlConstants.getForecastImg).getAsJsonObject().get("text").getAsString();
		TextView tv = (TextView) activity.findViewById(R.id.tv_forecast);
		ImageView iv = (ImageView) activity.findViewById(R.id.iv_forecast);
		// The tab is ready once its text equals the server's text and its picture has a drawable.
		// The map view is then hidden.
		TestServer.await(() -> text.equals(tv.getText().toString()) && iv.getDrawable() != null);
		assertTrue(tv.isShown());
		assertFalse(activity.findViewById(R.id.bmapView_gis).isShown());
	}

	@Test
	public void aRecreatedMapScreenKeepsOneMapPageAndOneForecastPage() {
		MapActivity activity = TestServer.launch(MapActivity.class);
		activity.findViewById(R.id.tv_select_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After recreation exactly two fragments exist, one map page and one forecast page. The
		// map is shown again even though the forecast tab had been picked.
		MapActivity again = TestServer.recreate(activity);
		assertEquals(2, again.getSupportFragmentManager().getFragments().size());
		assertTrue(again.findViewById(R.id.bmapView_gis).isShown());
		assertFalse(again.findViewById(R.id.tv_forecast).isShown());
	}

	// --- helpers (openFromMenu also serves RankTest) ---

	/** Opens the side menu of the main screen, taps item {@code position} and starts the screen it asks for. */
	static <T extends Activity> T openFromMenu(int position, Class<T> cls) {
		// Launches a fresh main screen, opens its drawer and taps the item, then launches cls with
		// the intent that screen sent.
		NavActivity nav = TestServer.launch(NavActivity.class);
		nav.findViewById(R.id.btn_actionbar_left).performClick();
		ListView menu = (ListView) nav.findViewById(R.id.nav_menu_listview);
		shadowOf(menu).performItemClick(position);
		return TestServer.launch(cls, started(nav, cls));
	}

	/** The last intent {@code from} sent to start {@code cls}. */
	static Intent started(Activity from, Class<?> cls) {
		Intent found = null;
		// Drains every intent the activity has started and keeps the last one aimed at cls. If
		// none is found, the test fails with the class's simple name.
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			if (cls.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		assertNotNull(cls.getSimpleName() + " not started", found);
		return found;
	}

	private static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.bmapView_gis)).getMap();
	}

	private static AQIBase base(Marker m) {
		// Place data travels in the marker's extra Bundle as a Serializable under aqiBase. The
		// own-position marker has null extra info, so this fails on it.
		return (AQIBase) m.getExtraInfo().getSerializable("aqiBase");
	}

	private static Marker marker(BaiduMap map, String name) {
		for (Marker m : map.getMarkers()) {
			if (m.getExtraInfo() != null && name.equals(base(m).getName())) {
				return m;
			}
		}
		// Fails the test when no place marker has this name.
		throw new AssertionError("no marker " + name);
	}

	/** The site type of the place markers now on the map, or null. */
	private static String siteType(BaiduMap map) {
		// Takes the first place marker as representative of all place markers on the map. It
		// returns null when only the own marker, or none, is there.
		for (Marker m : map.getMarkers()) {
			if (m.getExtraInfo() != null) {
				return base(m).getSiteType();
			}
		}
		return null;
	}

	private static String text(BaiduMap map, int id) {
		// Reads a text view inside the current info window, so a window must be open.
		return ((TextView) map.getInfoWindow().getView().findViewById(id)).getText().toString();
	}

	private static String current(String id) {
		return TestServer.api(UrlConstants.aqiGetCityData, "cityId", id).getAsJsonArray().get(0).getAsJsonObject()
				.getAsJsonObject("aqiCurrentDto").get("aqiValue").getAsString();
	}

	private static Activity openFromWindow(Activity activity, BaiduMap map, Class<? extends Activity> cls) {
		// Clicking the window makes the map screen start cls, and that intent is then launched as
		// a real screen.
		map.performInfoWindowClick();
		return TestServer.launch(cls, started(activity, cls));
	}
}
