package com.baidu.android.utils.log;

import android.util.Log;

/**
 * Logs a failure that the caller recovers from.
 */
public final class ErrorLog {

	private ErrorLog() {
	}

	public static void log(String tag, String message, Throwable e) {
		Log.w(tag, message, e);
	}
}
