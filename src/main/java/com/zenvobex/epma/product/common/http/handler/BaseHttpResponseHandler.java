package com.zenvobex.epma.product.common.http.handler;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvobex.epma.product.common.app.CommonBaseApplication;
import com.zenvobex.epma.product.common.task.TaskResult;
import com.zenvobex.epma.product.zj.aqi.R;

/**
 * 应答处理基类：解析{"code":..,"data":..,"errorMsg":..}并回调OnResult
 */
public abstract class BaseHttpResponseHandler<D> {

	private static final Gson GSON = new Gson();
	private final Type dataType;

	BaseHttpResponseHandler(Type dataType) {
		this.dataType = dataType;
	}

	protected abstract void OnResult(TaskResult<D> result);

	/**
	 * 由请求服务在主线程调用：body为应答内容，failMsg为请求失败信息（无失败时为null）
	 */
	public void sendResult(String body, String failMsg) {
		TaskResult<D> result;
		if (failMsg != null) {
			result = new TaskResult<D>(0, null, failMsg);
		} else {
			try {
				JsonObject json = JsonParser.parseString(body).getAsJsonObject();
				JsonElement error = json.get("errorMsg");
				D data = GSON.fromJson(json.get("data"), dataType);
				result = new TaskResult<D>(json.get("code").getAsInt(), data,
						error == null || error.isJsonNull() ? null : error.getAsString());
			} catch (RuntimeException e) {
				result = new TaskResult<D>(0, null, CommonBaseApplication
						.getApplication().getString(R.string.com_json_parse_exception));
			}
		}
		OnResult(result);
	}
}
