/* Plain stand-in for the Baidu map SDK (a map renderer and service that is not rebuilt): only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bitmapDescriptor;
	final LatLng position;
	final OnInfoWindowClickListener listener;

	/**
	 * The yOffset is ignored here; the SDK shifts the window by it.
	 */
	public InfoWindow(BitmapDescriptor bd, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.bitmapDescriptor = bd;
		this.position = position;
		this.listener = listener;
	}

	/** For tests: the view the window shows. */
	public android.view.View getView() {
		return bitmapDescriptor.getView();
	}

	/** For tests: where the window is anchored. */
	public LatLng getPosition() {
		return position;
	}
}
