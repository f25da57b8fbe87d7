// Stands in for the app's AQI backend, which can't be had here: the seed data, the readings in
// readings.csv, and the national AQI rules (HJ 633-2012) applied to them.
package com.zenvobex.epma.product.zj.aqi.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class AqiData {

	static final String[] FACTORS = { "pm25", "pm10", "o3", "co", "no2", "so2" };
	static final String[] NAMES = { "PM2.5", "PM10", "O3", "CO", "NO2", "SO2" };
	/** Concentration breakpoints per factor (µg/m³, CO mg/m³) for IAQI 0,50,...,500 */
	static final double[][] BP = { { 0, 35, 75, 115, 150, 250, 350, 500 }, { 0, 50, 150, 250, 350, 420, 500, 600 },
			{ 0, 160, 200, 300, 400, 800, 1000, 1200 }, { 0, 5, 10, 35, 60, 90, 120, 150 },
			{ 0, 100, 200, 700, 1200, 2340, 3090, 3840 }, { 0, 150, 500, 650, 800, 1600, 2100, 2620 } };
	static final int[] IAQI = { 0, 50, 100, 150, 200, 300, 400, 500 };
	static final String[] CATS = { "优", "良", "轻度污染", "中度污染", "重度污染", "严重污染" };
	static final Color[] COLORS = { new Color(0x00E400), new Color(0xFFFF00), new Color(0xFF7E00),
			new Color(0xFF0000), new Color(0x99004C), new Color(0x7E0023) };
	static final DateTimeFormatter HOUR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	/** A day on the chart's axis: no space, so the app labels the point with it as it is */
	static final DateTimeFormatter AXIS_DAY = DateTimeFormatter.ofPattern("MM-dd");
	static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

	/** A city, county or monitoring site: conc[hour][factor] its hourly readings, daily[day][factor] its daily means */
	static class Place {
		String id, name, kind;
		double lat, lng;
		boolean hot;
		JsonObject city;
		Place parent;
		List<Place> sites = new ArrayList<>(), counties = new ArrayList<>();
		double[][] conc, daily;
	}

	final LocalDateTime newest;
	final int hours, days;
	final List<Place> cities = new ArrayList<>(), sites = new ArrayList<>();
	final Map<String, Place> places = new LinkedHashMap<>();
	final JsonArray users, messages;

	AqiData() throws IOException {
		JsonObject seed;
		try (Reader r = new InputStreamReader(AqiData.class.getResourceAsStream("/aqi-seed.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		users = seed.getAsJsonArray("users");
		messages = seed.getAsJsonArray("messages");
		Map<String, List<double[]>> hourly = new HashMap<>(), daily = new HashMap<>();
		String last = null;
		try (BufferedReader r = new BufferedReader(
				new InputStreamReader(AqiData.class.getResourceAsStream("/readings.csv"), StandardCharsets.UTF_8))) {
			r.readLine();
			for (String line; (line = r.readLine()) != null;) {
				String[] a = line.split(",");
				double[] v = new double[6];
				for (int f = 0; f < 6; f++) {
					v[f] = Double.parseDouble(a[f + 2]);
				}
				boolean hour = a[1].length() > 10;
				(hour ? hourly : daily).computeIfAbsent(a[0], k -> new ArrayList<>()).add(v);
				last = hour ? a[1] : last;
			}
		}
		newest = LocalDateTime.parse(last, HOUR);
		hours = hourly.values().iterator().next().size();
		for (JsonElement e : seed.getAsJsonArray("cities")) {
			JsonObject o = e.getAsJsonObject();
			Place c = place(o.get("id").getAsString(), o.get("name").getAsString(), "城市", o.get("lat").getAsDouble(),
					o.get("lng").getAsDouble(), o, null);
			c.hot = o.has("hot");
			c.conc = hourly.get(c.id).toArray(new double[0][]);
			List<double[]> d = daily.getOrDefault(c.id, new ArrayList<>());
			for (int i = 0, j = 1; i < hours; i = j++) {
				while (j < hours && time(j).getHour() > 0) {
					j++;
				}
				d.add(mean(c.conc, i, j));
			}
			c.daily = d.toArray(new double[0][]);
			// a site or county reads its city's readings × its factor; the city stays the mean of its sites
			JsonArray ss = o.getAsJsonArray("sites");
			double k = 0;
			for (JsonElement s : ss) {
				k += s.getAsJsonArray().get(3).getAsDouble() / ss.size();
			}
			int n = 0;
			for (JsonElement s : ss) {
				JsonArray a = s.getAsJsonArray();
				Place p = place(c.id + String.format("%02d", ++n), a.get(0).getAsString(), "站点", a.get(1).getAsDouble(),
						a.get(2).getAsDouble(), o, c);
				scale(p, c, a.get(3).getAsDouble() / k);
				c.sites.add(p);
				sites.add(p);
			}
			if (o.has("counties")) {
				for (JsonElement s : o.getAsJsonArray("counties")) {
					JsonArray a = s.getAsJsonArray();
					Place p = place(a.get(0).getAsString(), a.get(1).getAsString(), "城市", a.get(2).getAsDouble(),
							a.get(3).getAsDouble(), o, c);
					scale(p, c, a.get(4).getAsDouble() / k);
					p.sites.add(p);
					c.counties.add(p);
				}
			}
			cities.add(c);
		}
		days = cities.get(0).daily.length;
	}

	private Place place(String id, String name, String kind, double lat, double lng, JsonObject city, Place parent) {
		Place p = new Place();
		p.id = id;
		p.name = name;
		p.kind = kind;
		p.lat = lat;
		p.lng = lng;
		p.city = city;
		p.parent = parent;
		places.put(id, p);
		return p;
	}

	private static void scale(Place p, Place c, double k) {
		p.conc = new double[c.conc.length][6];
		p.daily = new double[c.daily.length][6];
		for (int f = 0; f < 6; f++) {
			for (int i = 0; i < c.conc.length; i++) {
				p.conc[i][f] = round(f, c.conc[i][f] * k);
			}
			for (int i = 0; i < c.daily.length; i++) {
				p.daily[i][f] = round(f, c.daily[i][f] * k);
			}
		}
	}

	static double round(int f, double v) {
		return f == 3 ? Math.round(v * 10) / 10.0 : Math.round(v);
	}

	static String text(int f, double v) {
		return f == 3 ? String.valueOf(v) : String.valueOf((long) v);
	}

	LocalDateTime time(int i) {
		return newest.minusHours(hours - 1 - i);
	}

	LocalDate day(int d) {
		return newest.toLocalDate().minusDays(days - 1 - d);
	}

	static int iaqi(int f, double c) {
		double[] b = BP[f];
		if (c <= 0) {
			return 0;
		}
		for (int i = 1; i < b.length; i++) {
			if (c <= b[i]) {
				return (int) Math.ceil((IAQI[i] - IAQI[i - 1]) / (b[i] - b[i - 1]) * (c - b[i - 1]) + IAQI[i - 1]);
			}
		}
		return 500;
	}

	static int aqi(double[] c) {
		int m = 0;
		for (int f = 0; f < 6; f++) {
			m = Math.max(m, iaqi(f, c[f]));
		}
		return m;
	}

	static int level(int aqi) {
		for (int i = 0; i < 5; i++) {
			if (aqi <= IAQI[i + 1]) {
				return i;
			}
		}
		return 5;
	}

	static String category(int aqi) {
		return CATS[level(aqi)];
	}

	/** The factors whose IAQI equals the AQI, when the AQI is above 50 */
	static String chief(double[] c) {
		int a = aqi(c);
		StringBuilder sb = new StringBuilder();
		for (int f = 0; a > 50 && f < 6; f++) {
			if (iaqi(f, c[f]) == a) {
				sb.append(sb.length() > 0 ? "," : "").append(NAMES[f]);
			}
		}
		return sb.toString();
	}

	/** Mean concentrations of the readings [from, to) */
	static double[] mean(double[][] v, int from, int to) {
		double[] m = new double[6];
		for (int f = 0; f < 6; f++) {
			double s = 0;
			for (int i = from; i < to; i++) {
				s += v[i][f];
			}
			m[f] = round(f, s / Math.max(1, to - from));
		}
		return m;
	}

	/** Day index range of a calendar month within the daily means, or null when it has none */
	int[] monthRange(LocalDate month) {
		int from = -1, to = -1;
		for (int i = 0; i < days; i++) {
			if (day(i).withDayOfMonth(1).equals(month)) {
				from = from < 0 ? i : from;
				to = i + 1;
			}
		}
		return from < 0 ? null : new int[] { from, to };
	}

	/** A distribution picture: every cell takes the colour of the nearest city's level */
	byte[] picture(int[] levels) throws IOException {
		int w = 250, h = 220, cell = 10;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		for (int x = 0; x < w; x += cell) {
			for (int y = 0; y < h; y += cell) {
				double lng = 118 + 5.0 * (x + cell / 2) / w, lat = 31.4 - 4.4 * (y + cell / 2) / h;
				int best = -1;
				double bd = 0.7 * 0.7;
				for (int i = 0; i < cities.size(); i++) {
					double d = sq(cities.get(i).lng - lng) + sq(cities.get(i).lat - lat);
					if (d < bd) {
						bd = d;
						best = i;
					}
				}
				if (best >= 0) {
					g.setColor(COLORS[levels[best]]);
					g.fillRect(x, y, cell, cell);
				}
			}
		}
		g.setColor(Color.BLACK);
		for (Place c : cities) {
			g.fillOval((int) ((c.lng - 118) / 5 * w) - 3, (int) ((31.4 - c.lat) / 4.4 * h) - 3, 6, 6);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static double sq(double v) {
		return v * v;
	}
}
