/*
 * Shares one SharedPrefs file, "orion_sdk_config", across processes by exposing it as a
 * ContentProvider. PreferencesClient encodes a read as a content URI of the form key/type/default
 * and gets back a one-row, one-column cursor that holds the value, or the default when the key is
 * absent. Writes go through insert with ContentValues, where a null value removes the key; update
 * and delete only log. The authority, matcher, base URI and prefs are static and set lazily by
 * initialize, either from the provider's onCreate or on a client's first call in a process without
 * them.
 */
package com.cmcm.orion.picks.internal.loader;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class MultiProcessPreferences extends ContentProvider {
    // Matcher
    private static final int CODE_MULTIPLE = 0x8888;

    /**
     * Derived from the package name in initialize and null until then, so getType returns a string
     * containing "null" if called before initialization.
     */
    public static String authority;

    private static SharedPrefs prefs;

    private static UriMatcher uriMatcher;

    /**
     * Set together with authority; clients check it for null to decide whether initialize still
     * has to run in their process.
     */
    public static Uri baseUri = null;

    /**
     * Initializes only when the matcher is still null, so a client that already ran initialize in
     * this process is not re-run; returns true even when initialization throws.
     */
    @Override
    public boolean onCreate() {
        Log.d("MultiProcessPreferences", "onCreate: ");
        try {
            if (uriMatcher == null) {
                initialize(getContext().getApplicationContext());
            }
        } catch (Exception e) {
            Log.d("MultiProcessPreferences", "onCreate: e = " + e.getMessage());
        }
        return true;
    }

    private static void initialize(Context context) {
        if (context == null) {
            Log.e("MultiProcessPreferences", "init: mContext == null");
            return;
        }
        prefs = new SharedPrefs(context, "orion_sdk_config");
        authority = context.getPackageName() + ".orion.PREFERENCE_AUTHORITY";
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "*/*/*", CODE_MULTIPLE);
        baseUri = Uri.parse("content://" + authority);
    }

    /**
     * The URI segments are ignored beyond matching; only the ContentValues decide what is written.
     * Always returns null.
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        try {
            Log.d("MultiProcessPreferences", "insert: uri = " + uri.toString());
            switch (uriMatcher.match(uri)) {
                case CODE_MULTIPLE:
                    // Each entry is written on its own, so an unsupported type skips only that key
                    // and the rest of the batch is still stored.
                    for (Map.Entry<String, Object> stringObjectEntry : values.valueSet()) {
                        Object value = stringObjectEntry.getValue();
                        String key = stringObjectEntry.getKey();
                        Log.d("MultiProcessPreferences", "insert: key = " + key + "; value = " + value);
                        // A null value deletes the key, so putString(key, null) on the client
                        // removes it rather than storing null.
                        if (value == null) {
                            prefs.remove(key);
                        } else if (value instanceof String) {
                            prefs.putString(key, (String) value);
                        } else if (value instanceof Boolean) {
                            prefs.putBoolean(key, (Boolean) value);
                        } else if (value instanceof Long) {
                            prefs.putLong(key, (Long) value);
                        } else if (value instanceof Integer) {
                            prefs.putInt(key, (Integer) value);
                        } else if (value instanceof Float) {
                            prefs.putFloat(key, (Float) value);
                        } else {
                            Log.e("MultiProcessPreferences", "insert: unsupported type: " + uri.toString());
                        }
                    }
                    break;

                default:
                    Log.e("MultiProcessPreferences", "insert: unsupported uri: " + uri.toString());
                    break;
            }
        } catch (Exception e) {
            Log.e("MultiProcessPreferences", "insert: exception = " + e.getMessage());
        }
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        try {
            Log.d("MultiProcessPreferences", "query: uri = " + uri.toString());
            switch (uriMatcher.match(uri)) {
                case CODE_MULTIPLE:
                    String key = uri.getPathSegments().get(0);
                    String type = uri.getPathSegments().get(1);
                    String valueDefaultStr = uri.getPathSegments().get(2);
                    cursor = new MatrixCursor(new String[]{key});
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    Object value;
                    if (prefs.contains(key)) {
                        if ("string".equals(type)) {
                            value = prefs.getString(key, valueDefaultStr);
                        } else if ("boolean".equals(type)) {
                            // Booleans travel as 1 or 0 because the cursor carries numbers, not
                            // booleans; a default of "1" means true.
                            value = prefs.getBoolean(key, "1".equals(valueDefaultStr)) ? 1 : 0;
                        } else if ("long".equals(type)) {
                            // Long.valueOf on a non-numeric default throws; the catch below then
                            // returns a null cursor.
                            value = prefs.getLong(key, Long.valueOf(valueDefaultStr));
                        } else if ("integer".equals(type)) {
                            value = prefs.getInt(key, Integer.valueOf(valueDefaultStr));
                        } else if ("float".equals(type)) {
                            value = prefs.getFloat(key, Float.valueOf(valueDefaultStr));
                        } else {
                            value = valueDefaultStr;
                            Log.e("MultiProcessPreferences", "query: unsupported type: " + uri.toString());
                        }
                    } else {
                        // For an absent key the default text from the URI is returned unparsed,
                        // including the "value_default" placeholder that getString filters out.
                        value = valueDefaultStr;
                        // Special key: dump all stored preferences
                        if ("tian_wang_gai_di_hu_bao_ta_zhen_he_yao".equalsIgnoreCase(key)) {
                            Map<String, ?> all = prefs.getAll();
                            if (all != null && !all.isEmpty()) {
                                // Builds one text value with a "\nkey = …; value = …" line per
                                // entry; when nothing is stored, the value stays the default from
                                // the URI.
                                value = "";
                                for (String keyStr : all.keySet()) {
                                    String valueStr = all.get(keyStr) == null ? "" : all.get(keyStr).toString();
                                    value = value + "\nkey = " + keyStr + "; value = " + valueStr;
                                }
                            }
                        } else {
                            Log.d("MultiProcessPreferences", "query: key(" + key + ") not existed");
                        }
                    }
                    builder.add(value);
                    break;

                default:
                    Log.e("MultiProcessPreferences", "query: unsupported uri: " + uri.toString());
                    break;
            }
        } catch (Exception e) {
            Log.e("MultiProcessPreferences", "query: exception: " + e.getMessage());
            // No cursor, so the caller takes its default rather than the row's empty value.
            cursor = null;
        }
        return cursor;
    }

    /**
     * Never changes data and always returns 0; writes have to go through insert.
     */
    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            switch (uriMatcher.match(uri)) {
                case CODE_MULTIPLE:
                    Log.e("MultiProcessPreferences", "update: unsupported operation");
                    break;

                default:
                    Log.e("MultiProcessPreferences", "update: unsupported uri: " + uri.toString());
                    break;
            }
        } catch (Exception e) {
            Log.e("MultiProcessPreferences", "update: exception = " + e.getMessage());
        }
        return 0;
    }

    /**
     * Never removes anything and always returns 0; keys are removed by inserting a null value.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        try {
            switch (uriMatcher.match(uri)) {
                case CODE_MULTIPLE:
                    Log.e("MultiProcessPreferences", "delete: unsupported operation");
                    break;

                default:
                    Log.e("MultiProcessPreferences", "delete: unsupported uri: " + uri.toString());
                    break;
            }
        } catch (Exception e) {
            Log.e("MultiProcessPreferences", "delete: exception = " + e.getMessage());
        }
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return "vnd.android.cursor.item/vnd." + authority + ".item";
    }

    /**
     * Client-side API that turns typed get and put calls into provider queries and inserts; with a
     * null context, every getter returns its default and every setter does nothing.
     */
    public final static class PreferencesClient {
        private Context context;

        public final boolean getBoolean(String key, boolean defaultValue) {
            if (this.context != null) {
                String value = defaultValue ? "1" : "0";
                // Initializes the statics in this process if the provider has not, so the URI can
                // be built; if initialize cannot set baseUri, the next line throws.
                if (baseUri == null) {
                    initialize(this.context);
                }
                // The default is encoded as "1" or "0", so it is never empty and the placeholder
                // is not used for booleans.
                Uri uri = baseUri.buildUpon().appendPath(key).appendPath("boolean").appendPath(TextUtils.isEmpty(value) ? "value_default" : value).build();
                Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                boolean result = defaultValue;
                Log.d("MultiProcessPreferences", "getBoolean: key = " + key + "; default value = " + defaultValue);
                // A null cursor (failed query or unmatched URI) yields the caller's default.
                if (cursor == null) {
                    Log.e("MultiProcessPreferences", "getBooleanValue: cursor == null, return default value: " + defaultValue);
                } else if (cursor.moveToFirst()) {
                    result = cursor.getInt(0) > 0;
                    cursor.close();
                } else {
                    cursor.close();
                }
                Log.d("MultiProcessPreferences", "getBoolean: key = " + key + "; return value = " + result);
                return result;
            }
            return defaultValue;
        }

        public final int getInt(String key, int defaultValue) {
            if (this.context != null) {
                String value = String.valueOf(defaultValue);
                if (baseUri == null) {
                    initialize(this.context);
                }
                // The default is sent as decimal text, e.g. -5 becomes "-5", so the provider can
                // parse it back when the key is missing.
                Uri uri = baseUri.buildUpon().appendPath(key).appendPath("integer").appendPath(TextUtils.isEmpty(value) ? "value_default" : value).build();
                Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                int result = defaultValue;
                Log.d("MultiProcessPreferences", "getInt: key = " + key + "; default value = " + defaultValue);
                if (cursor == null) {
                    Log.e("MultiProcessPreferences", "getIntValue: cursor == null, return default value: " + defaultValue);
                } else {
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(0);
                    }
                    cursor.close();
                }
                Log.d("MultiProcessPreferences", "getInt: key = " + key + "; return value = " + result);
                return result;
            }
            return defaultValue;
        }

        public final long getLong(String key, long defaultValue) {
            if (this.context != null) {
                String value = String.valueOf(defaultValue);
                if (baseUri == null) {
                    initialize(this.context);
                }
                Uri uri = baseUri.buildUpon().appendPath(key).appendPath("long").appendPath(TextUtils.isEmpty(value) ? "value_default" : value).build();
                Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                long result = defaultValue;
                Log.d("MultiProcessPreferences", "getLong: key = " + key + "; default value = " + defaultValue);
                if (cursor == null) {
                    Log.e("MultiProcessPreferences", "getLongValue: cursor == null, return default value: " + defaultValue);
                } else {
                    if (cursor.moveToFirst()) {
                        result = cursor.getLong(0);
                    }
                    cursor.close();
                }
                Log.d("MultiProcessPreferences", "getLong: key = " + key + "; return value = " + result);
                return result;
            }
            return defaultValue;
        }

        public final String getString(String key, String defaultValue) {
            if (this.context != null) {
                String value = defaultValue;
                if (baseUri == null) {
                    initialize(this.context);
                }
                // An empty or null default is replaced by "value_default" so the URI keeps three
                // non-empty segments and matches the provider's pattern.
                Uri uri = baseUri.buildUpon().appendPath(key).appendPath("string").appendPath(TextUtils.isEmpty(value) ? "value_default" : value).build();
                Cursor cursor = this.context.getContentResolver().query(uri, null, null, null, null);
                String result = defaultValue;
                Log.d("MultiProcessPreferences", "getString: key = " + key + "; default value = " + defaultValue);
                if (cursor == null) {
                    Log.e("MultiProcessPreferences", "getStringValue: cursor == null, return default value: " + defaultValue);
                } else {
                    if (cursor.moveToFirst()) {
                        String valueStr = cursor.getString(0);
                        // The placeholder is mapped back to the caller's default, e.g.
                        // getString("k", null) for an absent key returns null; a stored value
                        // equal to "value_default" is treated the same way.
                        if (!"value_default".equals(valueStr)) {
                            result = valueStr;
                        }
                    }
                    cursor.close();
                }
                Log.d("MultiProcessPreferences", "getString: key = " + key + "; return value = " + result);
                return result;
            }
            return defaultValue;
        }

        /**
         * Each put sends a single-entry ContentValues; the provider's type checks then pick the
         * matching SharedPrefs setter.
         */
        public final void putBoolean(String key, boolean value) {
            if (this.context != null) {
                ContentValues cv = new ContentValues();
                cv.put(key, value);
                insertValues(cv);
            }
        }

        public final void putInt(String key, int value) {
            if (this.context != null) {
                ContentValues cv = new ContentValues();
                cv.put(key, value);
                insertValues(cv);
            }
        }

        public final void putLong(String key, long value) {
            if (this.context != null) {
                ContentValues cv = new ContentValues();
                cv.put(key, value);
                insertValues(cv);
            }
        }

        public final void putString(String key, String value) {
            if (this.context != null) {
                ContentValues cv = new ContentValues();
                cv.put(key, value);
                insertValues(cv);
            }
        }

        /**
         * Uses fixed segments "key/type/value_default" only to satisfy the matcher, since insert
         * ignores them. Any Throwable, including a missing provider, is logged and swallowed.
         */
        private void insertValues(ContentValues values) {
            try {
                if (this.context != null) {
                    if (baseUri == null) {
                        initialize(this.context);
                    }
                    Uri uri = baseUri.buildUpon().appendPath("key").appendPath("type").appendPath("value_default").build();
                    this.context.getContentResolver().insert(uri, values);
                    return;
                }
            } catch (Throwable e) {
                Log.e("MultiProcessPreferences", "insert: exception = " + e.getMessage());
            }
        }

        /**
         * Private, so clients are created only through openClient.
         */
        private PreferencesClient(Context context) {
            this.context = context;
        }
    }

    /**
     * Returns a new client on every call; clients hold only the context, and all of them share the
     * provider's static state.
     */
    public static PreferencesClient openClient(Context context) {
        return new PreferencesClient(context);
    }
}
