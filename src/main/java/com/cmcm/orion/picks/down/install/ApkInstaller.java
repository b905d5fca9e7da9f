/*
 * Registers one package-added receiver per application context and passes each installed package
 * name to DownloadTaskManager.onInstalled. installApk opens the system installer on an APK file,
 * or returns false when the file is missing or no activity can take the intent. install is the
 * same call under another name.
 */
package com.cmcm.orion.picks.down.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.cmcm.orion.picks.down.DownloadTaskManager;
import com.cmcm.orion.utils.Logger;

import java.io.File;

/**
 * Hands a downloaded APK to the system's installer, through the SDK's FileProvider
 * (&lt;package&gt;.orion.fileprovider), and tells the downloads when an app has been installed.
 */
public class ApkInstaller {
    private static Context sContext;

    private static final BroadcastReceiver sInstalledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() != null) {
                // For a package: URI the scheme-specific part is the bare package name.
                DownloadTaskManager.getInstance().onInstalled(intent.getData().getSchemeSpecificPart());
            }
        }
    };

    /** Listens for installed apps, once per application. */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        // The same application context means the receiver is already registered; a different one
        // registers it again.
        if (app == sContext) {
            return;
        }
        sContext = app;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        app.registerReceiver(sInstalledReceiver, filter);
    }

    public static boolean installApk(File apk, Context context) {
        if (apk == null || !apk.isFile()) {
            return false;
        }
        // From API 24, passing a file: URI to another app throws FileUriExposedException, so a
        // FileProvider content URI is used there.
        Uri uri = Build.VERSION.SDK_INT >= 24
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".orion.fileprovider", apk)
                : Uri.fromFile(apk);
        // NEW_TASK lets a context that is not an activity start the installer; the read grant lets
        // the installer open the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) {
            Logger.error("ApkInstaller", "cannot install " + apk + ": " + e);
            return false;
        }
    }

    /** installApk under the name the download service uses. */
    public static boolean install(File apk, Context context) {
        return installApk(apk, context);
    }

    public static boolean deleteApk(File apk) {
        // False for a null file or when the delete fails.
        return apk != null && apk.delete();
    }
}
