package com.ixvotec.game.update.util;

import android.content.Context;

import com.ixvotec.game.update.model.UpdateInfo;

import java.io.File;

/** Where the update APK is kept: the app's external files folder "update"; ".tmp" while it downloads. */
public class ApkFileUtils {

    private static File getUpdateDir(Context context) {
        return context.getExternalFilesDir("update");
    }

    /** The APK's path, or null when there is no external storage. */
    public static String getApkPath(Context context, UpdateInfo info, boolean temp) {
        File dir = getUpdateDir(context);
        if (dir == null) {
            return null;
        }
        String name = "update_" + info.newVerCode + ".apk";
        return new File(dir, temp ? name + ".tmp" : name).getPath();
    }

    public static void deleteLocalUpdate(Context context) {
        File dir = getUpdateDir(context);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static boolean renameTempFile(Context context, UpdateInfo info) {
        String temp = getApkPath(context, info, true);
        String apk = getApkPath(context, info, false);
        return temp != null && new File(temp).renameTo(new File(apk));
    }
}
