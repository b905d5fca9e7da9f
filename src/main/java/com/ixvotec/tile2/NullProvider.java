/*
 * Keeps the game's process in use by binding to an empty content provider. acquire takes one
 * client per activity and keeps it in a shared map, release takes it out and frees it, and every
 * data method answers with nothing.
 */
package com.ixvotec.tile2;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A provider with no data. A page that holds a client of it keeps the game's process alive while
 * the page is shown.
 */
public class NullProvider extends ContentProvider {

    public static final String AUTHORITY = "com.ixvotec.tiles2.nullprovider";

    /**
     * Guarded by the class lock of acquire and release; it holds each activity strongly until
     * release is called for it.
     */
    private static final Map<Activity, ContentProviderClient> sClients = new HashMap<Activity, ContentProviderClient>();

    public static synchronized void acquire(Activity activity) {
        // A second acquire for the same activity is ignored, so one release frees it; a null
        // client is stored too, and release later skips it.
        if (!sClients.containsKey(activity)) {
            sClients.put(activity, activity.getContentResolver().acquireContentProviderClient(AUTHORITY));
        }
    }

    public static synchronized void release(Activity activity) {
        ContentProviderClient client = sClients.remove(activity);
        if (client != null) {
            client.release();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
