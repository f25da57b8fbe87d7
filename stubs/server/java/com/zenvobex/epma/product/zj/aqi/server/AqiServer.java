// Stands in for the app's AQI backend, which can't be had here: a loopback HTTP server answering
// every path the app calls, by the protocol {"code":1,"data":...,"errorMsg":null}, from the seed data.
package com.zenvobex.epma.product.zj.aqi.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.zenvobex.epma.product.zj.aqi.server.AqiData.Place;

public class AqiServer {

	private static final String S = "/mobile/mobile/service/";
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHH");
	private static final Gson GSON = new GsonBuilder().serializeNulls().create();

	/** An account as the app sees it; the password stays out of the JSON */
	static class User {
		String id, userName, nickName, phone, email, iconId, sessionId;
		transient String password;
	}

	/** A refused request: answered with code 0 and this message */
	static class Fail extends Exception {
		Fail(String msg) {
			super(msg);
		}
	}

	private final AqiData data;
	private final HttpServer http;
	private final Map<String, User> users = new ConcurrentHashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final List<Map<String, String>> feedbacks = Collections.synchronizedList(new ArrayList<>());
	private volatile Map<String, String> lastDevice;

	private AqiServer(int port) throws IOException {
		data = new AqiData();
		for (JsonElement e : data.users) {
			JsonObject o = e.getAsJsonObject();
			User u = newUser(o.get("userName").getAsString(), o.get("nickName").getAsString(), o.get("email").getAsString(),
					o.get("phone").getAsString(), o.get("iconId").getAsString(), o.get("password").getAsString());
			users.put(u.userName, u);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "aqi-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on 127.0.0.1; port 0 takes any free port */
	public static AqiServer start(int port) {
		System.setProperty("java.awt.headless", "true");
		try {
			return new AqiServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The feedback received so far (userId, content) */
	public List<Map<String, String>> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	/** The parameters of the last saveAndroidDevice call, or null */
	public Map<String, String> lastDevice() {
		return lastDevice;
	}

	public static void main(String[] args) throws InterruptedException {
		AqiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (path.startsWith("/pic/") || path.equals("/aqps/file/getPic.do")) {
				byte[] img = picture(path, form(ex.getRequestURI().getRawQuery()));
				if (img == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, img.length > 1 && img[1] == 'P' ? "image/png" : "image/jpeg", img);
				}
				return;
			}
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			if (type == null || !type.startsWith("multipart/")) {
				p.putAll(form(new String(body, StandardCharsets.UTF_8)));
			}
			Object result = route(path, p, type, body);
			if (result == this) {
				send(ex, 404, "application/json;charset=UTF-8", json(0, null, "接口不存在"));
			} else {
				send(ex, 200, "application/json;charset=UTF-8", json(1, result, null));
			}
		} catch (Fail f) {
			send(ex, 200, "application/json;charset=UTF-8", json(0, null, f.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", json(0, null, "服务器内部错误"));
		}
	}

	/** The data answered for a path; this server itself when the path is unknown */
	private Object route(String path, Map<String, String> p, String type, byte[] body) throws Exception {
		switch (path) {
		case S + "aqiGetCityDataDto.do":
			return List.of(cityData(place(p.get("cityId"))));
		case S + "aqiGetHistoryDataDetailByCityId.do":
			return history(place(p.get("cityId")), p.get("factorType"), p.get("dateType"));
		case S + "aqiGetChildMonitorsByCityId.do": {
			List<Object> out = new ArrayList<>();
			for (Place s : place(p.get("cityId")).sites) {
				out.add(current(s, data.hours - 1));
			}
			return out;
		}
		case S + "aqiGetNextChildCityInfos.do": {
			String id = p.getOrDefault("cityId", "");
			if (id.isEmpty()) {
				return infos(data.cities);
			}
			return infos(place(id).counties);
		}
		case S + "aqiSearchCityInfosByCityName.do": {
			String name = p.getOrDefault("cityName", "").trim();
			List<Place> ps = new ArrayList<>();
			for (Place c : data.places.values()) {
				if (!name.isEmpty() && !"站点".equals(c.kind) && c.name.contains(name)) {
					ps.add(c);
				}
			}
			return infos(ps);
		}
		case S + "aqiGetHotCity.do": {
			List<Place> ps = new ArrayList<>();
			for (Place c : data.cities) {
				if (c.hot) {
					ps.add(c);
				}
			}
			return infos(ps);
		}
		case S + "aqiGetCityIdByLocation.do":
			return locate(p.get("latitude"), p.get("longitude"));
		case S + "aqiGetRankingData.do":
			return ranking(p.get("rankType"), p.get("dateType"), p.get("start"), p.get("count"));
		case S + "aqiGetAQI_GIS_Data.do": {
			boolean bySite = "3".equals(p.get("area")) || "4".equals(p.get("area"));
			List<Object> out = new ArrayList<>();
			for (Place c : bySite ? data.sites : data.cities) {
				int a = AqiData.aqi(c.conc[data.hours - 1]);
				out.add(m("id", c.id, "name", c.name, "aqiValue", "" + a, "aqiType", AqiData.category(a), "siteType", c.kind,
						"latitude", "" + c.lat, "longitude", "" + c.lng));
			}
			return out;
		}
		case S + "aqiGetPublisImg.do":
			return forecast();
		case S + "aqiGetSDImgs.do":
			return frames(p.get("type"));
		case S + "aqiUserLogin1.do": {
			User u = users.get(p.getOrDefault("userName", ""));
			if (u == null || !u.password.equals(p.get("password"))) {
				throw new Fail("用户名或密码错误");
			}
			u.sessionId = UUID.randomUUID().toString();
			return u;
		}
		case S + "aqiRegisterUser.do": {
			String name = p.getOrDefault("userName", "");
			if (name.isEmpty() || p.getOrDefault("password", "").isEmpty()) {
				throw new Fail("用户名和密码不能为空");
			}
			synchronized (users) {
				if (users.containsKey(name)) {
					throw new Fail("用户名已存在");
				}
				User u = newUser(name, p.get("nickName"), p.get("email"), p.get("phone"), p.get("iconId"), p.get("password"));
				users.put(name, u);
				return u;
			}
		}
		case S + "judgeUserNameIsRepeat.do":
			return String.valueOf(!users.containsKey(p.getOrDefault("userName", "")));
		case S + "aqiModifyUserInfo.do": {
			User u = null;
			for (User x : users.values()) {
				u = x.id.equals(p.get("userId")) ? x : u;
			}
			if (u == null) {
				throw new Fail("用户不存在");
			}
			// each field sent is stored as sent, an empty one included
			u.nickName = p.getOrDefault("nickName", u.nickName);
			u.phone = p.getOrDefault("phone", u.phone);
			u.email = p.getOrDefault("email", u.email);
			return u;
		}
		case S + "aqiGetPass.do": {
			User u = users.get(p.getOrDefault("userName", ""));
			if (u == null) {
				throw new Fail("用户不存在");
			}
			if (u.email == null || !u.email.contains("@")) {
				throw new Fail("该用户未设置邮箱");
			}
			return "密码已发送至邮箱 " + u.email.charAt(0) + "***" + u.email.substring(u.email.indexOf('@'));
		}
		case S + "aqiSaveAndroidDevice.do":
			lastDevice = Collections.unmodifiableMap(new HashMap<>(p));
			return "true";
		case S + "aqiAddFeedBack.do":
			if (p.getOrDefault("content", "").trim().isEmpty()) {
				throw new Fail("反馈内容不能为空");
			}
			feedbacks.add(Map.of("userId", p.getOrDefault("userId", ""), "content", p.get("content")));
			return "感谢您的反馈";
		case S + "aqiSearchPushed.do":
			return data.messages;
		case "/mobile/mobile/upload.do": {
			byte[] file = part(type, body);
			if (file == null || file.length == 0) {
				throw new Fail("上传文件为空");
			}
			String id = "f" + (files.size() + 1);
			files.put(id, file);
			return id;
		}
		default:
			return this;
		}
	}

	private User newUser(String name, String nick, String email, String phone, String icon, String pwd) {
		User u = new User();
		u.id = String.valueOf(users.size() + 1);
		u.userName = name;
		u.nickName = or(nick, name);
		u.email = or(email, "");
		u.phone = or(phone, "");
		u.iconId = or(icon, "");
		u.password = pwd;
		u.sessionId = UUID.randomUUID().toString();
		return u;
	}

	private static String or(String v, String dflt) {
		return v == null || v.isEmpty() ? dflt : v;
	}

	private Place place(String id) throws Fail {
		Place p = id == null ? null : data.places.get(id);
		if (p == null) {
			throw new Fail("城市不存在");
		}
		return p;
	}

	private Map<String, Object> cityData(Place p) {
		JsonObject c = p.city;
		LocalDate yesterday = data.newest.toLocalDate().minusDays(1);
		List<Object> weather = new ArrayList<>(), aqi = new ArrayList<>();
		JsonArray fc = c.getAsJsonArray("fc");
		for (int d = 0; d < fc.size(); d++) {
			JsonArray f = fc.get(d).getAsJsonArray();
			String day = yesterday.plusDays(d).format(AqiData.DAY);
			weather.add(m("time", day, "lowerTemp", f.get(0).getAsString(), "highTemp", f.get(1).getAsString(), "weather",
					f.get(2).getAsString()));
			aqi.add(m("time", day, "aqiType", AqiData.category(f.get(3).getAsInt())));
		}
		return m("aqiCurrentDto", current(p, data.hours - 1), "weatherCurrentDto",
				m("weather", c.get("w").getAsString(), "tempCurrent", c.get("t").getAsString()), "weatherForcasts", weather,
				"aqiForcastDtos", aqi, "aqiHistoryDatas", null);
	}

	private Map<String, Object> current(Place p, int i) {
		double[] c = p.conc[i];
		int a = AqiData.aqi(c);
		List<Object> factors = new ArrayList<>();
		for (int f = 0; f < 6; f++) {
			factors.add(m("name", AqiData.NAMES[f], "value", AqiData.text(f, c[f]), "aqi", "" + AqiData.iaqi(f, c[f])));
		}
		LocalDateTime t = data.time(i);
		return m("id", p.id, "name", p.name, "aqiValue", "" + a, "aqiType", AqiData.category(a), "chiefPollutants",
				AqiData.chief(c), "time", t.format(AqiData.MINUTE), "refreshTime", t.format(AqiData.MINUTE), "datasFactor",
				factors);
	}

	private List<Object> history(Place p, String factor, String date) throws Fail {
		int f = List.of(AqiData.FACTORS).indexOf(factor);
		if (f < 0 && !"aqi".equals(factor) || !"hour".equals(date) && !"day".equals(date)) {
			throw new Fail("参数错误");
		}
		List<Object> out = new ArrayList<>();
		if ("hour".equals(date)) {
			for (int i = data.hours - 24; i < data.hours; i++) {
				double[] c = p.conc[i];
				out.add(m("time", data.time(i).format(AqiData.HOUR), "value", f < 0 ? "" + AqiData.aqi(c) : AqiData.text(f, c[f]),
						"factorType", factor, "dateType", date));
			}
			return out;
		}
		for (int d = Math.max(0, data.days - 30); d < data.days; d++) {
			double[] c = p.daily[d];
			out.add(m("time", data.day(d).format(AqiData.AXIS_DAY), "value",
					f < 0 ? "" + AqiData.aqi(c) : AqiData.text(f, c[f]), "factorType", factor, "dateType", date));
		}
		return out;
	}

	private Map<String, Object> info(Place c, boolean locate) {
		return m("cityId", c.id, "cityName", c.name, "longitude", "" + c.lng, "latitude", "" + c.lat, "isLocate", locate);
	}

	private List<Object> infos(List<Place> ps) {
		List<Object> out = new ArrayList<>();
		for (Place c : ps) {
			out.add(info(c, false));
		}
		return out;
	}

	private Map<String, Object> locate(String lat, String lng) throws Fail {
		double la, lo;
		try {
			la = Double.parseDouble(lat);
			lo = Double.parseDouble(lng);
		} catch (RuntimeException e) {
			throw new Fail("定位信息错误");
		}
		Place best = null;
		double bd = Double.MAX_VALUE;
		for (Place c : data.cities) {
			double d = AqiData.sq(c.lat - la) + AqiData.sq((c.lng - lo) * Math.cos(Math.toRadians(la)));
			if (d < bd) {
				bd = d;
				best = c;
			}
		}
		return info(best, true);
	}

	private List<Object> ranking(String rankType, String dateType, String start, String count) throws Fail {
		if (!"LM".equals(rankType) && !"BLM".equals(rankType)) {
			throw new Fail("参数错误");
		}
		LocalDate month = data.newest.toLocalDate().withDayOfMonth(1).minusMonths("LM".equals(rankType) ? 1 : 2);
		int[] r = data.monthRange(month);
		List<Object[]> rows = new ArrayList<>();
		for (Place c : data.cities) {
			double[] m = r == null ? null : AqiData.mean(c.daily, r[0], r[1]);
			if (m != null) {
				rows.add(new Object[] { c, AqiData.aqi(m), AqiData.chief(m) });
			}
		}
		rows.sort(Comparator.comparingInt(o -> (Integer) o[1]));
		int from, n;
		try {
			from = start == null || start.isEmpty() ? 0 : Integer.parseInt(start);
			n = count == null || count.isEmpty() ? rows.size() : Integer.parseInt(count);
		} catch (NumberFormatException e) {
			throw new Fail("参数错误");
		}
		List<Object> out = new ArrayList<>();
		for (int i = Math.max(0, from); i < rows.size() && i < from + n; i++) {
			Object[] o = rows.get(i);
			String chief = (String) o[2];
			out.add(m("rank", "" + (i + 1), "cityName", ((Place) o[0]).name, "chiefPollutant", chief.isEmpty() ? "—" : chief,
					"value", "" + o[1], "dateType", rankType, "dateTime", month.format(AqiData.MONTH)));
		}
		return out;
	}

	private Map<String, Object> forecast() {
		LocalDate tomorrow = data.newest.toLocalDate().plusDays(1);
		Map<String, List<String>> byCat = new LinkedHashMap<>();
		for (String cat : AqiData.CATS) {
			byCat.put(cat, new ArrayList<>());
		}
		for (Place c : data.cities) {
			byCat.get(AqiData.category(c.city.getAsJsonArray("fc").get(2).getAsJsonArray().get(3).getAsInt())).add(c.name);
		}
		String main = null;
		for (Map.Entry<String, List<String>> e : byCat.entrySet()) {
			main = main == null || e.getValue().size() > byCat.get(main).size() ? e.getKey() : main;
		}
		StringBuilder sb = new StringBuilder("明天（" + tomorrow.getMonthValue() + "月" + tomorrow.getDayOfMonth() + "日）全省空气质量以"
				+ main + "为主");
		for (Map.Entry<String, List<String>> e : byCat.entrySet()) {
			if (!e.getKey().equals(main) && !e.getValue().isEmpty()) {
				sb.append("，").append(String.join("、", e.getValue())).append("为").append(e.getKey());
			}
		}
		return m("text", sb.append("。").toString(), "url",
				baseUrl() + "/pic/forecast/" + tomorrow.format(DateTimeFormatter.BASIC_ISO_DATE) + ".png");
	}

	private Map<String, Object> frames(String type) throws Fail {
		if (!"AQI".equals(type) && !"PM25".equals(type)) {
			throw new Fail("参数错误");
		}
		List<String> urls = new ArrayList<>(), times = new ArrayList<>();
		for (int i = data.hours - 26; i < data.hours; i++) {
			urls.add(baseUrl() + "/pic/sd/" + type + "/" + data.time(i).format(STAMP) + ".png");
			times.add(data.time(i).format(AqiData.HOUR) + ":00");
		}
		return m("urls", urls, "times", times);
	}

	/** The bytes of an uploaded file or a drawn picture, or null when there is none */
	private byte[] picture(String path, Map<String, String> q) throws IOException {
		if (!path.startsWith("/pic/")) {
			return files.get(q.getOrDefault("id", ""));
		}
		String[] s = path.substring(1, path.length() - (path.endsWith(".png") ? 4 : 0)).split("/");
		int[] levels = new int[data.cities.size()];
		try {
			if (s.length == 3 && s[1].equals("forecast")) {
				LocalDate day = LocalDate.parse(s[2], DateTimeFormatter.BASIC_ISO_DATE);
				int d = (int) ChronoUnit.DAYS.between(data.newest.toLocalDate().minusDays(1), day);
				for (int k = 0; k < levels.length; k++) {
					levels[k] = AqiData.level(data.cities.get(k).city.getAsJsonArray("fc").get(d).getAsJsonArray().get(3).getAsInt());
				}
			} else if (s.length == 4 && s[1].equals("sd") && (s[2].equals("AQI") || s[2].equals("PM25"))) {
				int i = (int) ChronoUnit.HOURS.between(data.time(0), LocalDateTime.parse(s[3], STAMP));
				for (int k = 0; k < levels.length; k++) {
					double[] c = data.cities.get(k).conc[i];
					levels[k] = AqiData.level(s[2].equals("AQI") ? AqiData.aqi(c) : AqiData.iaqi(0, c[0]));
				}
			} else {
				return null;
			}
		} catch (RuntimeException e) {
			return null;
		}
		return data.picture(levels);
	}

	/** The bytes of the multipart part named "file" */
	private static byte[] part(String type, byte[] body) {
		if (type == null || !type.contains("boundary=")) {
			return null;
		}
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int at = text.indexOf("name=\"file\"");
		int from = at < 0 ? -1 : text.indexOf("\r\n\r\n", at);
		int to = from < 0 ? -1 : text.indexOf("\r\n--" + boundary, from + 4);
		return to < 0 ? null : text.substring(from + 4, to).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> p = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
				p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static byte[] json(int code, Object data, String msg) {
		return GSON.toJson(m("code", code, "data", data, "errorMsg", msg)).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
