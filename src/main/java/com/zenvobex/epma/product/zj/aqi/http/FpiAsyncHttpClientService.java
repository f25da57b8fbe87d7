/*
 * Wraps each server endpoint as a method that POSTs to a UrlConstants path and reports back
 * through a response handler. post encodes name/value pairs as a URL-encoded form, and uploadFile
 * builds a single-part multipart body. Both go to send, which runs the request on a shared pool of
 * daemon threads and passes the response text, or an error message, to handler.sendResult on the
 * main thread. The server base comes from the system property aqi.server, read on each request.
 */
package com.zenvobex.epma.product.zj.aqi.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.os.Handler;
import android.os.Looper;

import com.zenvobex.epma.product.common.app.CommonBaseApplication;
import com.zenvobex.epma.product.common.app.CommonIPPort;
import com.zenvobex.epma.product.common.http.handler.ArrayListHttpResponseHandler;
import com.zenvobex.epma.product.common.http.handler.BaseHttpResponseHandler;
import com.zenvobex.epma.product.common.http.handler.SimpleObjectHttpResponseHandler;
import com.zenvobex.epma.product.zj.aqi.R;
import com.zenvobex.epma.product.zj.aqi.app.UrlConstants;
import com.zenvobex.epma.product.zj.aqi.bean.AQIBase;
import com.zenvobex.epma.product.zj.aqi.bean.AQICurrentDto;
import com.zenvobex.epma.product.zj.aqi.bean.AQIHistoryData;
import com.zenvobex.epma.product.zj.aqi.bean.CityDataDto;
import com.zenvobex.epma.product.zj.aqi.bean.CityInfoDto;
import com.zenvobex.epma.product.zj.aqi.bean.ForecastPublishImgDto;
import com.zenvobex.epma.product.zj.aqi.bean.RankingDto;
import com.zenvobex.epma.product.zj.aqi.bean.SpatialDestributionDto;
import com.zenvobex.epma.product.zj.aqi.bean.SystemMessageDto;
import com.zenvobex.epma.product.zj.aqi.bean.User;

/**
 * 服务器接口：表单POST到 base + UrlConstants 地址，后台线程请求，主线程回调OnResult。
 * base取系统属性aqi.server，未设置时为CommonIPPort.BASE_SERVER。
 */
public class FpiAsyncHttpClientService {

	/**
	 * A cached pool creates threads as requests arrive and reuses idle ones. Daemon threads do not
	 * keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "aqi-http");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * The same string opens the part in uploadFile and closes the body in send, so both must stay
	 * in step.
	 */
	private static final String BOUNDARY = "----AqiFormBoundary";

	public void getForecastImg(SimpleObjectHttpResponseHandler<ForecastPublishImgDto> handler) {
		// Endpoints without parameters send an empty form body.
		post(UrlConstants.getForecastImg, handler);
	}

	public void getSDImgs(String type, SimpleObjectHttpResponseHandler<SpatialDestributionDto> handler) {
		post(UrlConstants.getSDImgs, handler, "type", type);
	}

	public void aqiGetAQI_GIS_Data(String area, ArrayListHttpResponseHandler<AQIBase> handler) {
		post(UrlConstants.aqiGetAQI_GIS_Data, handler, "area", area);
	}

	public void aqiGetCityData(String cityId, ArrayListHttpResponseHandler<CityDataDto> handler) {
		post(UrlConstants.aqiGetCityData, handler, "cityId", cityId);
	}

	public void aqiGetHistoryDataByCityId(String cityId, String factorType, String dateType,
			ArrayListHttpResponseHandler<AQIHistoryData> handler) {
		post(UrlConstants.aqiGetHistoryDataDetailByCityId, handler, "cityId", cityId,
				"factorType", factorType, "dateType", dateType);
	}

	public void aqiGetChildMonitorsByCityId(String cityId, ArrayListHttpResponseHandler<AQICurrentDto> handler) {
		post(UrlConstants.aqiGetChildMonitorsByCityId, handler, "cityId", cityId);
	}

	public void aqiGetNextChildCityInfos(String cityId, ArrayListHttpResponseHandler<CityInfoDto> handler) {
		post(UrlConstants.aqiGetNextChildCityInfos, handler, "cityId", cityId);
	}

	public void aqiSearchCityInfosByCityName(String cityName, ArrayListHttpResponseHandler<CityInfoDto> handler) {
		post(UrlConstants.aqiSearchCityInfosByCityName, handler, "cityName", cityName);
	}

	public void aqiGetHotCityInfos(ArrayListHttpResponseHandler<CityInfoDto> handler) {
		post(UrlConstants.aqiGetHotCityInfos, handler);
	}

	public void aqiGetCityIdByLocation(String latitude, String longitude,
			SimpleObjectHttpResponseHandler<CityInfoDto> handler) {
		post(UrlConstants.aqiGetCityIdByLocation, handler, "latitude", latitude, "longitude", longitude);
	}

	public void aqiGetRankingData(String factorType, String dateType, String rankType, String orderType,
			String areaType, String start, String count, ArrayListHttpResponseHandler<RankingDto> handler) {
		post(UrlConstants.aqiGetRankingData, handler, "factorType", factorType, "dateType", dateType,
				"rankType", rankType, "orderType", orderType, "areaType", areaType, "start", start, "count", count);
	}

