package com.zenvobex.epma.product.common.task;

/**
 * 请求结果：code为1表示成功，否则errorMsg为错误信息
 */
public class TaskResult<T> {

	private final int code;
	private final T data;
	private final String errorMsg;

	public TaskResult(int code, T data, String errorMsg) {
		this.code = code;
		this.data = data;
		this.errorMsg = errorMsg;
	}

	public int getCode() {
		return code;
	}

	public T getData() {
		return data;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
