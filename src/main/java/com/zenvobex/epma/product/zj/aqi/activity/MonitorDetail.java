/*
 * Subclass of AQIDetail whose only change is that isMonitor answers true.
 */
package com.zenvobex.epma.product.zj.aqi.activity;

/**
 * 地图上点击的站点详情：同 AQIDetail，但不显示子站监测数据
 */
public class MonitorDetail extends AQIDetail {

	@Override
	protected boolean isMonitor() {
		return true;
	}
}
