/*
 * Exercises OrionScoreUtil against the stub score and rewards servers: creating score users,
 * claiming red packets, loading the score config, scoring an installed score ad and pruning the
 * app wall's installed list. The helpers newUser and installApp are also imported by the other
 * score tests. The login delegate set in setUp answers each login request with the loginCode
 * field, so redPacket sets that field first. It then waits on results, which collects the test's
 * callbacks in order.
 */
package com.cmcm.orion.picks.api;

import static com.cmcm.orion.picks.api.OrionNativeAdTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.internal.loader.AdDatabase;
import com.cmcm.orion.picks.internal.loader.AdItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.RewardsServer;
import stubserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class OrionScoreUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each red-packet callback appends its code, or its code and message; the list keeps growing
     * across calls so a test compares the whole sequence at the end.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Read by the login delegate whenever the SDK asks for a login.
     */
    private String loginCode;

    @Before
    public void setUp() {
        ScoreServer.install();
        AdSdk.applicationInit(app, "905", "", false, true);
        WXLoginConnector.setWXLoginDelegate(() -> WXLoginConnector.notifyLoginResult(loginCode));
    }

    /** A new user of the score server for this device, as UserIdManager asks for it. */
    static String newUser(Context context) throws InterruptedException {
        ScoreUserData.getInstance().setDeviceId("");
        // The wait ends once the request has stored a device id, user id and token that
        // isValidUser accepts. The device id is returned because ScoreServer.coins and
        // claimRewardsGift take it.
        OrionScoreUtil.requestUserIdForScoreAd(context);
        ScoreUserData user = ScoreUserData.getInstance();
        waitFor(() -> ScoreUserData.isValidUser(user.getDeviceId(), user.getUserId(), user.getToken()));
        return ScoreUserData.getInstance().getDeviceId();
    }

    /** The device's rewards user, whose coins pay the red packets, claims its new-user gift (1200 + 5000 coins). */
    public static void claimRewardsGift(String deviceId) throws IOException {
        // Only the request matters here; the response is discarded by closing the stream at once.
        new URL("http://" + RewardsServer.HOST + "/coin/action?category=6&device_id=" + deviceId).openStream().close();
    }

    static void installApp(Context context, String pkg) {
        // A PackageInfo with just the package name is enough for the package manager shadow to
        // report the package as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private void redPacket(boolean signedIn, String code, int option, String money) throws InterruptedException {
        loginCode = code;
        int before = results.size();
        // The callback joins the result and the map's message, leaving the message out when the
        // map is null; before is read first so the wait ends on this call's callback and not an
        // earlier one.
        OrionScoreUtil.receiveRedPacket(app, signedIn, option, money, "0",
                (result, map) -> results.add(result + (map == null ? "" : " " + map.get("message"))));
        waitFor(() -> results.size() > before);
    }

    @Test
    public void redPacketAnswersEachServerCode() throws Exception {
        // The package installed here is the one the red-packet flow checks for;
        // redPacketLocalCodes shows that without it the result is -2.
        installApp(app, "com.tencent.mm");
        // The gift gives this user the coins that pay out the first red packet.
        claimRewardsGift(newUser(app));
        // Trace: the expired code gives 410, a good code gives 200 with its message, a second
        // signed-in claim the same day gives 402, and a new user asking with option 2 for "1"
        // gives 403 with a null map.
        redPacket(false, "wx_expired", 1, "0.3");
        redPacket(false, "wx_ok", 1, "0.3");
        redPacket(true, null, 1, "0.3");
        newUser(app);
        redPacket(false, "wx_ok2", 2, "1");
        assertEquals(Arrays.asList("410", "200 The red packet is on its way.",
                "402 One red packet a day: come back tomorrow.", "403"), results);
    }

    @Test
    public void redPacketLocalCodes() throws Exception {
        newUser(app);
        // Trace: before the package is installed the call gives -2, after it a login returning the
        // code set here also gives -2, and with no active network the signed-in call gives -1.
        redPacket(false, "wx_ok", 1, "0.3");
        installApp(app, "com.tencent.mm");
        redPacket(false, "", 1, "0.3");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        redPacket(true, null, 1, "0.3");
        assertEquals(Arrays.asList("-2", "-2", "-1"), results);
    }

    @Test
    public void scoreConfigAndUserId() throws Exception {
        String user = newUser(app);
        assertTrue(user.startsWith("dev"));
        OrionScoreUtil.requestScoreConfig();
        // The entrance icon URL stays null until the config answer is stored, so it is polled. The
        // entrance may then show either the icon or the cover, while the ad icon URL is the icon.
        waitFor(() -> OrionScoreUtil.getEntranceIconUrl() != null);
        assertEquals("http://orion.test/img/icon.png", ScoreUserData.getInstance().getAdIconUrl());
        assertTrue(OrionScoreUtil.getEntranceIconUrl().matches("http://orion.test/img/(icon|cover).png"));
    }

    /** A score ad (reward type 10) that was tapped scores its install once (status 2). */
    @Test
    public void tappedScoreAdScoresItsInstall() throws Exception {
        String user = newUser(app);
        AdItem ad = new AdItem(new JSONObject().put("pkg", "com.example.runner").put("reward_type", 10)
                .put("open_tracking_url", "http://score.example/api/score?ad=runner"));
        // The click is recorded first; the package-added broadcast, delivered by idling the main
        // looper, then triggers the install report.
        OrionScoreUtil.handleScoreAdClick(app, ad);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.runner")));
        shadowOf(Looper.getMainLooper()).idle();
        // 5300 coins show the install was scored, and the empty all_ad_action list shows the
        // recorded click was cleared after scoring.
        waitFor(() -> ScoreServer.coins(user) == 5300);
        assertTrue(AdDatabase.getInstance().queryAds("all_ad_action", "").isEmpty());
    }

    /**
     * Inserts a row straight into the ads table as if stored age milliseconds ago: both the row
     * time and the ad's time_first_inserted extension are set back by age.
     */
    private static void row(String list, String pkg, long age) throws Exception {
        JSONObject extension = new JSONObject().put("time_first_inserted", System.currentTimeMillis() - age);
        ContentValues values = new ContentValues();
        values.put("list", list);
        values.put("pkg", pkg);
        values.put("time", System.currentTimeMillis() - age);
        values.put("ad", new JSONObject().put("pkg", pkg).put("extension", extension.toString()).toString());
        AdDatabase.getInstance().getWritableDatabase().insert("ads", null, values);
    }

    /** Expired and uninstalled rows go; the ads of the last 30 minutes come first, newest first. */
    @Test
    public void installedListKeepsRecentAdsFirst() throws Exception {
        long hour = 3600000;
        // Ages run 73 hours, 2 hours, 1 hour, 50 minutes, 10 minutes and 5 minutes; b.removed and
        // b.removed2 are never installed.
        row("app_wall_ad_installed", "e.expired", 73 * hour);
        row("app_wall_ad_installed", "a.old", 2 * hour);
        row("app_wall_ad_installed", "b.removed", hour);
        row("app_wall_ad_installed", "b.removed2", 50 * 60000);
        row("app_wall_ad_installed", "c.recent", 600000);
        row("app_wall_ad_installed", "d.newest", 300000);
        for (String pkg : new String[]{"e.expired", "a.old", "c.recent", "d.newest"}) {
            installApp(app, pkg);
        }
        List<String> pkgs = new ArrayList<>();
        // With a limit of 2, d.newest (5 minutes) and c.recent (10 minutes) fill the result, so
        // a.old, installed and 2 hours old, is left out though it stays stored.
        for (AdItem ad : OrionScoreUtil.getInstalledAdsForAppWall(2, null)) {
            pkgs.add(ad.getPkg());
        }
        assertEquals(Arrays.asList("d.newest", "c.recent"), pkgs);
        // Of the six rows, e.expired and the two uninstalled b rows are deleted, leaving a.old,
        // c.recent and d.newest: 3.
        assertEquals(3, AdDatabase.getInstance().queryAds("app_wall_ad_installed", "").size());
    }
}
