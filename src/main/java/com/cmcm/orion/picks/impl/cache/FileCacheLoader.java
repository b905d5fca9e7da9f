/*
 * Makes sure an address has a local copy under the file CacheStorage names for it. An existing
 * file answers at once; otherwise a background task downloads into a part file and renames it into
 * place. answer() reports the outcome on the main thread: the path on success, or an AdError on
 * failure.
 */
package com.cmcm.orion.picks.impl.cache;

import android.content.Context;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.impl.storage.CacheStorage;
import com.cmcm.orion.utils.NetworkUtils;
import com.cmcm.orion.utils.TaskScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Fetches an address into the file cache once; later loads answer from the file. The callback, if
 * any, is told on the main thread: onComplete(url, path, fromCache) or onFailed(url, error).
 */
public class FileCacheLoader {
    /**
     * The error code put in the AdError of every failure, whether the fetch failed or cacheOnly
     * found no file.
     */
    public static final int ERROR_DOWNLOAD = 118;

    /** @param cacheOnly answer only from the cache, fetch nothing */
    public static void load(Context context, final String url, final boolean cacheOnly, final AdRequestCallback callback) {
        final File file = CacheStorage.getFile(url);
        // With cacheOnly and no file, answer gets null, so it reports failure without fetching
        // anything.
        if (file.exists() || cacheOnly) {
            answer(callback, url, file.exists() ? file : null, true);
            return;
        }
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // Each fetch writes its own part file, so two loads of one address never mix their bytes.
                final File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
                // A one-element array, because the anonymous callback can only capture effectively
                // final locals; it is read once get() returns.
                final boolean[] ok = {false};
                NetworkUtils.get(url, new AdRequestCallback() {
                    @Override
                    public void onResponse(int code, HashMap<String, String> headers, InputStream in, String type, int len) {
                        // Any status other than 200, or a missing body, writes nothing, so ok
                        // stays false and the load fails.
                        if (code != 200 || in == null) {
                            return;
                        }
                        try (OutputStream out = new FileOutputStream(part)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                            ok[0] = true;
                        } catch (IOException e) {
                            ok[0] = false;
                        }
                    }
                });
                // The rename is tried only after a complete write. A failed write or a failed
                // rename gives null and so onFailed.
                answer(callback, url, ok[0] && part.renameTo(file) ? file : null, false);
            }
        });
    }

    public static void loadFile(Context context, String url, boolean cacheOnly, AdRequestCallback callback) {
        load(context, url, cacheOnly, callback);
    }

    private static void answer(final AdRequestCallback callback, final String url, final File file, final boolean fromCache) {
        if (callback == null) {
            return;
        }
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                if (file != null) {
                    callback.onComplete(url, file.getPath(), fromCache);
                } else {
                    callback.onFailed(url, new AdError(ERROR_DOWNLOAD, "cannot fetch " + url));
                }
            }
        });
    }
}