	public void userLogin(String userName, String password, SimpleObjectHttpResponseHandler<User> handler) {
		post(UrlConstants.userLogin, handler, "userName", userName, "password", password);
	}

	public void registerUser(String userName, String nickName, String email, String phone, String iconId,
			String password, SimpleObjectHttpResponseHandler<User> handler) {
		post(UrlConstants.registerUser, handler, "userName", userName, "nickName", nickName, "email", email,
				"phone", phone, "iconId", iconId, "password", password);
	}

	public void judgeUserNameIsRepeat(String userName, SimpleObjectHttpResponseHandler<String> handler) {
		post(UrlConstants.judgeUserNameIsRepeat, handler, "userName", userName);
	}

	/**
	 * 上传文件（multipart/form-data，part名为file），data为文件id
	 */
	public void uploadFile(String localPath, SimpleObjectHttpResponseHandler<String> handler)
			throws FileNotFoundException {
		File file = new File(localPath);
		// Checked before anything is queued, so a missing path fails on the caller's thread and no
		// request is sent.
		if (!file.isFile()) {
			throw new FileNotFoundException(localPath);
		}
		// Only the opening delimiter and the part headers; send writes the file bytes and the
		// closing delimiter. The file name is inserted as is.
		String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
		send(UrlConstants.uploadFile, "multipart/form-data; boundary=" + BOUNDARY,
				head.getBytes(StandardCharsets.UTF_8), file, handler);
	}

	public void saveAndroidDevice(String channelId, String baiduUserId, String isPush, String userId,
			SimpleObjectHttpResponseHandler<String> handler) {
		post(UrlConstants.saveAndroidDevice, handler, "channelId", channelId, "baiduUserId", baiduUserId,
				"isPush", isPush, "userId", userId);
	}

	public void modifyUserInfo(String userId, String sessionId, String nickName, String phone, String email,
			SimpleObjectHttpResponseHandler<User> handler) {
		post(UrlConstants.modifyUserInfo, handler, "userId", userId, "sessionId", sessionId,
				"nickName", nickName, "phone", phone, "email", email);
	}

	public void findPasswordBySendMail(String userName, SimpleObjectHttpResponseHandler<String> handler) {
		post(UrlConstants.findPasswordBySendMail, handler, "userName", userName);
	}

	public void addFeedBack(String userId, String content, SimpleObjectHttpResponseHandler<String> handler) {
		post(UrlConstants.addFeedBack, handler, "userId", userId, "content", content);
	}

	public void searchPushed(ArrayListHttpResponseHandler<SystemMessageDto> handler) {
		post(UrlConstants.searchPushed, handler);
	}

	/**
	 * 表单请求，params为参数名、参数值交替排列（null值按空串发送）
	 */
	private void post(String path, BaseHttpResponseHandler<?> handler, String... params) {
		StringBuilder form = new StringBuilder();
		try {
			// Reads pairs, and i + 1 < length drops a trailing name that has no value. Names are
			// not encoded. Example: ("a", null, "b", "x y") gives a=&b=x+y.
			for (int i = 0; i + 1 < params.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(params[i]).append('=')
						.append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
		send(path, "application/x-www-form-urlencoded; charset=UTF-8",
				form.toString().getBytes(StandardCharsets.UTF_8), null, handler);
	}

	/**
	 * 后台发送POST（body后接file内容及结束分隔符），结果在主线程交给handler
	 */
	private void send(String path, final String contentType, final byte[] body, final File file,
			final BaseHttpResponseHandler<?> handler) {
		// Resolved per call, so a changed aqi.server property applies to the next request.
		final String url = System.getProperty("aqi.server", CommonIPPort.BASE_SERVER) + path;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String response = null;
				// Stays 0 on success. Any other value is the id of a string resource holding the
				// error text.
				int error = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// 10 s to connect and 30 s per read. A timeout is an IOException and maps to
					// the network error.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", contentType);
					// Closing the stream finishes the body before getResponseCode sends the
					// request and waits for the status.
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body);
						if (file != null) {
							// The file bytes follow the part headers directly. The CRLF before the
							// closing delimiter ends the part, and the trailing "--" ends the
							// body.
							Files.copy(file.toPath(), out);
							out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
						}
					}
					// Any status other than 200, other 2xx codes included, counts as a response
					// error, and the body is not read.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						error = R.string.com_http_response_exception;
					} else {
						try (InputStream in = conn.getInputStream()) {
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							byte[] buffer = new byte[8192];
							// Reads to end of stream in 8 KB chunks and decodes as UTF-8 only once
							// the body is complete, so a character split across chunks stays
							// intact.
							for (int n; (n = in.read(buffer)) != -1;) {
								bytes.write(buffer, 0, n);
							}
							response = bytes.toString("UTF-8");
						}
					}
					conn.disconnect();
				} catch (IOException e) {
					error = R.string.com_network_not_found_exception;
				}
				// A null handler makes the call fire-and-forget; the request has already been
				// sent.
				if (handler == null) {
					return;
				}
				final String result = response;
				final int errorId = error;
				// Posted to the main looper so OnResult can touch views. response is null whenever
				// errorId is set.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The error text is looked up on the main thread; a null error argument
						// means success.
						handler.sendResult(result, errorId == 0 ? null
								: CommonBaseApplication.getApplication().getString(errorId));
					}
				});
			}
		});
	}
}
