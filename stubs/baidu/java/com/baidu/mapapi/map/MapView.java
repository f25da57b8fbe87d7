/* Plain stand-in for the Baidu map SDK (a map renderer and service that is not rebuilt): only the members this app calls. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

/** A plain frame holding the zoom buttons; the map itself lives in memory in {@link BaiduMap}. */
public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only zoom buttons are added; no map surface is drawn.
		addView(new ZoomControls(context));
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing renders here, so pausing and resuming change nothing. */
	public void onPause() {
	}

	public void onResume() {
	}

	/** Releases the map: its overlays and info window are dropped. */
	public void onDestroy() {
		map.clear();
	}
}
