/* Plain stand-in for the Baidu map SDK (a map renderer and service that is not rebuilt): only the members this app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	/** Does nothing: the stand-in needs no native engine. */
	public static void initialize(Context context) {
	}
}
