/*
 * Runs the points wall's steps in order in one test, each gated by until, which here fails with an
 * AssertionError after a minute. Progress is read from the views themselves, mostly the dialog's
 * status text and action label, and from ScoreServer.coins for the user's device, so the printed
 * coin counts show what each step credited.
 */
package com.cmcm.orion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.api.AdDownHelper;
import com.cmcm.orion.picks.api.AdDownHelperTest;
import com.cmcm.orion.picks.api.OrionScoreAppsActivity;
import com.cmcm.orion.picks.api.OrionScoreUtil;
import com.cmcm.orion.picks.api.OrionScoreUtilTest;
import com.cmcm.orion.picks.api.OrionScoreWebShellActivity;
import com.cmcm.orion.picks.api.ScoreUserData;
import com.cmcm.orion.picks.api.WXLoginConnector;
import com.cmcm.orion.picks.down.DownloadServiceManager;
import com.cmcm.orion.picks.webview.WebViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.OrionDownloadServer;
import stubserver.ScoreServer;

/**
 * The points wall's example (see README): plays a host app that sets the SDK up and gets its user,
 * opens the points wall, downloads, installs and opens a reward app through its dialog (the system's
 * installer is played by a broadcast), asks for a cash red packet through the messenger sign-in, and
 * opens the points centre page. The servers are the stand-ins (ScoreServer, OrionServer, OrionDownloadServer).
 */
@RunWith(RobolectricTestRunner.class)
public class OrionScoreExample {
    /**
     * Set by the red-packet callback to its code and map joined by a space; it stays null until
     * then, which is what the wait tests.
     */
    private static String sResult;

    /**
     * The one-minute deadline is wall-clock time, checked before each pass of 20 ms looper time
     * plus 20 ms sleep.
     */
    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not seen in a minute: " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println(what);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if root holds no such view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        OrionDownloadServer.install();
        ScoreServer.install();
        Application app = RuntimeEnvironment.getApplication();
        AdSdk.applicationInit(app, "905", "", false, true);
        AdDownHelperTest.forgetFileProviderRoots(); // this run's files folder, not an earlier run's
        ScoreUserData user = ScoreUserData.getInstance();
        OrionScoreUtil.requestUserIdForScoreAd(app);
        // Polls the singleton's fields until ScoreUserData.isValidUser accepts the device id, user
        // id and token that the request above fills in.
        until("user", () -> ScoreUserData.isValidUser(user.getDeviceId(), user.getUserId(), user.getToken()));
        System.out.println("  device " + user.getDeviceId() + ", user " + user.getUserId() + ", coins " + ScoreServer.coins(user.getDeviceId()));

        // Sets the download service up and waits until it reports itself initialised, before any
        // download is asked for.
        AdDownHelper.fetchDownloadRequest(app, null);
        until("download service", () -> DownloadServiceManager.getInstance().isInitialized());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OrionScoreAppsActivity.startActivity(host, "1201", 300, 200);
        OrionScoreAppsActivity wall = Robolectric.buildActivity(OrionScoreAppsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = wall.findViewById(R.id.osa_apps_list);
        // The label, title included, is built once before the wait starts, so it prints the title
        // as it was then; the list turning visible ends the wait.
        until("points wall: " + text(wall.getWindow().getDecorView(), R.id.title_bar_title), () -> list.getVisibility() == View.VISIBLE);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for each index, used here only to
            // print each row's title and reward.
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + text(row, R.id.osa_item_title) + " / " + text(row, R.id.osa_item_reward));
        }
        // A row built by getView is clicked directly, not through the ListView, so this works only
        // if the row handles its own clicks; the run takes ShadowDialog's latest dialog as the one
        // it opened.
        list.getAdapter().getView(0, null, list).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        TextView action = (TextView) dialog.findViewById(R.id.osad_action);
        System.out.println("dialog: " + text(root, R.id.osad_title) + ", button " + action.getText());
        action.performClick();
        // The first click's download is taken as done once the action label reads "Install";
        // contentEquals compares the CharSequence as it is.
        until("  downloaded: button " + "Install", () -> "Install".contentEquals(action.getText()));
        action.performClick();
        // The second click asks for the system installer; Robolectric only records that intent,
        // whose data is printed.
        System.out.println("  installer asked: " + shadowOf(app).getNextStartedActivity().getData());
        // Nothing installs the APK here, so the run plays the result: it registers a launcher
        // activity for com.example.runner with the package manager and then broadcasts
        // PACKAGE_ADDED for that package, so a later launch of it has an activity to resolve.
        ComponentName main = new ComponentName("com.example.runner", "com.example.runner.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.runner")));
        until("  installed", () -> text(root, R.id.osad_status).startsWith("Installed"));
        System.out.println("  " + text(root, R.id.osad_status) + " coins " + ScoreServer.coins(user.getDeviceId()));
        // Third click on the same action button, after the install; the status wait that follows
        // is where the reward for opening the app is expected.
        action.performClick();
        until("  opened", () -> text(root, R.id.osad_status).startsWith("Points earned"));
        System.out.println("  " + text(root, R.id.osad_status) + " coins " + ScoreServer.coins(user.getDeviceId()));

        // Puts the messenger's package into the package manager and sets a login delegate that at
        // once reports the login result "wx_example", so the sign-in the red packet asks for
        // completes within the run.
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(messenger);
        WXLoginConnector.setWXLoginDelegate(() -> WXLoginConnector.notifyLoginResult("wx_example"));
        OrionScoreUtilTest.claimRewardsGift(user.getDeviceId()); // the rewards account that pays it: 6200 coins
        // The callback joins code and map into sResult; with the rewards account funded just
        // above, the wait below ends on whatever answer the server gives.
        OrionScoreUtil.receiveRedPacket(host, false, 1, "0.3", "0", (code, map) -> sResult = code + " " + map);
        until("red packet 0.3: ", () -> sResult != null);
        System.out.println("  " + sResult);

        // Opening the web shell only queues an intent; the activity is built from it, and the
        // WebView's shadow then gives the last URL loaded and the JavaScript object registered
        // under BRIDGE_NAME, whose getUserInfo is printed.
        OrionScoreUtil.openWebShellActivity(host, "1201", "http://score.example/activity/2018/can-point/dist/?", "Points centre");
        OrionScoreWebShellActivity centre = Robolectric.buildActivity(OrionScoreWebShellActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebViewEx web = centre.findViewById(R.id.webview);
        System.out.println("points centre: " + text(centre.getWindow().getDecorView(), R.id.title_bar_title) + " at "
                + shadowOf(web).getLastLoadedUrl() + ", bridge: "
                + ((WebViewEx.Bridge) shadowOf(web).getJavascriptInterface(WebViewEx.BRIDGE_NAME)).getUserInfo());
    }
}
