package com.ixvotec.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ijinshan.cloudconfig.prefs.CloudConfigPrefs;
import com.ixvotec.cloud.CloudConfigManager;
import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PlatformBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import nativegame.NativeGame;
import stubserver.GameAdServer;

/** The game's ads, from the native game's calls through the bridge to its callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AdJobTest {
    private PlatformBridge bridge;

    @Before
    public void setUp() {
        GameAdServer.install();
        // The cloud config keeps its document beyond a test: start each with none.
        CloudConfigManager.getInstance();
        CloudConfigPrefs.getInstanse().putString("local_document", null);
        NativeGame.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        bridge = NativeUtil.getPlatformBridge();
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (20 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private void waitForCall(String call) throws Exception {
        waitUntil(() -> NativeGame.calls.contains(call));
    }

    private static void closeAd() {
        Dialog ad = ShadowDialog.getLatestDialog();
        ad.findViewById(android.R.id.closeButton).performClick();
    }

    @Test
    public void rewardedVideoWatchedGivesCompleteAndClosedEarlyGivesCancel() throws Exception {
        bridge.adPrepare(1);
        waitUntil(() -> bridge.canAdShow(1, 0, 0, false));
        bridge.showAd(1, 0, 0);
        waitForCall("adStatusCallback(1, 1001, 1)");
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        closeAd();
        waitForCall("adStatusCallback(2, 1001, 1)");

        // The closed ad is spent; the next one loads at once and is left before its reward.
        assertFalse(NativeGame.calls.contains("adStatusCallback(3, 1001, 1)"));
        waitUntil(() -> bridge.canAdShow(1, 0, 0, false));
        bridge.showAd(1, 0, 0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        closeAd();
        waitForCall("adStatusCallback(3, 1001, 1)");
        assertEquals(1, NativeGame.calls.stream().filter("adStatusCallback(2, 1001, 1)"::equals).count());
    }

    @Test
    public void interstitialReportsShowAndClose() throws Exception {
        waitUntil(() -> bridge.canAdShow(2, 0, 0, false));
        bridge.showAd(2, 0, 0);
        waitForCall("adStatusCallback(1, 0, 2)");
        closeAd();
        waitForCall("adStatusCallback(4)");
    }
}
