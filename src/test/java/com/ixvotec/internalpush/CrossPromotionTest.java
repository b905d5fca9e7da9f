package com.ixvotec.internalpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ijinshan.cloudconfig.prefs.CloudConfigPrefs;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.ad.AdJobTest;
import com.ixvotec.internalpush.ui.OpenScreenActivity;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PlatformBridge;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stubserver.GameAdServer;

/** The cross-promotion: its places fed by the promotion server for the game's language, gated by the cloud. */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {
    private Activity activity;
    private PlatformBridge bridge;

    @Before
    public void setUp() throws Exception {
        GameAdServer.install();
        // The cloud config keeps its document beyond a test: start each with none.
        CloudConfigManager.getInstance();
        CloudConfigPrefs.getInstanse().putString("local_document", null);
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        bridge = NativeUtil.getPlatformBridge();
        bridge.setLanguage("zh", "CN");
        AdJobTest.waitUntil(() -> bridge.canShowBanner());
    }

    /** The address of the last download started. */
    private static String lastDownload() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        return shadowOf(downloads.getRequest(downloads.getRequestCount() - 1)).getUri().toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void cardsCarryTheServersGamesAndAClickDownloadsOne() throws Exception {
        JSONArray cards = new JSONArray(bridge.getResultCardData());
        assertEquals("旋律花园", cards.getJSONObject(0).getString("title"));
        assertEquals("节奏问答", cards.getJSONObject(1).getString("title"));

        assertTrue(bridge.canShowSettingCardRedDot());
        String drumHero = new JSONArray(bridge.getSettingCardData()).getJSONObject(0).toString();
        bridge.clickSettingCard(drumHero);
        assertFalse(bridge.canShowSettingCardRedDot());
        assertEquals("http://push.ixvotec.example/internalpush/apk/102.apk", lastDownload());
    }

    @Test
    public void installedGamesAndCloudClosedPlacesAreLeftOut() throws Exception {
        assertEquals(2, new JSONArray(bridge.getFamilyGamesData()).length());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.rhythmquiz";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        assertTrue(bridge.isInnerPushAppInstalled("com.example.rhythmquiz"));
        assertEquals(1, new JSONArray(bridge.getFamilyGamesData()).length());

        CloudConfigPrefs.getInstanse().putString("local_document", "{\"version\":\"1\",\"sections\":[{\"func\":2,"
                + "\"section\":\"section_internal_push\",\"items\":[{\"banner\":false}]}]}");
        assertFalse(bridge.canShowBanner());
        assertEquals("", bridge.getBannerData());
    }

    @Test
    public void openAndInsertScreensShowTheirGame() throws Exception {
        assertFalse(bridge.canShowOpenScreen(true, 0));
        assertTrue(bridge.canShowOpenScreen(false, 0));
        bridge.showOpenScreen();
        AdJobTest.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        OpenScreenActivity screen = Robolectric.buildActivity(OpenScreenActivity.class, open).setup().get();
        assertTrue(texts(screen.getWindow().getDecorView()).contains("旋律花园|每首歌都让花园长大|"));
        bridge.closeOpenScreen();
        AdJobTest.waitUntil(screen::isFinishing);

        assertTrue(bridge.canShowInsertScreen());
        bridge.showInsertScreen();
        AdJobTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog insert = ShadowDialog.getLatestDialog();
        insert.findViewById(android.R.id.button1).performClick();
        assertEquals("http://push.ixvotec.example/internalpush/apk/101.apk", lastDownload());
    }
}
