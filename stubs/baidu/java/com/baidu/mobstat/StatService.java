/*
 * Stand-in for the Baidu Mobstat analytics service's StatService: a plain stand-in, not a rebuild.
 * It holds only the members this app calls, and they do nothing (no statistics are collected or sent).
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
