package com.cmcm.orion.picks.down;

import android.content.Context;

import com.cmcm.orion.picks.internal.AppDownloadInfo;

import java.io.File;

/**
 * The SDK's folder of downloaded APKs (files/orion_apk, shared through the FileProvider): one file
 * per app and address, and beside it the partial file of a download under way.
 */
public class DownloadedApkCache {
    private static DownloadedApkCache sInstance;
    private final Context mContext;

    private DownloadedApkCache(Context context) {
        mContext = context;
    }

    public static synchronized DownloadedApkCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DownloadedApkCache(app);
        }
        return sInstance;
    }

    /** The app's whole APK when it is here, else null; one APK serves every position that shows the app. */
    public File find(AppDownloadInfo info, String posId) {
        File apk = fileFor(info);
        return apk.length() > 0 ? apk : null;
    }

    public File fileFor(AppDownloadInfo info) {
        File dir = new File(mContext.getFilesDir(), "orion_apk");
        dir.mkdirs();
        return new File(dir, info.getPkg() + "_" + DownloadHelper.md5(info.getUrl()) + ".apk");
    }

    public File partFile(AppDownloadInfo info) {
        return new File(fileFor(info).getPath() + ".part");
    }
}
