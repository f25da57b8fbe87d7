/* Plain stand-in for the Baidu map SDK (a map renderer and service that is not rebuilt): only the members this app calls. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

/** An icon: a bitmap, a drawable resource id, or the view it was made from. */
public final class BitmapDescriptor {
	private Bitmap bitmap;
	private final int resourceId;
	private View view;

	BitmapDescriptor(Bitmap bitmap, int resourceId, View view) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
		this.view = view;
	}

	/**
	 * Null for resource or view icons here; the SDK decodes those into a bitmap.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/** For tests: the drawable id it came from, or 0. */
	public int getResourceId() {
		return resourceId;
	}

	/** For tests: the view it was made from, or null. */
	public View getView() {
		return view;
	}

	public void recycle() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		view = null;
	}
}
