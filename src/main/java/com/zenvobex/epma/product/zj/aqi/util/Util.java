/*
 * Static helpers: a two-pass box blur for bitmaps, a server URL for an icon id, a thirty-minute
 * age check for cached data, and Chinese month, day and weekday labels parsed from yyyy-MM-dd
 * strings.
 */
package com.zenvobex.epma.product.zj.aqi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import android.graphics.Bitmap;

import com.zenvobex.epma.product.common.app.CommonIPPort;
import com.zenvobex.epma.product.zj.aqi.app.UrlConstants;

/**
 * 通用工具：模糊图片、图片地址、缓存时效、日期显示
 */
public class Util {

	private static final long CACHE_TIME = 30 * 60 * 1000L;// 缓存有效期30分钟
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since Calendar numbers Sunday as 1.
	 */
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 盒式模糊，返回新的位图（原图不变）
	 */
	public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (sentBitmap == null) {
			return null;
		}
		int w = sentBitmap.getWidth();
		int h = sentBitmap.getHeight();
		int[] pix = new int[w * h];
		sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Blurs rows of pix into temp transposed, then blurs temp's rows (the original columns)
		// back into pix, so one row routine does both directions; a radius of zero or less copies
		// the pixels unchanged.
		if (radius > 0) {
			int[] temp = new int[w * h];
			blurRows(pix, temp, w, h, radius);
			blurRows(temp, pix, h, w, radius);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 对每一行做滑动窗口平均，结果转置写入out
	 */
	private static void blurRows(int[] in, int[] out, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int[] sum = new int[4];
			for (int i = -r; i <= r; i++) {
				// Primes the window for x = 0 with 2r+1 samples, clamping indices so edge pixels
				// repeat; with r = 2 it holds pixels 0,0,0,1,2.
				add(sum, in[row + Math.max(0, Math.min(w - 1, i))], 1);
			}
			for (int x = 0; x < w; x++) {
				out[x * h + y] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
				// Slides the window one step: adds the pixel entering at x+r+1 and removes the one
				// leaving at x-r, both clamped to the row.
				add(sum, in[row + Math.min(w - 1, x + r + 1)], 1);
				add(sum, in[row + Math.max(0, x - r)], -1);
			}
		}
	}

	private static void add(int[] sum, int color, int sign) {
		// The unsigned shift keeps the alpha channel positive.
		sum[0] += sign * (color >>> 24);
		sum[1] += sign * (color >> 16 & 0xff);
		sum[2] += sign * (color >> 8 & 0xff);
		sum[3] += sign * (color & 0xff);
	}

	/**
	 * 服务器图片地址
	 */
	public static String generalURLSingle(String iconId) {
		// The system property aqi.server, when set, replaces the base server address.
		return System.getProperty("aqi.server", CommonIPPort.BASE_SERVER)
				+ UrlConstants.getPicResource + "?id=" + iconId;
	}

	/**
	 * 数据是否已过期（超过30分钟）
	 */
	public static boolean judgeTime(long time) {
		return System.currentTimeMillis() - time > CACHE_TIME;
	}

	/**
	 * 地图标记缓存是否已过期（超过30分钟）
	 */
	public static boolean judgeTimeGis(long time) {
		return judgeTime(time);
	}

	/**
	 * "yyyy-MM-dd..." 转为星期，如"周一"；无法解析时为""
	 */
	public static String convertDateToWeekSmall(String date) {
		Calendar calendar = parseDate(date);
		return calendar == null ? "" : WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * "yyyy-MM-dd..." 转为月日和星期，如"5月1日 周日"；无法解析时为""
	 */
	public static String convertDateToMonthDateAndWeek(String date) {
		Calendar calendar = parseDate(date);
		if (calendar == null) {
			return "";
		}
		return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日 "
				+ WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	private static Calendar parseDate(String date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// Strict parsing rejects out-of-range months or days; only the leading yyyy-MM-dd is read,
		// so trailing text such as a time is allowed.
		format.setLenient(false);
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date.trim()));
			return calendar;
		} catch (ParseException e) {
			return null;
		}
	}
}
