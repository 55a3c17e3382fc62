/*
 * Persists the push on/off state and a restart marker in the multi-process "pst" preferences,
 * alongside static interval and retry settings. When push is re-enabled after being "disabled",
 * setPushEnabled marks a restart through setRestartFlag, and shouldRestart compares that marker
 * with getRestartValue.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

public final class PushStateStore {

	public static int longInterval = 600;
	public static int shortInterval = 30;
	public static int retryCount = 3;
	private static int cachedState = 0;

	public static short getRestartValue() {
		return (short) 46;
	}

	public static boolean isPushEnabled(Context context) {
		return PushSettings.isPushEnabled(context);
	}

	public static void setRestartFlag(Context context, boolean restart) {
		// Storing 0 for restart and 46 otherwise makes shouldRestart true only below 46; a missing
		// key reads as 0, so it also returns true.
		int i = 0;
		if (!restart) {
			i = getRestartValue();
		}
		SharedPreferences.Editor edit = context.getSharedPreferences("pst",
				Context.MODE_MULTI_PROCESS).edit();
		edit.putInt("com.baidu.push.nd_restart", i);
		edit.commit();
	}

	public static boolean shouldRestart(Context context) {
		return getRestartValue() > context.getSharedPreferences("pst",
				Context.MODE_MULTI_PROCESS).getInt("com.baidu.push.nd_restart",
				0);
	}

	public static void setPushEnabled(Context context, boolean enabled) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"pst", Context.MODE_MULTI_PROCESS);
		String str = enabled ? "enabled" : "disabled";
		// A prior "default" state triggers no restart; only moving from "disabled" to enabled
		// does.
		if (enabled && "disabled".equals(getPushState(context))) {
			setRestartFlag(context, true);
		}
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString("s_e", str);
		edit.commit();
	}

	public static String getPushState(Context context) {
		return context.getSharedPreferences("pst", Context.MODE_MULTI_PROCESS)
				.getString("s_e", "default");
	}

	public static int getCachedState() {
		long currentTimeMillis = System.currentTimeMillis() / 1000;
		int i = cachedState;
		// Clears the cached state once the fixed cutoff time (epoch seconds) has passed.
		if (i != 0
				&& currentTimeMillis - 1456983762L > 0) {
			i = 0;
		}
		// Writing the result back makes the reset stick.
		cachedState = i;
		return cachedState;
	}
}
