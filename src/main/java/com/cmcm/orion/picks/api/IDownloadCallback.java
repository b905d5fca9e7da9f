package com.cmcm.orion.picks.api;

/** Progress of an advertised app's download, keyed by its package. */
public interface IDownloadCallback {
    void success(String pkg, String apkPath);

    boolean ctrlDownloadPause(String pkg);

    /** @param status 1..6, as the download task reports it */
    void onDownloadProgress(String pkg, int progress, int status);
}
