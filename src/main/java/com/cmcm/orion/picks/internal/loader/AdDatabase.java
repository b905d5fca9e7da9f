/*
 * Keeps the lists in one SQLite table, "ads". The list name that the methods call "table" is a
 * value in the list column, not an SQL table. Rows are keyed by list and package. An insert keeps
 * the time of the row it replaces, so re-adding a package does not move it. Queries return rows
 * ordered by that time, with rowid breaking ties. The helper is a singleton, rebuilt whenever the
 * environment's context changes, and its methods lock on that instance.
 */
package com.cmcm.orion.picks.internal.loader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.cmcm.orion.adsdk.AdEnvironment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The score ads' lists (downloaded, installing, installed, opened, the actions taken), one row per
 * list and package, oldest first. Each row's ad carries in its extension the time it first came
 * into the list ("time_first_inserted") and, for an action, the action ("type_reward").
 */
public class AdDatabase extends SQLiteOpenHelper {
    private static AdDatabase sInstance;
    private final Context mContext;

    private AdDatabase(Context context) {
        super(context, "orion_score_ads.db", null, 1);
        mContext = context;
    }

    /** The database of the SDK's current context. */
    public static synchronized AdDatabase getInstance() {
        // Compares by reference, so any different context object from AdEnvironment produces a
        // fresh helper.
        if (sInstance == null || sInstance.mContext != AdEnvironment.getContext()) {
            sInstance = new AdDatabase(AdEnvironment.getContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The composite primary key is what lets CONFLICT_REPLACE in insert overwrite a package's
        // row instead of adding a second one.
        db.execSQL("CREATE TABLE ads (list TEXT, pkg TEXT, time INTEGER, ad TEXT, PRIMARY KEY (list, pkg))");
    }

    /**
     * Only version 1 exists, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertAd(String table, AdItem item) {
        insert(table, item, null);
    }

    /**
     * The action is stored as "type_reward" in the extension; insertAd passes null and stores
     * none.
     */
    public void insertActionAd(String table, AdItem item, int action) {
        insert(table, item, action);
    }

    private synchronized void insert(String table, AdItem item, Integer action) {
        // An ad without a package cannot form a key and is dropped without a row.
        if (item == null || TextUtils.isEmpty(item.getPkg())) {
            return;
        }
        long time = System.currentTimeMillis();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT time FROM ads WHERE list = ? AND pkg = ?",
                new String[]{table, item.getPkg()})) {
            if (c.moveToFirst()) {
                // An existing row's time wins. An ad first inserted at T and again at T+5000 keeps
                // T, and so keeps its place in the order.
                time = c.getLong(0);
            }
        }
        JSONObject extension;
        try {
            // An empty or non-object extension, including the "" of a missing one, starts a fresh
            // object.
            extension = new JSONObject(item.getExtension());
        } catch (JSONException e) {
            extension = new JSONObject();
        }
        try {
            extension.put("time_first_inserted", time);
            if (action != null) {
                extension.put("type_reward", action);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The caller's AdItem is changed in place and keeps the new extension after the call.
        item.put("extension", extension.toString());
        ContentValues values = new ContentValues();
        values.put("list", table);
        values.put("pkg", item.getPkg());
        values.put("time", time);
        values.put("ad", item.toJson().toString());
        // REPLACE removes the old row and inserts a new one with a new rowid. The kept time still
        // orders it first among later rows.
        getWritableDatabase().insertWithOnConflict("ads", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The list's ads, or only the package's when pkg is not empty. */
    public synchronized List<AdItem> queryAds(String table, String pkg) {
        List<AdItem> ads = new ArrayList<>();
        // A null or empty pkg selects the whole list.
        String where = TextUtils.isEmpty(pkg) ? "list = ?" : "list = ? AND pkg = ?";
        String[] args = TextUtils.isEmpty(pkg) ? new String[]{table} : new String[]{table, pkg};
        try (Cursor c = getReadableDatabase().query("ads", new String[]{"ad"}, where, args, null, null, "time, rowid")) {
            while (c.moveToNext()) {
                // The AdItem constructor stamps create_time with the read time if the stored ad
                // lacks one.
                ads.add(new AdItem(new JSONObject(c.getString(0))));
            }
        } catch (JSONException e) {
            // One stored row that is not valid JSON aborts the whole query.
            throw new IllegalStateException(e);
        }
        return ads;
    }

    public synchronized void deleteAd(String table, String pkg) {
        // No matching row means nothing is deleted.
        getWritableDatabase().delete("ads", "list = ? AND pkg = ?", new String[]{table, pkg});
    }
}
