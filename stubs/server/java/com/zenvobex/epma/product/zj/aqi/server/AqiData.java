// Stands in for the app's AQI backend, which can't be had here: the seed data, the hourly
// readings generated from it, and the national AQI rules (HJ 633-2012) applied to them.
package com.zenvobex.epma.product.zj.aqi.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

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
	static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

	/** A city, county or monitoring site; conc[hour][factor] holds its readings */
	static class Place {
		String id, name, kind;
		double lat, lng;
		boolean hot;
		JsonObject city;
		Place parent;
		List<Place> sites = new ArrayList<>(), counties = new ArrayList<>();
		double[][] conc;
	}

	final LocalDateTime newest;
	final int hours;
	final List<Place> cities = new ArrayList<>(), sites = new ArrayList<>();
	final Map<String, Place> places = new LinkedHashMap<>();
	final JsonArray users, messages;

	AqiData() throws IOException {
		JsonObject seed;
		try (Reader r = new InputStreamReader(AqiData.class.getResourceAsStream("/aqi-seed.json"), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		newest = LocalDateTime.parse(seed.get("newest").getAsString(), MINUTE);
		hours = seed.get("days").getAsInt() * 24;
		users = seed.getAsJsonArray("users");
		messages = seed.getAsJsonArray("messages");
		for (JsonElement e : seed.getAsJsonArray("cities")) {
			JsonObject o = e.getAsJsonObject();
			Place c = place(o.get("id").getAsString(), o.get("name").getAsString(), "城市", o.get("lat").getAsDouble(),
					o.get("lng").getAsDouble(), o, null);
			c.hot = o.has("hot");
			double[] base = new double[6];
			for (int f = 0; f < 6; f++) {
				base[f] = o.getAsJsonArray("base").get(f).getAsDouble();
			}
			double[] episode = episodes(Long.parseLong(c.id));
			int n = 0;
			for (JsonElement s : o.getAsJsonArray("sites")) {
				JsonArray a = s.getAsJsonArray();
				Place p = place(c.id + String.format("%02d", ++n), a.get(0).getAsString(), "站点", a.get(1).getAsDouble(),
						a.get(2).getAsDouble(), o, c);
				p.conc = readings(Long.parseLong(p.id), base, a.get(3).getAsDouble(), episode);
				c.sites.add(p);
				sites.add(p);
			}
			c.conc = mean(c.sites);
			if (o.has("counties")) {
				for (JsonElement s : o.getAsJsonArray("counties")) {
					JsonArray a = s.getAsJsonArray();
					Place p = place(a.get(0).getAsString(), a.get(1).getAsString(), "城市", a.get(2).getAsDouble(),
							a.get(3).getAsDouble(), o, c);
					p.conc = readings(Long.parseLong(p.id), base, a.get(4).getAsDouble(), episode);
					p.sites.add(p);
					c.counties.add(p);
				}
			}
			cities.add(c);
		}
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

	/** Day factors of a city: a seeded random walk, so polluted and clean spells last a few days */
	private double[] episodes(long seed) {
		Random r = new Random(seed * 31);
		double[] ep = new double[hours / 24 + 2];
		double x = 0;
		for (int d = 0; d < ep.length; d++) {
			x = 0.7 * x + 0.3 * r.nextGaussian();
			ep[d] = Math.exp(x);
		}
		return ep;
	}

	/** Hourly readings of one site: base × scale × day factor × season × time of day × noise */
	private double[][] readings(long seed, double[] base, double scale, double[] episode) {
		Random r = new Random(seed);
		double[][] v = new double[hours][6];
		LocalDate first = time(0).toLocalDate();
		for (int i = 0; i < hours; i++) {
			LocalDateTime t = time(i);
			int h = t.getHour();
			double ep = episode[(int) ChronoUnit.DAYS.between(first, t.toLocalDate())];
			double season = (double) i / hours;
			for (int f = 0; f < 6; f++) {
				double k;
				if (f == 2) {
					k = (0.3 + 1.1 * Math.max(0, Math.sin(Math.PI * (h - 7) / 13.0))) * (1.15 - 0.3 * season) / Math.sqrt(ep);
				} else {
					k = (1 + (f == 0 || f == 1 ? 0.2 : 0.3) * Math.cos(Math.PI * (h - 8) / 6.0)) * (0.85 + 0.3 * season) * ep;
				}
				v[i][f] = round(f, base[f] * scale * k * (0.85 + 0.3 * r.nextDouble()));
			}
		}
		return v;
	}

	private double[][] mean(List<Place> ps) {
		double[][] v = new double[hours][6];
		for (int i = 0; i < hours; i++) {
			for (int f = 0; f < 6; f++) {
				double s = 0;
				for (Place p : ps) {
					s += p.conc[i][f];
				}
				v[i][f] = round(f, s / ps.size());
			}
		}
		return v;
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

	/** Mean concentrations of a place over the hours [from, to) */
	static double[] mean(Place p, int from, int to) {
		double[] m = new double[6];
		for (int f = 0; f < 6; f++) {
			double s = 0;
			for (int i = from; i < to; i++) {
				s += p.conc[i][f];
			}
			m[f] = round(f, s / Math.max(1, to - from));
		}
		return m;
	}

	/** Hour index range of a calendar month within the readings, or null when it has none */
	int[] monthRange(LocalDate month) {
		int from = -1, to = -1;
		for (int i = 0; i < hours; i++) {
			if (time(i).getYear() == month.getYear() && time(i).getMonth() == month.getMonth()) {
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
