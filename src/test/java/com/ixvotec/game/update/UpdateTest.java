/*
 * Drives the game's update jobs through the platform bridge and through UpdateService, and checks
 * what they lead to: the update dialog, the install activity, the notification and the alarm.
 * startGame installs the update server before the game starts and reports a Wi-Fi network; tests
 * that need mobile data or another installed version change that afterwards. The version check and
 * the download run on other threads, so waitFor polls the main looper until a value appears.
 * Dialog checks rely on ShadowDialog's latest dialog, which may already be dismissed, so tests
 * check isShowing where that matters.
 */
package com.ixvotec.game.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvotec.game.update.download.UpdateService;
import com.ixvotec.game.update.model.UpdateInfo;
import com.ixvotec.game.update.util.ApkFileUtils;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.Md5Util;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PlatformBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.UpdateServer;

/**
 * The update jobs of the started game, called as the native game calls the bridge, against the update
 * server's stand-in (version 2 in stubs/data/update; installed: 1).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private Application app;
    private PlatformBridge bridge;

    @Before
    public void startGame() {
        UpdateServer.install();
        Robolectric.buildActivity(AppActivity.class).setup();
        app = RuntimeEnvironment.getApplication();
        bridge = NativeUtil.getPlatformBridge();
        // Wi-Fi is the default because the install-on-download paths are checked on it;
        // offWifiTheDialogAsksBeforeDownloading switches to mobile.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @Test
    public void onClickUpdateShowsTheNewerVersionAndUpdateNowInstallsTheCheckedDownload() throws Exception {
        bridge.onClickUpdate();
        Dialog dialog = waitForDialog();
        assertEquals("Tiles 2 version 2.0", text(dialog, R.id.dialog_whiltetileupdate_content_tvtitle));
        assertEquals("New songs and a faster start.", text(dialog, R.id.dialog_whiltetileupdate_content_tvdesc));
        assertTrue(bridge.hasUpgradeInfo());

        // The service is built and created by hand and its binder is registered for binding, so
        // the dialog's update button binds to this service and not to nothing.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UpdateService.class), service.onBind(null));
        dialog.findViewById(R.id.dialog_whiltetileupdate_btnupdate).performClick();
        // The install activity only starts once the download has finished, so its APK is compared
        // by MD5 with the file the server serves.
        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Md5Util.fileToMD5("stubs/data/update/whitetile2_2.apk"), Md5Util.fileToMD5(install.getData().getPath()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void offWifiTheDialogAsksBeforeDownloading() throws Exception {
        // On mobile data the update button shows the lay_continue panel instead of downloading,
        // and cancel closes the whole dialog.
        network(ConnectivityManager.TYPE_MOBILE);
        bridge.onClickUpdate();
        Dialog dialog = waitForDialog();
        dialog.findViewById(R.id.dialog_whiltetileupdate_btnupdate).performClick();
        assertTrue(dialog.findViewById(R.id.lay_continue).isShown());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void equalVersionReportsNoUpdate() throws Exception {
        // With the installed versionCode equal to the server's 2, no upgrade is offered. The
        // stored update_info entry marks that the check finished; the lambda returns null, not
        // false, so waitFor keeps polling until then.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        bridge.onClickUpdate();
        waitFor(() -> app.getSharedPreferences("game_update", 0).contains("update_info") ? true : null);
        // Runs anything the check posted, so a dialog shown late would still be caught by the null
        // check.
        ShadowLooper.idleMainLooper();
        assertFalse(bridge.hasUpgradeInfo());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMainPageChecksOnceADayAndTheServiceInstallsOnWifi() throws Exception {
        mainPage();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // The default of true makes a missing extra fail the check, so is_background must be
        // present and false.
        assertFalse(start.getBooleanExtra("is_background", true));
        // Running the start command begins the download; on Wi-Fi its end starts the install
        // activity.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        Intent install = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(bridge.hasUpgradeInfo());

        // Drains every queued start request so the null check after the second visit sees only
        // requests made by that visit.
        while (shadowOf(app).getNextStartedService() != null) {
            // the same request, from each registered listener
        }
        // A second return to the home page on the same day starts no new check.
        mainPage();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theGamesRequestShowsTheDialogAtMostMaxPromptCountTimes() throws Exception {
        bridge.onClickUpdate();
        // The first request shows and stores the update; after dismissing it, the home page visit
        // sets up the prompting that setNotifyUpdateFlag triggers.
        waitForDialog().dismiss();
        mainPage();
        int shown = 0;
        for (int i = 0; i < 3; i++) {
            bridge.setNotifyUpdateFlag();
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog can return the dialog already dismissed in an earlier round, so only
            // one still showing counts; three requests give two dialogs.
            if (dialog.isShowing()) {
                shown++;
                dialog.dismiss();
            }
        }
        assertEquals(2, shown);
    }

    @Test
    public void backgroundDownloadWithMatchingMd5NotifiesAndTheNotificationOpensTheGame() throws Exception {
        // Started with an empty intent, so no is_background extra is given; this download ends in
        // a notification rather than an install activity.
        ServiceController<UpdateService> controller =
                Robolectric.buildService(UpdateService.class, new Intent()).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The notification is looked up by tag "uploadLoadSuccess" and id 101; its content intent
        // reopens AppActivity with the notification_update flag.
        Notification notification = waitFor(() -> shadowOf(manager).getNotification("uploadLoadSuccess", 101));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("notification_update", false));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Exactly one alarm is scheduled after the background download; destroying the controller
        // afterwards stops the service.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        controller.destroy();
    }

    @Test
    public void badMd5IsRefused() throws Exception {
        UpdateChecker.checkUpdate(app, true, false, null, null);
        // Waits until the check has stored its update info, then reads it back from the
        // game_update prefs to build the request by hand.
        waitFor(() -> bridge.hasUpgradeInfo() ? true : null);
        UpdateInfo info = UpdateInfo.generateUpdateInfo(app.getSharedPreferences("game_update", 0).getString("update_info", null));
        // The test expects the download whose recorded digest was replaced here to be refused.
        info.apkMD5 = "00000000000000000000000000000000";
        Bundle extras = new Bundle();
        extras.putBoolean("is_background", false);
        extras.putSerializable("tag_update_info", info);
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // One-element arrays let the anonymous listener write results that the waiting lambda
        // reads; loaded holds total and current bytes.
        final long[] loaded = new long[2];
        final boolean[] failed = new boolean[1];
        service.setOnProgressListener(new UpdateService.DownloadListener() {
            public void onProgress(long total, long current) {
                loaded[0] = total;
                loaded[1] = current;
            }

            public void onFail() {
                failed[0] = true;
            }

            public void onSuccess() {
            }
        });
        service.onStartCommand(new Intent().putExtras(extras), 0, 1);
        File temp = new File(ApkFileUtils.getApkPath(app, info, true));
        // Done once the whole file is counted, the temporary file is gone and onFail has fired.
        waitFor(() -> loaded[0] > 0 && loaded[0] == loaded[1] && !temp.exists() && failed[0] ? true : null);
        // A refused download leaves no final APK, starts no install and posts no notification.
        assertFalse(new File(ApkFileUtils.getApkPath(app, info, false)).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
    }

    /** The game leaves a game for the home page (the scene holder only tells listeners of a change). */
    private void mainPage() {
        bridge.notifyUIChange(4);
        bridge.notifyUIChange(0);
        // Advances the main looper 150 ms so work posted after the scene change runs before the
        // test checks for it.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
    }

    private void network(int type) {
        // A connected network of the given type, subtype 0 and available, set as the active
        // network the game reads.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    private static Dialog waitForDialog() throws Exception {
        return waitFor(() -> ShadowDialog.getLatestDialog());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the value is there (the request and the download run on threads). */
    private static <T> T waitFor(Callable<T> value) throws Exception {
        // Up to 500 rounds of 20 ms, about 10 s, running the main looper each round. A null value
        // means not yet, so Boolean conditions are written as "? true : null"; a false would be
        // returned at once.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            T t = value.call();
            if (t != null) {
                return t;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
