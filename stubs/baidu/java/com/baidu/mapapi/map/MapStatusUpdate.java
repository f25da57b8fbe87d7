/* Plain stand-in for the Baidu map SDK (a map renderer and service that is not rebuilt): only the members this app calls. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of zoom or of centre. */
public final class MapStatusUpdate {
	private final Float zoom;
	private final LatLng target;

	MapStatusUpdate(Float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(zoom != null ? zoom : status.zoom, target != null ? target : status.target);
	}
}
