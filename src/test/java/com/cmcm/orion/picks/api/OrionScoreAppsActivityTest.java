/*
 * Drives the reward-app wall activity under Robolectric against the stub download and score
 * servers. Each test opens the wall for a position id through open, which calls the static
 * starter, takes back the intent it queued on the application and builds the activity from it. The
 * test then polls with waitFor until the list shows and taps rows. Each row opens a dialog whose
 * action label and status text step through download, install and open. tearDown deletes the
 * com.example.runner request, so a test that downloads another package deletes that request
 * itself.
 */
package com.cmcm.orion.picks.api;

import static com.cmcm.orion.picks.api.AdDownHelperTest.forgetFileProviderRoots;
import static com.cmcm.orion.picks.api.OrionNativeAdTest.waitFor;
import static com.cmcm.orion.picks.api.OrionScoreUtilTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.down.DownloadServiceManager;
import com.cmcm.orion.picks.internal.DownloadTask;
import com.cmcm.orion.picks.internal.loader.AdItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OrionDownloadServer;
import stubserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class OrionScoreAppsActivityTest {
    /**
     * The Robolectric application serves as the SDK context, the package manager shadow and the
     * queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        OrionDownloadServer.install();
        ScoreServer.install();
        AdSdk.applicationInit(app, "905", "", false, true);
        forgetFileProviderRoots();
    }

    /** The downloads of this process and FileProvider's roots outlive the test: neither is left to the others. */
    @After
    public void tearDown() throws Exception {
        AdDownHelper.deleteDownloadRequest("com.example.runner");
        forgetFileProviderRoots();
    }

    /**
     * startActivity only queues an intent on the application, so the intent is pulled back from
     * the shadow and handed to buildActivity. setup() then carries the activity through create,
     * start and resume before it is returned.
     */
    private OrionScoreAppsActivity open(String posid) {
        OrionScoreAppsActivity.startActivity(app, posid, 300, 200);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(OrionScoreAppsActivity.class, intent).setup().get();
    }

    /** The app's launcher activity, which opening the app starts. */
    private void addLauncher(String pkg) throws Exception {
        // Registering the component is not enough for a lookup of the package's launcher activity;
        // the MAIN/LAUNCHER filter added below is what lets that lookup find pkg.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /**
     * A missing id makes findViewById return null, so a wrong id fails here with a
     * NullPointerException rather than an assertion message.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheRewardAppsThatAreNotInstalled() throws Exception {
        // Installing tiles first is the case under test: without it the wall has a third row
        // (aWallOpenedAgainShowsTheDownload taps row 2, tiles), so a count of 2 shows installed
        // apps are dropped.
        OrionScoreUtilTest.installApp(app, "com.example.tiles");
        OrionScoreAppsActivity activity = open("1201");
        ListView list = activity.findViewById(R.id.osa_apps_list);
        // Loading is asynchronous, so the assertions wait for the list to become visible; by then
        // the loading layout is expected to be gone.
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("Earn points", text(activity.getWindow().getDecorView(), R.id.title_bar_title));
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is rendered through the adapter with no convert view, so its texts can be read
        // without laying out or scrolling the ListView.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Puzzle Box", text(row, R.id.osa_item_title));
        assertEquals("Install +300, open +200 points", text(row, R.id.osa_item_reward));
        assertEquals(View.GONE, activity.findViewById(R.id.osa_loading_layout).getVisibility());
    }

    @Test
    public void offlineOffersRetryThenNoContent() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved before it is cleared, so the same NetworkInfo can be put
        // back before the retry.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the wall shows the retry button and the no-network tip in place
        // of the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        OrionScoreAppsActivity activity = open("1299");
        View retry = activity.findViewById(R.id.osa_loading_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("No network. Check the connection and try again.", text(activity.findViewById(R.id.osa_loading_layout), R.id.osa_loading_tips));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Position 1299 gets no reward apps from the stub server, so a successful retry ends on
        // the "No reward apps" tip with retry hidden rather than on a list.
        retry.performClick();
        waitFor(() -> text(activity.findViewById(R.id.osa_loading_layout), R.id.osa_loading_tips).startsWith("No reward apps"));
        assertEquals(View.GONE, retry.getVisibility());
    }

    /** Download, install and open a reward app through its dialog: the install and the open each earn points. */
    @Test
    public void earnsPointsThroughTheDialog() throws Exception {
        // The returned device id is what ScoreServer.coins is read with below.
        String user = newUser(app);
        // The host starts the download service; a download asked for before it is up waits a second at most.
        AdDownHelper.fetchDownloadRequest(app, null);
        waitFor(() -> DownloadServiceManager.getInstance().isInitialized());
        OrionScoreAppsActivity activity = open("1201");
        ListView list = activity.findViewById(R.id.osa_apps_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Row 0 is Tile Runner, package com.example.runner, the request tearDown deletes.
        list.getAdapter().getView(0, null, list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View action = dialog.findViewById(R.id.osad_action);
        assertEquals("Tile Runner", text(dialog.getWindow().getDecorView(), R.id.osad_title));
        assertEquals("Download", ((TextView) action).getText().toString());
        // The label steps Download, Install, Open, and the row later reads Opened; each step is
        // polled because the download and the score reports run off the test thread.
        action.performClick();
        waitFor(() -> "Install".equals(((TextView) action).getText().toString()));
        action.performClick();
        // Tapping Install starts the package installer, seen as an activity intent carrying the
        // APK MIME type.
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());

        // The launcher is registered before the package-added broadcast so that the Open step can
        // start com.example.runner's main activity.
        addLauncher("com.example.runner");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.runner")));
        // Broadcast receivers run on the main looper, so it is idled before the score server is
        // polled.
        shadowOf(Looper.getMainLooper()).idle();
        // The install is scored first: coins reach 5300 and the dialog offers the open step for
        // 200 more.
        waitFor(() -> ScoreServer.coins(user) == 5300);
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.osad_status).equals("Installed! Open the app to earn 200 points."));

        assertEquals("Open", ((TextView) action).getText().toString());
        action.performClick();
        assertEquals("com.example.runner", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        waitFor(() -> text(dialog.getWindow().getDecorView(), R.id.osad_status).equals("Points earned for opening the app!"));
        // Opening adds those 200: 5300 plus 200 gives the 5500 read back from the score server.
        assertEquals(5500, ScoreServer.coins(user));

        dialog.findViewById(R.id.osad_close).performClick();
        assertFalse(dialog.isShowing());
        // The row is built anew after the dialog closes, so it reflects the finished open step.
        assertEquals("Opened", text(list.getAdapter().getView(0, null, list), R.id.osa_item_action));
    }

    /** A wall opened again while one of its apps downloads: a tap on that app shows the download. */
    @Test
    public void aWallOpenedAgainShowsTheDownload() throws Exception {
        AdDownHelper.fetchDownloadRequest(app, null);
        waitFor(() -> DownloadServiceManager.getInstance().isInitialized());
        // The first wall instance is kept only for its list; a second wall is opened later while
        // the download is paused.
        ListView list = open("1201").findViewById(R.id.osa_apps_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        // Row 2 is com.example.tiles; its dialog's action starts the download, whose status is
        // then read through AdDownHelper using the ad behind that row.
        list.getAdapter().getView(2, null, list).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.osad_action).performClick();
        AdItem tiles = ((OrionNativeAd) list.getAdapter().getItem(2)).getRawAd();
        waitFor(() -> AdDownHelper.getStatus(tiles) == DownloadTask.STATUS_DOWNLOADING);
        // Pausing holds the download in a known state before the wall reopens, so the dialog label
        // can be asserted.
        AdDownHelper.pauseDownload(tiles, null);
        waitFor(() -> AdDownHelper.getStatus(tiles) == DownloadTask.STATUS_PAUSED);
        ListView again = open("1201").findViewById(R.id.osa_apps_list);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        again.getAdapter().getView(2, null, again).performClick();
        // The new wall's dialog picks up the paused download and offers Resume rather than
        // Download.
        assertEquals("Resume", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.osad_action));
        // tearDown deletes only the runner request, so the tiles download is removed here.
        AdDownHelper.deleteDownloadRequest("com.example.tiles");
    }

    /** Two listed apps installed since and opened one after the other: each open's points show in its own dialog. */
    @Test
    public void eachOpenedAppsPointsShowInItsDialog() throws Exception {
        // A fresh score user is created so the open points have a valid user to go to.
        newUser(app);
        ListView list = open("1201").findViewById(R.id.osa_apps_list);
        waitFor(() -> list.getVisibility() == View.VISIBLE);
        for (int row = 0; row < 2; row++) {
            // Each row's package comes from the ad behind it; installing it and adding a launcher
            // makes that row an installed app before its dialog opens.
            String pkg = ((OrionNativeAd) list.getAdapter().getItem(row)).getRawAd().getPkg();
            OrionScoreUtilTest.installApp(app, pkg);
            addLauncher(pkg);
            list.getAdapter().getView(row, null, list).performClick();
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // Each dialog is polled on its own, so the status must appear in the dialog of the row
            // just tapped, not only in the first one.
            waitFor(() -> text(dialog, R.id.osad_status).equals("Points earned for opening the app!"));
            dialog.findViewById(R.id.osad_close).performClick();
        }
    }
}
