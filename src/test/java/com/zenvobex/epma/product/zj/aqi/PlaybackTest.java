/*
 * Checks the playback screen against the frame lists the server gives for AQI and PM2.5. It covers
 * each frame's time text and image, the seek bar, play, pause and the switch between types.
 * Expected times and image addresses are read from the times and urls arrays of those answers. A
 * frame counts as loaded once its image is in the image loader's memory cache.
 */
package com.zenvobex.epma.product.zj.aqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.zenvobex.epma.product.zj.aqi.activity.MapValueActivity;
import com.zenvobex.epma.product.zj.aqi.app.UrlConstants;
import com.zenvobex.epma.product.zj.aqi.fragment.map.FragmentAqiMapValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Distribution playback (AQI / PM2.5 frames, seek bar, play and pause). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	@After
	public void tearDown() {
		TestServer.end();
	}

	@Test
	public void framesSeekPlayPauseAndSwitchToPm25() throws Exception {
		// The server is started inside the test rather than in a setUp, while tearDown still ends
		// it.
		TestServer.start();
		JsonObject aqi = TestServer.api(UrlConstants.getSDImgs, "type", "AQI").getAsJsonObject();
		JsonObject pm25 = TestServer.api(UrlConstants.getSDImgs, "type", "PM25").getAsJsonObject();
		MapValueActivity activity = TestServer.launch(MapValueActivity.class);
		ImageView image = (ImageView) activity.findViewById(R.id.image_pm25_gis);
		SeekBar seek = (SeekBar) activity.findViewById(R.id.play_progress_seek);
		TextView time = (TextView) activity.findViewById(R.id.tv_time_aqi_image_gis);
		TestServer.await(() -> time(aqi, 0).equals(time.getText().toString()) && image.getDrawable() != null);
		assertEquals(0, seek.getProgress());
		assertTrue(cached(url(aqi, 0)));

		// 拖动进度条
		seek.setProgress(5);
		// Moving the seek bar shows that frame's time at once, with no waiting.
		assertEquals(time(aqi, 5), time.getText().toString());
		// 播放：3 秒一帧
		TestServer.await(() -> time(aqi, 6).equals(time.getText().toString()));
		assertEquals(6, seek.getProgress());

		// 暂停：不再前进
		activity.findViewById(R.id.btn_start_aqi_image_gis).performClick();
		// 3.5 seconds is longer than one 3-second frame, so a running player would have moved on.
		long end = System.currentTimeMillis() + 3500;
		TestServer.await(() -> System.currentTimeMillis() > end);
		assertEquals(6, seek.getProgress());

		// PM2.5：从第一帧开始
		activity.findViewById(R.id.tv_pm25_image_gis).performClick();
		assertEquals(0, seek.getProgress());
		// 载入时按暂停再按播放：载入完成后照常播放
		activity.findViewById(R.id.btn_start_aqi_image_gis).performClick();
		activity.findViewById(R.id.btn_start_aqi_image_gis).performClick();
		TestServer.await(() -> cached(url(pm25, 0)));
		assertEquals(time(pm25, 0), time.getText().toString());
		// 第一帧载入后重新播放
		FragmentAqiMapValue fragment = (FragmentAqiMapValue) activity.getSupportFragmentManager().getFragments().get(0);
		// timer is a field of FragmentAqiMapValue read directly. Its becoming non-null shows
		// playback started again once the first frame had loaded.
		TestServer.await(() -> fragment.timer != null);
	}

	private static String time(JsonObject frames, int i) {
		return frames.getAsJsonArray("times").get(i).getAsString();
	}

	private static String url(JsonObject frames, int i) {
		return frames.getAsJsonArray("urls").get(i).getAsString();
	}

	private static boolean cached(String url) {
		// True when any bitmap for this address is in ImageLoader's memory cache.
		return !MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty();
	}
}
