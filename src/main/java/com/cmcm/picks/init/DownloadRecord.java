package com.cmcm.picks.init;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The older stack's record of its downloads, by app id (running, then whether they failed), and
 * of the installs it waits for, by package.
 */
public class DownloadRecord {
    private static final DownloadRecord sInstance = new DownloadRecord();
    private final Map<Integer, Boolean> mDownloads = Collections.synchronizedMap(new HashMap<Integer, Boolean>());
    private final Set<String> mInstalls = Collections.synchronizedSet(new HashSet<String>());

    public static DownloadRecord getInstance() {
        return sInstance;
    }

    /** The download started. */
    public void onDownloadStarted(int appId) {
        mDownloads.put(appId, null);
    }

    /** The download ended (paused, failed or finished). */
    public void onDownloadEnded(int appId, boolean failed) {
        mDownloads.put(appId, failed);
    }

    /** The app's install is awaited. */
    public void addAwaitedInstall(String pkg) {
        mInstalls.add(pkg);
    }

    /** The app was installed. */
    public void onInstalled(String pkg) {
        mInstalls.remove(pkg);
    }
}
