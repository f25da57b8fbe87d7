/*
 * Cached list of map overlay options with the time they were stored, for one zoom level.
 */
package com.zenvobex.epma.product.zj.aqi.bean;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.OverlayOptions;

/**
 * 某一缩放级别的地图标记缓存
 */
public class GisDto {

	private long date;
	private ArrayList<OverlayOptions> mGisList;

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change the cache.
	 */
	public List<OverlayOptions> getmGisList() {
		return mGisList;
	}

	public void setmGisList(ArrayList<OverlayOptions> mGisList) {
		this.mGisList = mGisList;
	}
}
