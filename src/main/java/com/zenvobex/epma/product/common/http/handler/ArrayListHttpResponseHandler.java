package com.zenvobex.epma.product.common.http.handler;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;

/**
 * 应答data为对象列表的处理器，结果为ArrayList
 */
public abstract class ArrayListHttpResponseHandler<T> extends BaseHttpResponseHandler<List<T>> {

	public ArrayListHttpResponseHandler(Class<T> clazz) {
		super(TypeToken.getParameterized(ArrayList.class, clazz).getType());
	}
}
