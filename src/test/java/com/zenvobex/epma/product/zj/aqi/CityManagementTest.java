/*
 * Walks the city-following screens under Robolectric against TestServer. The followed list lives
 * in Serial storage under Constants.CITY_INFO_LIST. follow() writes it before a screen opens, and
 * followed() reads the names back in stored order, so assertions see exactly what the screens
 * saved. Screens are opened by tapping a view and launching the next intent the application
 * recorded. assertMainShows checks the main screen through AQIDetailFragment's static page list
 * and adapter plus the action bar title.
 */
package com.zenvobex.epma.product.zj.aqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvobex.epma.product.zj.aqi.activity.CityAdd;
import com.zenvobex.epma.product.zj.aqi.activity.CityCountyAdd;
import com.zenvobex.epma.product.zj.aqi.activity.CityCountySelected;
import com.zenvobex.epma.product.zj.aqi.activity.CityManager;
import com.zenvobex.epma.product.zj.aqi.activity.NavActivity;
import com.zenvobex.epma.product.zj.aqi.app.Constants;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataBean;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 城市管理：省内城市与县城、搜索、热门城市、关注规则、列表与侧滑删除
 */
@RunWith(RobolectricTestRunner.class)
public class CityManagementTest {

	private Context context;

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
	public void provinceCityThenCountyIsFollowedAndShownOnTheMainScreen() throws Exception {
		// Hangzhou is already followed, so the county list must mark it.
		follow(city("330100", "杭州"));
		NavActivity nav = startMain();
		CityManager manager = tap(nav, R.id.btn_actionbar_right, CityManager.class);
		CityAdd add = tap(manager, R.id.tv_cityadd_city_manager, CityAdd.class);
		CityCountySelected selected = tap(add, R.id.btn_check_city_add, CityCountySelected.class);

		ListView cities = (ListView) selected.findViewById(R.id.lv_city_county_add);
		// The city list fills only after the server replies.
		TestServer.await(() -> cities.getAdapter() != null);
		assertEquals(Arrays.asList("杭州", "宁波", "温州", "嘉兴", "湖州", "绍兴", "金华", "衢州",
				"舟山", "台州", "丽水"), rowTexts(cities, R.id.tv_cityname_city_county_add));

		cities.performItemClick(null, 0, 0);
		CityCountyAdd county = started(CityCountyAdd.class);
		ListView counties = (ListView) county.findViewById(R.id.lv_city_county_add);
		TestServer.await(() -> counties.getAdapter() != null);
		assertEquals(Arrays.asList("杭州", "建德", "桐庐", "淳安"),
				rowTexts(counties, R.id.tv_cityname_city_county_add));
		// 已关注的杭州有标记，点它只提示
		assertEquals(View.VISIBLE, row(counties, 0).findViewById(R.id.iv_selected_city_county_add)
				.getVisibility());
		assertEquals(View.INVISIBLE, row(counties, 1).findViewById(R.id.iv_selected_city_county_add)
				.getVisibility());
		// Tapping a followed county only shows a toast (the message ends with a space) and leaves
		// the list as it was.
		counties.performItemClick(null, 0, 0);
		assertEquals("该城市已关注！ ", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("杭州"), followed());

		// Tapping an unfollowed county appends it and caches its data under its id plus
		// CITY_DATA_BEAN. The screen closes, and the main screen gains a page titled with the new
		// city.
		counties.performItemClick(null, 1, 1);
		assertTrue(county.isFinishing());
		assertEquals(Arrays.asList("杭州", "建德"), followed());
		assertEquals("建德", Serial.readCityDataBean(context, "330182" + Constants.CITY_DATA_BEAN)
				.getCityInfoDto().getCityName());
		assertMainShows(nav, 2, "建德");
	}

