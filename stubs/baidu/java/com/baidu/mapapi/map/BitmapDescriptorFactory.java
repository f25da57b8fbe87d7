/* Plain stand-in for the Baidu map SDK (a map renderer and service that is not rebuilt): only the members this app calls. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(null, resourceId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		// Keeps the view undrawn; the SDK renders it into a bitmap.
		return new BitmapDescriptor(null, 0, view);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap, 0, null);
	}
}
