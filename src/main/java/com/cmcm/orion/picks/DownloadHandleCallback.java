package com.cmcm.orion.picks;

/** The answer to a download confirmation; onHandled follows once the ad was opened or its download started. */
public interface DownloadHandleCallback {
    void handleDownload();

    void cancelDownload();

    default void onHandled() {
    }
}
