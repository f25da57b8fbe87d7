/*
 * Drives the settings screen and the screens it opens against the test backend. It covers the
 * locate switch with followed cities, system messages, about, QR, feedback and the navigation
 * menu. setUp starts the backend and clears the static login flag, and tearDown drains requests
 * and destroys launched activities. Screens are reached by clicking a view and following the
 * started intent with AccountTest.open. Results are checked through the Serial city cache, static
 * state on BaseApplication and AQIDetailFragment, toasts, and the entries the backend stores.
 */
package com.zenvobex.epma.product.zj.aqi;

import static com.zenvobex.epma.product.zj.aqi.AccountTest.open;
import static com.zenvobex.epma.product.zj.aqi.AccountTest.restartApplication;
import static com.zenvobex.epma.product.zj.aqi.AccountTest.text;
import static com.zenvobex.epma.product.zj.aqi.TestServer.city;
import static com.zenvobex.epma.product.zj.aqi.TestServer.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.zenvobex.epma.product.zj.aqi.activity.CityAdd;
import com.zenvobex.epma.product.zj.aqi.activity.MapActivity;
import com.zenvobex.epma.product.zj.aqi.activity.NavActivity;
import com.zenvobex.epma.product.zj.aqi.activity.RankMonthActivity;
import com.zenvobex.epma.product.zj.aqi.activity.SettingAbout;
import com.zenvobex.epma.product.zj.aqi.activity.SettingFeedback;
import com.zenvobex.epma.product.zj.aqi.activity.SettingLogin;
import com.zenvobex.epma.product.zj.aqi.app.BaseApplication;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.cache.Serial;
import com.zenvobex.epma.product.zj.aqi.fragment.AQIDetailFragment;
import com.zenvobex.epma.product.zj.aqi.fragment.activity.SettingActivity;
import com.zenvobex.epma.product.zj.aqi.fragment.activity.SystemMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Settings, system messages, about, feedback, QR, release notes, the menu's items. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The application context, used to read the Serial cache the screens write.
	 */
	Context context;

	@Before
	public void setUp() {
		TestServer.start();
		BaseApplication.isLogin = false;
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		TestServer.end();
	}

	@Test
	public void loggedOutAccountRowOpensLoginAndLocateOffDropsTheLocatedCity() throws Exception {
		follow(city("330100", "杭州", true), city("330200", "宁波", false));
		NavActivity nav = TestServer.launch(NavActivity.class);
		// Both followed cities must have detail pages before locate is switched off, or the drop
		// to one page would prove nothing.
		TestServer.await(() -> AQIDetailFragment.fragmentList.size() == 2);
		SettingActivity settings = open(nav.findViewById(R.id.btn_actionbar_share), nav, SettingActivity.class);
		// When logged out, the login prompt shows and the account info is INVISIBLE.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_login_sys_setting).getVisibility());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.layout_acount_info_sys_setting).getVisibility());
		open(settings.findViewById(R.id.layout_account_sys_setting), settings, SettingLogin.class);

		Switch locate = (Switch) settings.findViewById(R.id.switch_locate_sys_setting);
		assertTrue(locate.isChecked());
		// Switching locate off removes the located city from the saved list, the detail pages and
		// the title, leaving 宁波.
		locate.performClick();
		ArrayList<CityInfoDto> saved = Serial.readCityInfoList(context, "CityInfoList.ser");
		assertEquals(1, saved.size());
		assertEquals("宁波", saved.get(0).getCityName());
		assertEquals(1, AQIDetailFragment.fragmentList.size());
		assertEquals("宁波", text(nav, R.id.tv_title_actionbar));

		// After a restart, the off setting must show in both BaseApplication.isLocateCity and the
		// switch.
		restartApplication();
		assertFalse(BaseApplication.isLocateCity);
		Activity again = TestServer.launch(SettingActivity.class);
		assertFalse(((Switch) again.findViewById(R.id.switch_locate_sys_setting)).isChecked());
	}

	@Test
	public void locateOffWithOnlyTheLocatedCityOpensCityAdd() throws Exception {
		follow(city("330100", "杭州", true));
		NavActivity nav = TestServer.launch(NavActivity.class);
		SettingActivity settings = open(nav.findViewById(R.id.btn_actionbar_share), nav, SettingActivity.class);
		// With the located city as the only one, switching locate off empties the list, finishes
		// settings and sends the user to CityAdd.
		settings.findViewById(R.id.switch_locate_sys_setting).performClick();
		assertTrue(Serial.readCityInfoList(context, "CityInfoList.ser").isEmpty());
		assertTrue(settings.isFinishing());
		assertEquals(CityAdd.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messagesListTheServersMessages() {
		Activity settings = TestServer.launch(SettingActivity.class);
		Activity messages = open(settings.findViewById(R.id.tv_msg), settings, SystemMessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.listview_system_message);
		// The backend returns three messages; the first row shows its title and its time as text.
		TestServer.await(() -> list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("空气质量预报", ((android.widget.TextView) first.findViewById(R.id.title_system_message_list_item)).getText().toString());
		assertEquals("2026-12-15 10:00", ((android.widget.TextView) first.findViewById(R.id.date_system_message_list_item)).getText().toString());
	}

	@Test
	public void aboutShowsTheVersionAndFeedbackIsSentOnlyWithText() {
		Activity settings = TestServer.launch(SettingActivity.class);
		Activity about = open(settings.findViewById(R.id.tv_about), settings, SettingAbout.class);
		// The about screen must show version 1.0.0, and its QR row must open SettingQR.
		assertEquals("1.0.0", text(about, R.id.tv_version_setting_about));
		assertNotNull(open(about.findViewById(R.id.layout_qr_setting_about), about,
				com.zenvobex.epma.product.zj.aqi.activity.SettingQR.class));

		Activity feedback = open(about.findViewById(R.id.layout_feedback_setting_about), about, SettingFeedback.class);
		// Counting the stored entries first keeps the check valid however much feedback earlier
		// tests sent to the shared backend.
		int before = TestServer.server().feedbacks().size();
		// Sending with empty text only shows a prompt toast and stores nothing.
		feedback.findViewById(R.id.btn_actionbar_right).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		// nanoTime makes the text unique, so the stored entry can be known to be this one.
		String content = "希望增加区县的历史数据 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.et_feedback_setting_feedback)).setText(content);
		feedback.findViewById(R.id.btn_actionbar_right).performClick();
		// The activity finishes once the backend has replied.
		TestServer.await(feedback::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, TestServer.server().feedbacks().size());
		assertEquals(content, TestServer.server().feedbacks().get(before).get("content"));
	}

	@Test
	public void menuItemsOpenMapRankingAndAboutAndMarkTheChosenRow() {
		NavActivity nav = TestServer.launch(NavActivity.class);
		ListView menu = (ListView) nav.findViewById(R.id.nav_menu_listview);
		Class<?>[] targets = { MapActivity.class, RankMonthActivity.class, SettingAbout.class };
		for (int i = 0; i < targets.length; i++) {
			// Items 0 to 2 open the map, the ranking and about. The clicked row gets a background,
			// and the next row (wrapping back to 0 after 2) has none.
			shadowOf(menu).performItemClick(i);
			assertTrue(startedNames(nav).contains(targets[i].getName()));
			assertNotNull(menu.getAdapter().getView(i, null, menu).getBackground());
			assertNull(menu.getAdapter().getView((i + 1) % 3, null, menu).getBackground());
		}
	}

	private static java.util.List<String> startedNames(Activity a) {
		java.util.List<String> names = new ArrayList<>();
		// Drains every intent started so far, so the check holds whatever else the click starts,
		// and the next item's check sees only its own starts.
		for (android.content.Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}
}
