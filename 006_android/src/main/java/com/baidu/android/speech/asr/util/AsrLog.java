package com.baidu.android.speech.asr.util;

import android.util.Log;

/**
 * Log of the offline recognition SDK: debug lines only while the "easr" tag is loggable at DEBUG.
 */
public class AsrLog {

	private static final String TAG = "easr";

	public static boolean isDebug() {
		return Log.isLoggable(TAG, Log.DEBUG);
	}

	public static void d(String tag, String msg) {
		if (isDebug()) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void error(String tag, String msg) {
		e(tag, msg);
	}
}
