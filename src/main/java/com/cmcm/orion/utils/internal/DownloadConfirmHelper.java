/*
 * Adapts the interstitial's AdRequestCallback to the download dialog, passing the dialog's confirm
 * and cancel choices to the callback's handleDownload and cancelDownload.
 */
package com.cmcm.orion.utils.internal;

import android.app.Activity;

import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.DownloadHandleCallback;

/** The download confirmation under the name the interstitial uses; the dialog is DownloadDialogHelper's. */
public class DownloadConfirmHelper {
    public static void showDownloadConfirm(Activity activity, final AdRequestCallback callback) {
        DownloadDialogHelper.showDownloadDialog(activity, new DownloadHandleCallback() {
            @Override
            public void handleDownload() {
                // The callback must not be null; it is only dereferenced when a button is pressed.
                callback.handleDownload();
            }

            @Override
            public void cancelDownload() {
                callback.cancelDownload();
            }
        });
    }
}
