/*
 * Checks the monthly AQI ranking screen against the local test backend. It first asks the backend
 * directly for the expected rankings of two months. It then opens the screen from menu position 1
 * with MapTest.openFromMenu and waits until the list has rendered. Each visible row is compared
 * with the matching JSON entry, first for one month and again after the right-hand selector is
 * clicked. TestServer.start must run before ranking() and the launch, and tearDown destroys
 * whatever was opened.
 */
package com.zenvobex.epma.product.zj.aqi;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zenvobex.epma.product.zj.aqi.activity.RankMonthActivity;
import com.zenvobex.epma.product.zj.aqi.app.UrlConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The monthly ranking, last month and the month before. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RankTest {

	@After
	public void tearDown() {
		// Waits for pending requests and destroys the launched activity, so neither can leak into
		// the next test.
		TestServer.end();
	}

	@Test
	public void listsLastMonthThenTheMonthBefore() {
		TestServer.start();
		// The two arrays, fetched with rankType LM and BLM, decide both when the list counts as
		// ready and what each row must show.
		JsonArray lm = ranking("LM");
		JsonArray blm = ranking("BLM");
		RankMonthActivity activity = MapTest.openFromMenu(1, RankMonthActivity.class);
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_rank);
		TextView left = (TextView) activity.findViewById(R.id.tv_select_left);
		TextView right = (TextView) activity.findViewById(R.id.tv_select_right);

		// 数据截至 12 月：上月为 11 月
		TestServer.await(() -> shown(list, lm) && "10月".equals(right.getText().toString()));
		// The wait already covered the row count and the right-hand label, so the left-hand label
		// must now name the month shown first.
		assertEquals("11月", left.getText().toString());
		assertRows(list, lm);

		// Clicking the right-hand label switches the list to the month before.
		right.performClick();
		TestServer.await(() -> shown(list, blm));
		assertRows(list, blm);
	}

	private static JsonArray ranking(String month) {
		// Both months use the same form apart from rankType, and ask for up to 500 rows starting
		// from the first.
		return TestServer.api(UrlConstants.aqiGetRankingData, "factorType", "aqi", "dateType", "month", "rankType", month,
				"orderType", "0", "areaType", "city", "start", "0", "count", "500").getAsJsonArray();
	}

	private static boolean shown(RecyclerView list, JsonArray rows) {
		// Ready only once the adapter has no queued updates and exactly one child is laid out per
		// expected row; the 1000dp tall window configured on the class is what lets every row be
		// on screen at once.
		return !list.hasPendingAdapterUpdates() && list.getChildCount() == rows.size();
	}

	private static void assertRows(RecyclerView list, JsonArray expected) {
		assertEquals(expected.size(), list.getChildCount());
		// Rows are looked up by adapter position, so position i must be laid out; every text must
		// equal the JSON string exactly.
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(field(expected, i, "rank"), row(list, i, R.id.tv_rank));
			assertEquals(field(expected, i, "cityName"), row(list, i, R.id.tv_name));
			assertEquals(field(expected, i, "chiefPollutant"), row(list, i, R.id.tv_chiefPollutants));
			assertEquals(field(expected, i, "value"), row(list, i, R.id.tv_value));
		}
	}

	private static String field(JsonArray rows, int i, String name) {
		// JsonObject.get returns null for a missing member, which would throw a
		// NullPointerException here.
		return ((JsonObject) rows.get(i)).get(name).getAsString();
	}

	private static String row(RecyclerView list, int i, int id) {
		// findViewByPosition returns null for a position that is not laid out, which makes the
		// next line throw.
		View item = list.getLayoutManager().findViewByPosition(i);
		return ((TextView) item.findViewById(id)).getText().toString();
	}
}
