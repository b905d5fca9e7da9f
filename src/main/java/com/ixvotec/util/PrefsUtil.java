/*
 * Typed wrappers over one private SharedPreferences file that is looked up by name on every call,
 * so GameApp.mContext must be set before the first read or write. Getters return def when the key
 * is absent. Setters use apply, which updates memory at once and writes to disk in the background.
 */
package com.ixvotec.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvotec.tile2.GameApp;

/**
 * The game's own settings, kept in one SharedPreferences file of the application.
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "tiles2_prefs";

    /**
     * Reading a key with a getter of another type than the one it was stored with throws
     * ClassCastException.
     */
    private static SharedPreferences prefs() {
        return GameApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
