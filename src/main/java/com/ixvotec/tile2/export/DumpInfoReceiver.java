/*
 * Copies the app's private data directory (the parent of its files directory) into a "dumpfiles"
 * folder under external storage when a broadcast with the dumpinfo action arrives, then has logcat
 * write its current buffer into the same folder. dumpInfo first empties the folder, so each dump
 * holds only the current state, and then copies. Entries named "lib" are skipped at every depth of
 * the copy. All of this runs inside onReceive, and failures to copy or to run logcat are dropped.
 */
package com.ixvotec.tile2.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvotec.env.EnvUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DumpInfoReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the literal means a null action simply fails the check and is logged
        // like any other action.
        if (!"com.ixvotec.tile2.export.dumpinfo".equals(action)) {
            Log.d("dumpinfo", "receive invalid action " + action);
            return;
        }
        dumpInfo(context);
    }

    private void dumpInfo(Context context) {
        String appRootPath = context.getFilesDir().getParentFile().getAbsolutePath();
        String dumped = EnvUtils.getExternalStorageDirectory(context) + "/dumpfiles";
        Log.d("dumpinfo", "dumpping " + appRootPath + " to " + dumped);
        File dumpFile = new File(dumped);
        // Clears what an earlier dump left behind but keeps the dumpfiles directory itself;
        // copyDirectory creates it if it does not exist yet.
        deleteContents(dumpFile);
        File sourceFile = new File(appRootPath);
        copyDirectory(sourceFile, dumpFile);
        try {
            // The -d flag makes logcat dump the buffer and exit instead of streaming, which is
            // what lets waitFor return; -f writes the output next to the copied files.
            String cmd = "logcat -v threadtime -d -f " + dumped + "/logcat.txt";
            Process process = Runtime.getRuntime().exec(cmd);
            try {
                int ret = process.waitFor();
                Log.d("dumpinfo", "get adb log finished at " + ret);
            } finally {
                // The process is destroyed even if waitFor is interrupted, and any exception is
                // swallowed so a failed logcat still leaves the copied files in place.
                process.destroy();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Deletes depth-first: a subdirectory is emptied before its own delete, because File.delete
     * fails on a non-empty directory. dir itself is kept. A missing or non-directory dir makes
     * listFiles return null and the result is true. A failed deletion makes the result false but
     * the loop continues.
     */
    public static boolean deleteContents(File dir) {
        boolean success = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    success &= deleteContents(file);
                }

                if (!file.delete()) {
                    Log.d("dumpinfo", "Failed to delete " + file);
                    success = false;
                }
            }
        }
        return success;
    }

    private boolean isNotLibDir(String fileName) {
        // The match ignores case, so "LIB" is skipped too, and it applies to plain files as well
        // as directories.
        return !fileName.equalsIgnoreCase("lib");
    }

    /**
     * Recursively mirrors the source into the target: directories are created with mkdir, and
     * their parent already exists from the previous level; files are copied in 1 KB chunks. A file
     * that cannot be opened or copied is skipped silently, leaving its target missing or partial.
     */
    public void copyDirectory(File sourceLocation, File targetLocation) {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                if (isNotLibDir(children[i])) {
                    copyDirectory(new File(sourceLocation, children[i]),
                            new File(targetLocation, children[i]));
                }
            }
        } else {
            FileInputStream in = null;
            FileOutputStream out = null;
            try {
                in = new FileInputStream(sourceLocation);
                out = new FileOutputStream(targetLocation);
                byte[] buf = new byte[1024];
                int len;
                // FileInputStream.read returns -1 at end of file, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                // ignore
            } finally {
                // Each stream is closed in its own try, so a failure closing the input still lets
                // the output be closed.
                if (in != null) {
                    try {
                        in.close();
                    }catch(Exception e) {}
                }
                if (out != null) {
                    try {
                        out.close();
                    }catch (Exception e) {}
                }
            }
        }
    }

}
