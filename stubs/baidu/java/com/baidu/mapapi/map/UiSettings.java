/* Plain stand-in for the Baidu map SDK (a map renderer and service that is not rebuilt): only the members this app calls. */
package com.baidu.mapapi.map;

public final class UiSettings {
	/**
	 * Ignored here; the SDK shows or hides the compass.
	 */
	public void setCompassEnabled(boolean enabled) {
	}
}
