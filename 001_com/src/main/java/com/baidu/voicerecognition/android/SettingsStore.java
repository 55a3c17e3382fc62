/*
 * Reads string and boolean settings from a private SharedPreferences file named by Util.toMd5 of a
 * fixed string, computed once at class load. Both methods return the default when the key is
 * absent.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.bbalbs.common.util.Util;

final class SettingsStore
{
	private static final String SETTINGS_NAME = Util.toMd5(
			"bdvrsetting".getBytes(), false);

	public static String getString2(Context context, String key,
			String defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(
				SETTINGS_NAME, 0);
		return settings.getString(key, defaultValue);
	}

	public static boolean getBoolean2(Context context, String key,
			boolean defaultValue)
	{
		SharedPreferences settings = context.getSharedPreferences(
				SETTINGS_NAME, 0);
		return settings.getBoolean(key, defaultValue);
	}
}