	@Test
	public void onAFirstStartMoreCitiesListsACityWithItsCounties() throws Exception {
		NavActivity nav = startMain();
		// With no followed city, the main screen starts the add screen by itself some time after
		// launch, so the test waits for the started intent.
		TestServer.await(() -> shadowOf(nav).peekNextStartedActivity() != null);
		CityAdd add = started(CityAdd.class);
		CityCountySelected selected = tap(add, R.id.btn_check_city_add, CityCountySelected.class);
		ListView cities = (ListView) selected.findViewById(R.id.lv_city_county_add);
		TestServer.await(() -> cities.getAdapter() != null);

		// Position 2 is 温州 in the server's list; its county list starts with the city itself.
		cities.performItemClick(null, 2, 2);
		CityCountyAdd county = started(CityCountyAdd.class);
		ListView counties = (ListView) county.findViewById(R.id.lv_city_county_add);
		TestServer.await(() -> counties.getAdapter() != null);
		assertEquals(Arrays.asList("温州", "瑞安", "乐清"),
				rowTexts(counties, R.id.tv_cityname_city_county_add));
		counties.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("瑞安"), followed());
		assertMainShows(nav, 1, "瑞安");
	}

	@Test
	public void followingRefusesAFollowedCityAndASeventeenth() throws Exception {
		follow(city("330100", "杭州"));
		CityAdd add = TestServer.launch(CityAdd.class);
		TestServer.await(() -> hotCells(add).size() > 0);
		hotCell(add, "杭州").performClick();
		assertEquals("该城市已关注！ ", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(Arrays.asList("杭州"), followed());

		// Sixteen cities with ids 90 to 915; follow replaces the stored list, so exactly sixteen
		// are followed.
		ArrayList<CityInfoDto> sixteen = new ArrayList<CityInfoDto>();
		for (int i = 0; i < 16; i++) {
			sixteen.add(city("9" + i, "城市" + i));
		}
		follow(sixteen.toArray(new CityInfoDto[0]));
		CityAdd full = TestServer.launch(CityAdd.class);
		TestServer.await(() -> hotCells(full).size() > 0);
		hotCell(full, "宁波").performClick();
		// The seventeenth is refused with a toast and the screen stays open.
		assertEquals("关注的城市不能多于16个！ ", ShadowToast.getTextOfLatestToast());
		assertFalse(full.isFinishing());
		assertEquals(16, followed().size());
	}

	@Test
	public void searchListsMatchesAndTappingOneFollowsIt() throws Exception {
		follow(city("330100", "杭州"));
		NavActivity nav = startMain();
		CityManager manager = tap(nav, R.id.btn_actionbar_right, CityManager.class);
		CityAdd add = tap(manager, R.id.tv_cityadd_city_manager, CityAdd.class);
		// Five hot cities come from the server; the already followed one shows the selected mark.
		TestServer.await(() -> hotCells(add).size() == 5);
		assertEquals(View.VISIBLE, hotCell(add, "杭州").findViewById(R.id.iv_selected_city_add)
				.getVisibility());

		((EditText) add.findViewById(R.id.et_city_add_search)).setText("州");
		ListView results = (ListView) add.findViewById(R.id.listview_city_add_search);
		TestServer.await(() -> results.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, results.getVisibility());
		// Compared as sets because only the matches, not their order, are fixed.
		assertEquals(new HashSet<String>(Arrays.asList("杭州", "温州", "湖州", "衢州", "台州")),
				new HashSet<String>(rowTexts(results, R.id.tv_city_name_city_search)));
		// The row index of 温州 is looked up so the click does not depend on the result order.
		int wenzhou = rowTexts(results, R.id.tv_city_name_city_search).indexOf("温州");
		assertEquals(View.INVISIBLE, row(results, wenzhou).findViewById(R.id.iv_selected_city_search)
				.getVisibility());

		results.performItemClick(null, wenzhou, wenzhou);
		assertTrue(add.isFinishing());
		assertEquals(Arrays.asList("杭州", "温州"), followed());
		assertMainShows(nav, 2, "温州");
	}

	@Test
	public void managerShowsCachedAqiAndASwipedRowIsDeleted() throws Exception {
		follow(city("330100", "杭州"), city("330200", "宁波"));
		NavActivity nav = startMain();
		// The main screen fetches and caches each city's AQI, and the manager must show the same
		// values, so the test waits for both.
		TestServer.await(() -> cachedAqi("330100") != null && cachedAqi("330200") != null);
		CityManager manager = tap(nav, R.id.btn_actionbar_right, CityManager.class);
		ListView list = (ListView) manager.findViewById(R.id.swipelist_city_manager);
		// Runs pending main-thread work so the list is laid out and its rows have children and
		// widths.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("杭州", "宁波"), rowTexts(list, R.id.tv_cityname_city_manager));
		assertEquals(Arrays.asList(cachedAqi("330100"), cachedAqi("330200")),
				rowTexts(list, R.id.tv_aqi_value_city_manager));

		// 向左滑开第一行，露出删除按钮，再点删除
		View first = list.getChildAt(0);
		View front = first.findViewById(R.id.swipeListfront);
		View back = first.findViewById(R.id.swipeListback);
		float y = first.getHeight() / 2f;
		// Ten pixels from the right edge lies over the front view's AQI value, with the delete
		// button behind it.
		float x = list.getWidth() - 10;
		assertTrue(back.getWidth() > 0);
		// 点一下未滑开的行（AQI 数值处，其下是删除按钮）不删除
		swipe(list, x, x, y);
		assertEquals(Arrays.asList("杭州", "宁波"), followed());
		// Dragging left by the delete button's width opens the row; the front view must then sit
		// translated by exactly that width, within half a pixel.
		swipe(list, x, x - back.getWidth(), y);
		assertEquals(-back.getWidth(), front.getTranslationX(), 0.5f);
		// The same tap now reaches the uncovered delete button, removing 杭州 from storage, from the
		// list and from the main screen.
		swipe(list, x, x, y);

		assertEquals(Arrays.asList("宁波"), followed());
		assertEquals(Arrays.asList("宁波"), rowTexts(list, R.id.tv_cityname_city_manager));
		assertMainShows(nav, 1, "宁波");
	}

	private void assertMainShows(NavActivity nav, int pages, String title) {
		// Both the static fragment list and the pager adapter must agree on the page count.
		assertEquals(pages, AQIDetailFragment.fragmentList.size());
		assertEquals(pages, AQIDetailFragment.myFragmentPagerAdapter.getCount());
		assertEquals(title, ((TextView) nav.findViewById(R.id.tv_title_actionbar)).getText()
				.toString());
	}

	private void swipe(View view, float fromX, float toX, float y) {
		// Plays a drag as a down event, five evenly spaced moves 10 ms apart, and an up event at
		// 60 ms. For example, from 1070 to 870 the moves land at 1030, 990, 950, 910 and 870;
		// fromX equal to toX makes a plain tap. The looper then idles one second so settle
		// animations and posted work finish.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			float x = fromX + (toX - fromX) * i / 5;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private NavActivity startMain() {
		NavActivity nav = TestServer.launch(NavActivity.class);
		// Lets the launch's posted work run before the test looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return nav;
	}

	private <T extends Activity> T tap(Activity from, int id, Class<T> next) {
		from.findViewById(id).performClick();
		return started(next);
	}

	private <T extends Activity> T started(Class<T> cls) {
		// Takes the next intent from the application's record of started activities, not from one
		// activity's record, and fails if it is not for cls.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return TestServer.launch(cls, intent);
	}

	private View row(ListView list, int position) {
		// Builds a new row view from the adapter with no recycled view, so rows off screen can be
		// read as well.
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> rowTexts(ListView list, int textId) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private List<View> hotCells(Activity add) {
		List<View> cells = new ArrayList<View>();
		ViewGroup table = (ViewGroup) add.findViewById(R.id.table_layout_city_add);
		// The hot-city table holds rows of cells; the cells are flattened row by row.
		for (int i = 0; i < table.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) table.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				cells.add(row.getChildAt(j));
			}
		}
		return cells;
	}

	private View hotCell(Activity add, String name) {
		for (View cell : hotCells(add)) {
			if (name.equals(((TextView) cell.findViewById(R.id.tv_name_city_add)).getText().toString())) {
				return cell;
			}
		}
		// Failing here names the missing city instead of returning a null view.
		throw new AssertionError("no hot city " + name);
	}

	private String cachedAqi(String cityId) {
		// Returns null when nothing is cached yet or the read throws, so the await keeps polling.
		try {
			CityDataBean bean = Serial.readCityDataBean(context, cityId + Constants.CITY_DATA_BEAN);
			return bean.getAqiCurrentDto() == null ? null : bean.getAqiCurrentDto().getAqiValue();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only the id and name are set.
	 */
	private static CityInfoDto city(String id, String name) {
		CityInfoDto city = new CityInfoDto();
		city.setCityId(id);
		city.setCityName(name);
		return city;
	}

	private void follow(CityInfoDto... cities) {
		// Passes a new ArrayList built from the arguments to storage.
		Serial.saveCityInfoList(context, Constants.CITY_INFO_LIST,
				new ArrayList<CityInfoDto>(Arrays.asList(cities)));
	}

	private List<String> followed() throws Exception {
		List<String> names = new ArrayList<String>();
		for (CityInfoDto city : Serial.readCityInfoList(context, Constants.CITY_INFO_LIST)) {
			names.add(city.getCityName());
		}
		return names;
	}
}
