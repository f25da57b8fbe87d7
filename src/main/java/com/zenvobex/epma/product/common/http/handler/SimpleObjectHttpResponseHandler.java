package com.zenvobex.epma.product.common.http.handler;

/**
 * 应答data为单个对象的处理器
 */
public abstract class SimpleObjectHttpResponseHandler<T> extends BaseHttpResponseHandler<T> {

	public SimpleObjectHttpResponseHandler(Class<T> clazz) {
		super(clazz);
	}
}
