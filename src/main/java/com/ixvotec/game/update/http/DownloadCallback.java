package com.ixvotec.game.update.http;

/**
 * Callbacks of a FileDownloader download, all on the main thread. onLoading comes at most once per
 * progress interval, and only while progress is enabled and the size is known.
 */
public abstract class DownloadCallback<T> {

    private boolean progress = true;
    private int progressIntervalMs = 1000;

    public void onStart() {
    }

    public DownloadCallback<T> progress(boolean enabled, int progressIntervalMs) {
        this.progress = enabled;
        this.progressIntervalMs = progressIntervalMs;
        return this;
    }

    public boolean isProgress() {
        return progress;
    }

    public int getProgressIntervalMs() {
        return progressIntervalMs;
    }

    public void onLoading(long total, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
