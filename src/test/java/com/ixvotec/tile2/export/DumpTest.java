/*
 * Exercises the support tools from outside. A dumpinfo broadcast copies the app's data directory
 * to external storage. DumpReportService posts a zip of logs and settings to the web server.
 * ZipCompressor reports failure for bad input, and ReportService stamps a report time. setUp
 * mounts external storage, stores an Android id and writes one file each under files, shared_prefs
 * and lib in the data root, and the tests expect the first two to be carried along and lib to be
 * left out. Service work finishes off the test thread, so those tests poll in 10 ms steps for up
 * to about 5 s.
 */
package com.ixvotec.tile2.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.tile2.ui.ReportService;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.device.ReportPrefs;

import stubserver.WebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** The support tools: started from outside by their action, they gather the app's data. */
@RunWith(RobolectricTestRunner.class)
public class DumpTest {

    private Application app;

    /**
     * The parent of the files directory, which is the app's data root holding files, shared_prefs
     * and lib.
     */
    private File appRoot;

    private static void write(File file, String text) throws IOException {
        // Parent folders are created first so files can be written into folders that do not exist
        // yet, such as lib.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Before
    public void setUp() throws IOException {
        // External storage is reported as mounted, since the dump and the shared-storage file are
        // written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        appRoot = app.getFilesDir().getParentFile();
        write(new File(appRoot, "files/game.txt"), "level 7");
        write(new File(appRoot, "shared_prefs/tiles2_prefs.xml"), "<map/>");
        write(new File(appRoot, "lib/libgame.so"), "native");
    }

    @Test
    public void dumpInfoBroadcastCopiesTheAppDataButItsLibraries() throws IOException {
        File dumped = new File(Environment.getExternalStorageDirectory(), "dumpfiles");
        // A stale file placed in the dump folder must be gone afterwards, which shows the dump
        // replaces the folder instead of adding to it.
        write(new File(dumped, "old.txt"), "stale");

        // The broadcast is limited to the app's package, as a tool outside the app would send it,
        // and idling the main looper delivers it.
        app.sendBroadcast(new Intent("com.ixvotec.tile2.export.dumpinfo").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();

        assertEquals("level 7", new String(java.nio.file.Files.readAllBytes(new File(dumped, "files/game.txt").toPath()), "UTF-8"));
        assertTrue(new File(dumped, "shared_prefs/tiles2_prefs.xml").isFile());
        assertFalse(new File(dumped, "lib").exists());
        assertFalse(new File(dumped, "old.txt").exists());
    }

    @Test
    public void dumpReportPostsAZipOfTheLogsAndSettings() throws Exception {
        WebServer.install();
        // Written first, so the test can tell that the report leaves a file of this name in shared
        // storage in place.
        File shared = new File(Environment.getExternalStorageDirectory(), "logcat.txt");
        write(shared, "another app's file");
        // Reports are counted beforehand, so the new report is read at that index even when
        // earlier tests have posted some.
        int before = WebServer.reports.size();
        // content is posted as the report text, while finish_pkg, finish_cls and finish_act
        // describe the broadcast sent when the work is done; the loop below waits for its
        // support.DONE action.
        Intent intent = new Intent("com.ixvotec.tile2.export.dumpinfo").putExtra("content", "it stops")
                .putExtra("finish_pkg", app.getPackageName()).putExtra("finish_cls", "support.Finished")
                .putExtra("finish_act", "support.DONE");
        Robolectric.buildService(DumpReportService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 500 && shadowOf(app).getBroadcastIntents().stream().noneMatch(b -> "support.DONE".equals(b.getAction())); i++) {
            Thread.sleep(10);
        }
        Map<String, byte[]> report = WebServer.reports.get(before);
        assertEquals("it stops", new String(report.get("content"), "UTF-8"));
        List<String> names = new ArrayList<String>();
        // The log part is itself a zip, and only its entry names are compared.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(report.get("log")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        assertTrue(names.toString(), names.contains("shared_prefs/tiles2_prefs.xml"));
        // The file from files appears at the zip root as game.txt, shared_prefs keeps its folder
        // name, and the library is not packed.
        assertTrue(names.toString(), names.contains("game.txt"));
        assertFalse(names.toString(), names.contains("libgame.so"));
        assertTrue("the logcat is written to the app's cache, not shared storage", shared.isFile());
    }

    @Test
    public void dumpReportWithNoExtrasStillPostsAndStops() throws Exception {
        WebServer.install();
        int before = WebServer.reports.size();
        // An intent with no extras has no content and no finish target, yet the service must still
        // post a report with a log part and stop itself.
        DumpReportService service = Robolectric.buildService(DumpReportService.class, new Intent()).create()
                .startCommand(0, 1).get();
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(before + 1, WebServer.reports.size());
        assertTrue(WebServer.reports.get(before).containsKey("log"));
    }

    @Test
    public void zipFailsWhenAFolderFileCannotBeReadOrTheArchiveCannotBeFinished() throws IOException {
        File folder = java.nio.file.Files.createTempDirectory("logs").toFile();
        write(new File(folder, "a.txt"), "a");
        // A Unix socket bound inside the folder cannot be read as a regular file, so compressing
        // the folder fails and no partial zip is left behind.
        try (ServerSocketChannel socket = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            socket.bind(UnixDomainSocketAddress.of(new File(folder, "b.sock").getPath()));
            File zip = new File(appRoot, "logs.zip");
            assertFalse(new ZipCompressor().compressedFile(new ArrayList<>(Arrays.asList(folder.getPath())), zip.getPath()));
            assertFalse(zip.exists());
        }
        new File(folder, "b.sock").delete();
        File fullDisk = new File(appRoot, "full.zip");
        // Writes to /dev/full fail for lack of space, so finishing the archive through this link
        // fails and compressedFile returns false.
        java.nio.file.Files.createSymbolicLink(fullDisk.toPath(), new File("/dev/full").toPath());
        assertFalse(new ZipCompressor().compressedFile(new ArrayList<>(Arrays.asList(folder.getPath())), fullDisk.getPath()));
    }

    @Test
    public void reportServiceStampsTheReportTimeOnTheGamesCommands() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // notifyCloudDataChanged starts ReportService with a command extra, and the started intent
        // is captured so it can be delivered by hand.
        NativeUtil.getPlatformBridge().notifyCloudDataChanged();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("command_notify_cloud_data_changed", command.getStringExtra(ReportService.EXTRA_COMMAND));

        // Started without a command, the service leaves the report time at 0; only the captured
        // command sets it above 0.
        Robolectric.buildService(ReportService.class, new Intent(app, ReportService.class)).create().startCommand(0, 1);
        assertEquals(0L, ReportPrefs.getInstance().getSrvReportTime());
        Robolectric.buildService(ReportService.class, command).create().startCommand(0, 2);
        assertTrue(ReportPrefs.getInstance().getSrvReportTime() > 0);
    }
}
