/* Plain stand-in for the Baidu map SDK (a map renderer and service that is not rebuilt): only the members this app calls. */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/** Converts at a fixed linear scale (256 * 2^zoom pixels per 360 degrees) about the view's centre. */
public final class Projection {
	private final MapStatus status;
	private final int width;
	private final int height;

	Projection(MapStatus status, int width, int height) {
		this.status = status;
		this.width = width;
		this.height = height;
	}

	private double scale() {
		return 256 * Math.pow(2, status.zoom) / 360;
	}

	/**
	 * This is linear in latitude too, unlike the SDK's Mercator projection, so points far from the
	 * centre land elsewhere.
	 */
	public Point toScreenLocation(LatLng latLng) {
		double s = scale();
		return new Point((int) Math.round(width / 2.0 + (latLng.longitude - status.target.longitude) * s),
				(int) Math.round(height / 2.0 - (latLng.latitude - status.target.latitude) * s));
	}

	public LatLng fromScreenLocation(Point point) {
		double s = scale();
		return new LatLng(status.target.latitude - (point.y - height / 2.0) / s,
				status.target.longitude + (point.x - width / 2.0) / s);
	}
}
