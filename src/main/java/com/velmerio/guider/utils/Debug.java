package com.velmerio.guider.utils;

import android.util.Log;

/**
 * 日志工具
 * <p>
 * trace and debug write at debug level, error at error level. A null message (e.g. a
 * Throwable.getMessage() that is null) is logged as "null" instead of making Log throw.
 */
public class Debug {

	private static final String TAG = "guider";

	private Debug() {
	}

	public static void trace(String msg) {
		trace(TAG, msg);
	}

	public static void trace(String tag, String msg) {
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		// This gives the same output as trace(tag, msg); both log at debug level.
		Log.d(tag(tag), String.valueOf(msg));
	}

	public static void error(String msg) {
		error(TAG, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag(tag), String.valueOf(msg));
	}

	private static String tag(String tag) {
		// A null tag falls back to "guider", so every line can still be filtered by a tag.
		return tag == null ? TAG : tag;
	}
}
