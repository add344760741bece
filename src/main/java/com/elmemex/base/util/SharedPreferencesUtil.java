/*
 * Keeps one SharedPreferences file behind a static instance. init opens the file and replaces the
 * instance, and getInstance hands it to callers such as AdVIPUtil. Each typed getter returns the
 * given default when the key is missing, and the one-argument forms default to null, 0 or false.
 * Every put writes through apply, which changes the in-memory values at once and saves to disk in
 * the background.
 */
package com.elmemex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preference file, opened by init() from BaseApplication.
 */
public class SharedPreferencesUtil {

    /**
     * Null until init runs, so getInstance before init returns null.
     */
    private static SharedPreferencesUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static void init(Context context, String name, int mode) {
        // Calling init again replaces the instance: later getInstance calls use the new file,
        // while references already held keep using the old one.
        instance = new SharedPreferencesUtil(context, name, mode);
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // Each put is its own edit and commit, so several puts in a row are saved separately, and
        // apply reports no failure.
        prefs.edit().putString(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
