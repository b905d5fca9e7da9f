/*
 * Talks to DownloadService over Messenger as a bound client would, against the stub download
 * server. setUp starts the service, builds it from the captured start intent, binds it and sends
 * message 2 with the client as replyTo. send puts posid 1003, and the ad wrapped in an AdInfo,
 * into each message, then idles the main looper so the service handles it before send returns.
 * Replies collect in replies, and tests poll its last entry while downloads progress on other
 * threads.
 */
package com.cmcm.orion.picks.init;

import static com.cmcm.orion.picks.api.AdDownHelperTest.served;
import static com.cmcm.orion.picks.api.AdDownHelperTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.api.AdDownHelper;
import com.cmcm.orion.picks.api.AdDownHelperTest;
import com.cmcm.orion.picks.down.DownloadController;
import com.cmcm.orion.picks.down.logic.action.DownloadActions;
import com.cmcm.orion.picks.internal.AdInfo;
import com.cmcm.orion.picks.internal.loader.AdItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.OrionDownloadServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The service's replies, "state:progress:package". */
    private final List<String> replies = new ArrayList<>();
    /**
     * The handler runs on the main looper, so replies are added only when that looper runs.
     */
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            replies.add(message.what + "=" + data.getInt("state") + ":" + data.getInt("progress") + ":" + data.getString("pkg"));
        }
    });
    private Messenger service;

    @Before
    public void setUp() throws Exception {
        OrionDownloadServer.install();
        AdSdk.applicationInit(app, "905", "", false, true);
        AdDownHelperTest.forgetFileProviderRoots();
        // The way in: the service is started, then a client binds it and registers for replies.
        DownloadService.startServiceIfNeeded(app);
        Intent started = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) delivers the start intent with no flags and start id 1 before the
        // service is bound.
        DownloadService running = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
        service = new Messenger(running.onBind(started));
        send(2, null);
    }

    /** The requests its downloads made stay out of the download server's list for the next test class. */
    @After
    public void tearDown() {
        OrionDownloadServer.ranges.clear();
    }

    private void send(int what, AdItem ad) throws Exception {
        send(what, ad, client);
    }

    private void send(int what, AdItem ad, Messenger replyTo) throws Exception {
        Message message = Message.obtain(null, what);
        Bundle data = new Bundle();
        data.putString("posid", "1003");
        if (ad != null) {
            // The ad travels as a Serializable AdInfo because the Bundle crosses the Messenger.
            data.putSerializable("ad", new AdInfo(ad));
        }
        message.setData(data);
        message.replyTo = replyTo;
        service.send(message);
        // Idling runs the service's handler, so a reply it sends at once is already in replies
        // when send returns; the cached-APK check relies on this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AdItem ad(String apk, String pkg) throws Exception {
        // pkg_url points at the stub server's apk path for the named file.
        return new AdItem(new JSONObject().put("title", "Game").put("pkg", pkg).put("pkg_url", "http://orion.test/apk/" + apk));
    }

    private String last() {
        // Before the first reply an empty string keeps the regex and prefix checks false instead
        // of throwing.
        return replies.isEmpty() ? "" : replies.get(replies.size() - 1);
    }

    private void assertInstallerStarted() {
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void downloadsPausesResumesAndInstallsThroughItsMessages() throws Exception {
        AdItem ad = ad("tiles.apk", "com.example.tiles");
        send(3, ad);
        // Reply 4 with state 0 and a progress of 1 to 99 shows the download under way but
        // unfinished, so the pause that follows lands mid-file.
        waitFor(() -> last().matches("4=0:[1-9][0-9]?:com.example.tiles"));
        send(7, ad);
        waitFor(() -> last().startsWith("4=3:"));
        send(6, ad);
        waitFor(() -> last().equals("4=2:100:com.example.tiles"));
        File apk = DownloadController.getInstance(app).findDownloadedFile(new AdInfo(ad), "1003");
        assertArrayEquals(OrionDownloadServer.apk("tiles.apk"), Files.readAllBytes(apk.toPath()));
        // A range starting past byte 0 shows the resumed download continued from the partial file,
        // and the bytes on disk must equal the stub's APK exactly.
        assertTrue(OrionDownloadServer.ranges.stream().anyMatch(r -> r.matches("tiles\\.apk bytes=[1-9][0-9]*-")));
        assertInstallerStarted();
        // served checks that the stub server received the download-success report for this posid
        // and package.
        waitFor(() -> served("ac=down_success&mid=905&posid=1003&pkg=com.example.tiles"));

        // Asked again, the cached APK is installed at once and its install reported.
        replies.clear();
        // The repeat request yields exactly one reply, complete at 100, within send's idle, and
        // starts the installer again without downloading.
        send(3, ad);
        assertEquals("[4=2:100:com.example.tiles]", replies.toString());
        assertInstallerStarted();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tiles")));
        waitFor(() -> served("ac=install_success&mid=905&posid=1003&pkg=com.example.tiles"));

        // The delete broadcast removes the cached file, so findDownloadedFile then finds nothing.
        app.sendBroadcast(new Intent("download_delete").putExtra(DownloadActions.EXTRA_DELETE_PACKAGE, "com.example.tiles"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DownloadController.getInstance(app).findDownloadedFile(new AdInfo(ad), "1003"));
    }

    @Test
    public void aDownloadPausedByTheUserWaitsOutTheNetworkForTheResumeAction() throws Exception {
        AdItem ad = ad("maze.apk", "com.example.maze");
        send(3, ad);
        waitFor(() -> last().matches("4=0:[1-9][0-9]?:com.example.maze"));
        send(7, ad);
        waitFor(() -> last().startsWith("4=3:"));
        // A connectivity change arrives while paused; the looper is advanced 300 ms and real time
        // waits 300 ms, so a resume it scheduled on either clock would show by the check.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(last(), last().startsWith("4=3:"));

        // The resume broadcast for the package then carries the download to completion.
        app.sendBroadcast(new Intent("download_resume").putExtra(DownloadActions.EXTRA_RESUME_PACKAGE, "com.example.maze"));
        waitFor(() -> last().equals("4=2:100:com.example.maze"));
    }

    /** Two apps whose package and address are as long as each other's: each client hears its own app only. */
    @Test
    public void eachClientHearsItsOwnDownload() throws Exception {
        List<String> chess = new ArrayList<>();
        // A second client whose replies keep only state and package.
        Messenger other = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                chess.add(message.getData().getInt("state") + ":" + message.getData().getString("pkg"));
            }
        });
        send(3, ad("tiles.apk", "com.example.tiles"));
        // The chess request carries other as replyTo, while tiles goes through the default client.
        send(3, ad("chess.apk", "com.example.chess"), other);
        waitFor(() -> chess.contains("2:com.example.chess") && replies.contains("4=2:100:com.example.tiles"));
        // Every reply the second client got must name com.example.chess; the list is printed if
        // one does not.
        assertTrue(chess.toString(), chess.stream().allMatch(reply -> reply.endsWith(":com.example.chess")));
        // tearDown only clears the recorded ranges, so both download requests are deleted here.
        AdDownHelper.deleteDownloadRequest("com.example.tiles");
        AdDownHelper.deleteDownloadRequest("com.example.chess");
    }
}
