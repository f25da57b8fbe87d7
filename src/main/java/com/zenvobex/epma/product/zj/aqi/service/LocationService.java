/*
 * Turns a position into a Location bean. getLocation takes the newest cached fix from the GPS,
 * network or passive provider, in that order. getLocationName takes a map coordinate instead. Both
 * go through the private getLocation, which asks Geocoder for province and city and falls back to
 * empty names.
 */
package com.zenvobex.epma.product.zj.aqi.service;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.baidu.mapapi.model.LatLng;
import com.zenvobex.epma.product.zj.aqi.bean.Location;

/**
 * 定位服务：取设备最近一次定位，并通过Geocoder取省、市名称
 */
public class LocationService {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };

	private final Context mContext;

	public LocationService(Context context) {
		// Keeps the application context so the service does not hold on to the calling activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * 当前位置（GPS、网络、被动定位依次取最近一次定位），没有定位时返回null
	 */
	public Location getLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		for (String provider : PROVIDERS) {
			try {
				// Reads a cached fix without requesting a new one; a missing provider or
				// permission throws, which only moves on to the next provider.
				android.location.Location fix = manager.getLastKnownLocation(provider);
				if (fix != null) {
					return getLocation(fix.getLatitude(), fix.getLongitude());
				}
			} catch (RuntimeException e) {
				// 没有该定位方式或没有权限
			}
		}
		return null;
	}

	/**
	 * 指定经纬度的位置信息
	 */
	public Location getLocationName(LatLng latLng) {
		return getLocation(latLng.latitude, latLng.longitude);
	}

	@SuppressWarnings("deprecation")
	private Location getLocation(double latitude, double longitude) {
		String province = "";
		String city = "";
		try {
			List<Address> addresses = new Geocoder(mContext, Locale.CHINA).getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				// Null name parts become empty strings, so province + city never contains the text
				// null.
				province = address.getAdminArea() == null ? "" : address.getAdminArea();
				city = address.getLocality() == null ? "" : address.getLocality();
			}
		} catch (Exception e) {
			// 无法取得地名时省、市为空
		}
		return new Location(province + city, String.valueOf(latitude), String.valueOf(longitude), province, city);
	}
}
