/*
 * Static wrapper over a single SharedPreferences file named PPrefs, opened in private mode through
 * the application context. Every read and write goes through getSharedPrefs, which opens the file
 * once and caches it in a static field shared by all calls. Each put and remove commits
 * synchronously and then sends a local broadcast with action PPrefs.ACTION_PREFERENCES_UPDATED and
 * the changed key under PPrefs.EXTRA_KEY. clear commits but sends no broadcast.
 */
package com.sydarel.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sydarel.common.PUtility;

import java.util.Map;
import java.util.Set;

/**
 * It uses a private file to store the application preferences so that app
 * settings are not corrupted by any other application and also no third party
 * apps are able to read app preferences.
 */
public final class PPrefsSystem {

	// Name of the preference file used internally by this class.
	public static final String PREFS_NAME = "PPrefs";

	/**
	 * Filled on first use and never reset, so the Context argument of later calls is only used
	 * while this is null.
	 */
	private static SharedPreferences sharedPrefs;

	private static SharedPreferences getSharedPrefs(Context context) {
		if (sharedPrefs == null) {
			// Using the application context keeps the cached static instance from holding on to an
			// Activity passed in by a caller.
			sharedPrefs = context.getApplicationContext()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return sharedPrefs;
	}

	private PPrefsSystem() {

	}

	/**
	 * Returns the commit result, which is true when the emptied file was written. Unlike put and
	 * remove, this sends listeners no broadcast.
	 */
	public static boolean clear(Context context) {
		return getSharedPrefs(context).edit().clear().commit();
	}

	/**
	 * Each typed get returns defaultValue when the key is absent. SharedPreferences throws
	 * ClassCastException if the key holds another type, for example reading with the int overload
	 * a key written through the long put.
	 */
	public static String get(Context context, String key, String defaultValue) {
		return getSharedPrefs(context).getString(key, defaultValue);
	}

	public static int get(Context context, String key, int defaultValue) {
		return getSharedPrefs(context).getInt(key, defaultValue);
	}

	public static boolean get(Context context, String key, boolean defaultValue) {
		return getSharedPrefs(context).getBoolean(key, defaultValue);
	}

	public static float get(Context context, String key, float defaultValue) {
		return getSharedPrefs(context).getFloat(key, defaultValue);
	}

	public static long get(Context context, String key, long defaultValue) {
		return getSharedPrefs(context).getLong(key, defaultValue);
	}

	/**
	 * Per SharedPreferences rules, callers must not modify the returned set.
	 */
	public static Set<String> get(Context context, String key, Set<String> defaultValues) {
		return getSharedPrefs(context).getStringSet(key, defaultValues);
	}

	public static Map<String, ?> getAll(Context context) {
		return getSharedPrefs(context).getAll();
	}

	/**
	 * The write is committed before the broadcast, so a listener that reads the key back sees the
	 * new value.
	 */
	public static void put(Context context, String key, boolean value) {
		getSharedPrefs(context).edit().putBoolean(key, value).commit();
		sendPrefsUpdatedBroadcast(key);
	}

	public static void put(Context context, String key, float value) {
		getSharedPrefs(context).edit().putFloat(key, value).commit();
		sendPrefsUpdatedBroadcast(key);
	}

	public static void put(Context context, String key, int value) {
		getSharedPrefs(context).edit().putInt(key, value).commit();
		sendPrefsUpdatedBroadcast(key);
	}

	public static void put(Context context, String key, long value) {
		getSharedPrefs(context).edit().putLong(key, value).commit();
		sendPrefsUpdatedBroadcast(key);
	}

	public static void put(Context context, String key, String value) {
		getSharedPrefs(context).edit().putString(key, value).commit();
		sendPrefsUpdatedBroadcast(key);
	}

	public static void put(Context context, String key, Set<String> values) {
		getSharedPrefs(context).edit().putStringSet(key, values).commit();
		sendPrefsUpdatedBroadcast(key);
	}

	/**
	 * Removal also broadcasts, and afterwards listeners reading the key get their own default.
	 */
	public static void remove(Context context, String key) {
		getSharedPrefs(context).edit().remove(key).commit();
		sendPrefsUpdatedBroadcast(key);
	}

	/**
	 * Only the key is sent, not the value, so receivers must read the value back through get.
	 */
	private static void sendPrefsUpdatedBroadcast(String key) {
		Bundle bundle = new Bundle();
		bundle.putString(PPrefs.EXTRA_KEY, key);
		PUtility.sendLocalBroadcast(PPrefs.ACTION_PREFERENCES_UPDATED, bundle);
	}
}
