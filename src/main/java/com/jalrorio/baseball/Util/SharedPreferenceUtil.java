/*
 * Static typed get/put wrappers over one private preferences file named after the package, so
 * every caller with any context of this app shares the same values. Writes use apply, which
 * updates memory at once and reaches disk in the background, so a get right after a put already
 * sees the new value. Each getter returns its default when the key is absent, and removeKey
 * deletes a key of any type; reading a key with a different type than it was stored with throws
 * ClassCastException.
 */
package com.jalrorio.baseball.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}

	public static int getInt(Context context, String key, int default_value) {
		return getPreferences(context).getInt(key, default_value);
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String default_value) {
		return getPreferences(context).getString(key, default_value);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean default_value) {
		return getPreferences(context).getBoolean(key, default_value);
	}

	public static void putLong(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).apply();
	}

	public static long getLong(Context context, String key, long default_value) {
		return getPreferences(context).getLong(key, default_value);
	}

	public static void removeKey(Context context, String key) {
		getPreferences(context).edit().remove(key).apply();
	}
}
