/*
 * Stores and reads strings as UTF-8 files, one file per key, inside a DiskCache folder of the
 * app's cache dir. Each call to get makes a new instance over the same folder. A put replaces the
 * whole file, and read or write errors are logged instead of thrown.
 */
package com.ixvotec.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A small string cache on disk: one file per key under the app's cache dir.
 */
public class DiskCache {
    private static final String TAG = "DiskCache";
    private final File mDir;

    private DiskCache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static DiskCache get(Context context) {
        return new DiskCache(new File(context.getApplicationContext().getCacheDir(), "DiskCache"));
    }

    private File file(String key) {
        try {
            // Encoding keeps every key a single file name inside the folder; for example "a/b"
            // becomes "a%2Fb".
            return new File(mDir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void put(String key, String value) {
        try (FileOutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "put " + key, e);
        }
    }

    /** The stored string, or null. */
    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length, and the loop is needed because read may
            // return fewer bytes than asked; if the file ends early, read gives -1 and only the n
            // bytes read are decoded.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "get " + key, e);
            return null;
        }
    }
}
