/*
 * Builds and shows a confirmation AlertDialog from the SDK's string resources, then returns it so
 * the caller can dismiss it.
 */
package com.cmcm.orion.utils.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.DownloadHandleCallback;

/** Asks before an advertised app is downloaded: the positive button downloads, the negative one cancels. */
public class DownloadDialogHelper {
    public static AlertDialog showDownloadDialog(Context context, final DownloadHandleCallback callback) {
        // The context must be able to show a window, normally an activity. Dismissing the dialog
        // with the back key or a touch outside it calls neither callback method.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.orion_download_confirm)
                .setPositiveButton(R.string.orion_download_confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.handleDownload();
                    }
                })
                .setNegativeButton(R.string.orion_download_confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancelDownload();
                    }
                })
                .show();
    }
}
