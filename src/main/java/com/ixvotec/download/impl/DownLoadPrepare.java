package com.ixvotec.download.impl;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ixvotec.tile2.GameApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts the download of a promoted game's APK ({pkg, title, apk} of the cross-promotion's data) through the
 * system's download manager, which shows its progress and opens the APK when it is done.
 */
public class DownLoadPrepare {
    private static final String TAG = "DownLoadPrepare";

    /** The id of the started download, or -1 when the data names no APK. */
    public long prepare(String json) {
        try {
            JSONObject item = new JSONObject(json);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getString("apk")))
                    .setTitle(item.optString("title"))
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(GameApp.mContext, Environment.DIRECTORY_DOWNLOADS,
                            item.getString("pkg") + ".apk");
            DownloadManager manager = (DownloadManager) GameApp.mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            return manager.enqueue(request);
        } catch (JSONException | RuntimeException e) {
            Log.w(TAG, "cannot download " + json, e);
            return -1;
        }
    }
}
