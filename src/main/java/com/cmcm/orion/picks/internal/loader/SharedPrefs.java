/*
 * Wraps one SharedPreferences file opened in private mode. The typed getters return the given
 * default when a key is missing. The setters each open their own editor and call apply, so every
 * put or remove is a separate commit: the in-memory value changes at once and the disk write
 * happens in the background.
 */
package com.cmcm.orion.picks.internal.loader;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** One named SharedPreferences file; every write is applied at once. */
public class SharedPrefs {
    private final SharedPreferences mPrefs;

    public SharedPrefs(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return mPrefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    /**
     * Like the other getters, reading a key that is stored under another type throws
     * ClassCastException from the platform rather than returning the default.
     */
    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    public float getFloat(String key, float def) {
        return mPrefs.getFloat(key, def);
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPrefs.edit().putFloat(key, value).apply();
    }

    public void remove(String key) {
        mPrefs.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return mPrefs.contains(key);
    }

    public Map<String, ?> getAll() {
        return mPrefs.getAll();
    }
}
