package com.cmcm.picks.down.logic.basic;

/** The older stack's progress: state 0 while the download runs, else the download task's status (2 finished). */
public interface DownloadProgressListener {
    void onProgress(int appId, int state, int progress, String pkg);
}
