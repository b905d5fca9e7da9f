/*
 * Drives AdDownHelper's APK download flow end to end against OrionDownloadServer under
 * Robolectric. Each test builds a download-type AdItem and starts it through the helper or a
 * native ad's click. It confirms the dialog the helper shows, then polls with waitFor until the
 * shared callback has stored the saved APK's path. It then compares the file's bytes with the
 * server's copy and checks that an install intent was started. Progress reports pile up in heard;
 * setUp matches the server, SDK init and FileProvider's cached roots to this test's application,
 * and tearDown drops the three packages' downloads.
 */
package com.cmcm.orion.picks.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.internal.loader.AdItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.OrionDownloadServer;

@RunWith(RobolectricTestRunner.class)
public class AdDownHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** "status:progress" as the callback heard them. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Set only by the callback's success, so a non-null value is the signal each test waits for
     * before reading the file.
     */
    private String apkPath;

    /**
     * One callback serves every download in a test; ctrlDownloadPause returns false for every
     * package, so a pause here comes only from pauseDownload.
     */
    private final IDownloadCallback callback = new IDownloadCallback() {
        public void success(String pkg, String path) { apkPath = path; }
        public boolean ctrlDownloadPause(String pkg) { return false; }
        public void onDownloadProgress(String pkg, int progress, int status) { heard.add(status + ":" + progress); }
    };

    @Before
    public void setUp() throws Exception {
        OrionDownloadServer.install();
        AdSdk.applicationInit(app, "905", "", false, true);
        // Cleared after init so that the first content URI built in this test rebuilds its roots
        // for this application rather than reusing a previous test's.
        forgetFileProviderRoots();
    }

    /** The downloads of this process outlive the test: none is left to the others (the interstitial's ad is the runner's). */
    @After
    public void tearDown() {
        // Each of the three packages used here and by the interstitial test is deleted, whether or
        // not this test started a download for it.
        for (String pkg : new String[]{"com.example.puzzle", "com.example.chess", "com.example.runner"}) {
            AdDownHelper.deleteDownloadRequest(pkg);
        }
    }

    /** The native ad test's helpers, for the download service's test too. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        OrionNativeAdTest.waitFor(condition);
    }

    public static boolean served(String part) {
        return OrionNativeAdTest.served(part);
    }

    /** FileProvider keeps the roots it read; each test's application has a files folder of its own. */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map in the support library's FileProvider, so it is reached
        // by reflection and read on the class with get(null), not on an instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static AdItem downloadAd(String apk, String pkg) throws Exception {
        // Builds the ad JSON with the package, mt_type 8 and a pkg_url on the test host whose last
        // segment names the file the server sends, e.g. puzzle.apk.
        return new AdItem(new JSONObject().put("title", "Game").put("pkg", pkg).put("mt_type", 8)
                .put("pkg_url", "http://orion.test/apk/" + apk));
    }

    /**
     * Presses the positive button of the most recently shown dialog, so it must run right after
     * the call that shows the confirmation.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private boolean heardProgressBetween0And100() {
        for (String s : heard) {
            // Parsing from index 2 assumes a one-digit status and a colon, e.g. "4:37" gives 37;
            // it runs before the status check, so every entry heard must have that shape.
            int progress = Integer.parseInt(s.substring(2));
            // True only for a status-4 report strictly between 0 and 100, which shows progress was
            // reported during the download and not just at its ends.
            if (s.startsWith("4:") && progress > 0 && progress < 100) return true;
        }
        return false;
    }

    private void assertInstallerStarted() {
        // getNextStartedActivity consumes the intent, so each call checks the next activity
        // started since the previous check.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The expected URI is the FileProvider authority, then the orion_apk root, then the saved
        // file's own name.
        assertEquals("content://com.ixvotec.tiles2.orion.fileprovider/orion_apk/" + new File(apkPath).getName(),
                install.getData().toString());
    }

    @Test
    public void downloadsOnceConfirmedInstallsAndReusesTheCachedApk() throws Exception {
        AdItem ad = downloadAd("puzzle.apk", "com.example.puzzle");
        AdDownHelper.startDownload(app, "1003", ad, "", callback);
        // Status 5 is what getStatus gives while the confirmation dialog is still open and
        // unanswered.
        assertEquals(5, AdDownHelper.getStatus(ad));
        confirm();
        waitFor(() -> apkPath != null);
        assertTrue(heard.toString(), heardProgressBetween0And100());
        // The last report heard is status 2 at 100, and getStatus agrees with 2 right after.
        assertEquals("2:100", heard.get(heard.size() - 1));
        assertEquals(2, AdDownHelper.getStatus(ad));
        assertArrayEquals(OrionDownloadServer.apk("puzzle.apk"), Files.readAllBytes(new File(apkPath).toPath()));
        assertInstallerStarted();
        // The click, download and package-name reports are sent off the main thread, so they are
        // polled for rather than asserted at once.
        waitFor(() -> served("ac=click&mid=905&posid=1003&pkg=com.example.puzzle")
                && served("ac=download&mid=905&posid=1003")
                && served("ad_pkg_name=com.example.puzzle"));

        // Asked again: the cached APK goes to the installer with no question and no download.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // ranges holds one entry per request the server got; an unchanged count after the second
        // start shows no bytes were fetched again.
        int requests = OrionDownloadServer.ranges.size();
        AdDownHelper.startDownload(app, "1003", ad, "", callback);
        // Idling runs whatever the second start posted to the main looper before dialogs and
        // intents are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertInstallerStarted();
        assertEquals(requests, OrionDownloadServer.ranges.size());
    }

    @Test
    public void pausesAndResumesFromTheByteReached() throws Exception {
        AdItem ad = downloadAd("chess.apk", "com.example.chess");
        AdDownHelper.startDownload(app, "1003", ad, "", callback);
        confirm();
        waitFor(() -> AdDownHelper.getProgress(ad) > 0);
        // Pausing after the first reported progress leaves a point strictly between 0 and 100 to
        // resume from.
        AdDownHelper.pauseDownload(ad, callback);
        assertEquals(3, AdDownHelper.getStatus(ad));
        int paused = AdDownHelper.getProgress(ad);
        // Both the looper's clock and real time move 300 ms, so a download thread that kept going
        // would have changed the status or the progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
        assertEquals(3, AdDownHelper.getStatus(ad));
        assertEquals(paused, AdDownHelper.getProgress(ad));
        assertTrue(paused < 100);

        AdDownHelper.resumeDownload(ad, callback);
        // Resuming shows the confirmation dialog again, which must be accepted before any more
        // bytes are requested.
        confirm();
        waitFor(() -> apkPath != null);
        List<String> requests = new ArrayList<>();
        OrionDownloadServer.ranges.stream().filter(r -> r.startsWith("chess.apk")).forEach(requests::add);
        assertEquals("chess.apk whole", requests.get(0));
        // Exactly two requests for chess.apk: the first recorded as whole, the second a range from
        // a nonzero byte such as "chess.apk bytes=2048-"; the byte comparison below shows the two
        // parts join into the full file.
        assertTrue(requests.toString(), requests.size() == 2 && requests.get(1).matches("chess\\.apk bytes=[1-9][0-9]*-"));
        assertArrayEquals(OrionDownloadServer.apk("chess.apk"), Files.readAllBytes(new File(apkPath).toPath()));
    }

    @Test
    public void aNativeDownloadAdsClickDownloadsTheApp() throws Exception {
        // Posid 1003's native ad is the runner's download ad, so runner.apk is what lands; no
        // dialog is confirmed in this test before the path arrives.
        OrionNativeAd nativeAd = new OrionNativeAd("1003");
        List<OrionNativeAd> loaded = new ArrayList<>();
        nativeAd.setListener(new OrionNativeAd.OrionNativeListener() {
            public void onAdLoaded(OrionNativeAd ad) { loaded.add(ad); }
            public void onFailed(int code) { }
        });
        nativeAd.load();
        waitFor(() -> !loaded.isEmpty());
        nativeAd.setDownloadCallBack(callback);
        nativeAd.handleClick();
        waitFor(() -> apkPath != null);
        assertArrayEquals(OrionDownloadServer.apk("runner.apk"), Files.readAllBytes(new File(apkPath).toPath()));
        assertInstallerStarted();
    }
}
