/*
 * Drives the platform bridge as the native game would and checks the answers that come back, read
 * from the calls NativeGame records, or the activities the game starts. Each test builds a fresh
 * AppActivity after the web server is installed and the recorded calls are cleared, and gives the
 * device a fixed ANDROID_ID. Answers arrive on another thread, so await and awaitCount poll for up
 * to about five seconds before reading the last matching call.
 */
package com.ixvotec.crash.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PlatformBridge;

import nativegame.NativeGame;
import stubserver.WebServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Feedback, mail, debug reports and the song unlock batches, as the game asks for them through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private AppActivity game;

    private PlatformBridge bridge;

    @Before
    public void setUp() {
        WebServer.install();
        // Clearing the recorded calls keeps await from returning an answer left over from an
        // earlier test, since it reads the last call with the given name.
        NativeGame.reset();
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Set after the activity is built, so every test sees the same ANDROID_ID.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        bridge = NativeUtil.getPlatformBridge();
    }

    /** Waits for the game's answer, which comes on the engine's thread. */
    public static String await(String name) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s; each round runs the main looper so work posted
        // there can go on. After a timeout it returns null, and the caller's assertEquals fails on
        // it.
        for (int i = 0; i < 500 && NativeGame.last(name) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        return NativeGame.last(name);
    }

    @Test
    public void mailResultAndFeedbackReachTheGame() throws Exception {
        bridge.showFeedback(true);
        // The feedback screen is started for a result, and 2001 is the request code the game uses
        // for it.
        assertEquals(2001, shadowOf(game).getNextStartedActivityForResult().requestCode);
        bridge.sendEmail("help@board.example", "Help", "It stops");
        ShadowActivity.IntentForResult mail = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SENDTO, mail.intent.getAction());
        assertEquals("mailto:help@board.example", mail.intent.getDataString());
        // Hands RESULT_OK for the mail intent back to the game's activity, which is what makes it
        // answer sendEmailCallback(1).
        shadowOf(game).receiveResult(mail.intent, Activity.RESULT_OK, null);
        assertEquals("sendEmailCallback(1)", await("sendEmailCallback"));

        bridge.postFeedbackInfo("{\"content\":\"slow\"}");
        assertEquals("doPostFeedbackInfo({\"content\":\"slow\"})", await("doPostFeedbackInfo"));
    }

    @Test
    public void debugInfoIsPostedAndTheResultReachesTheGame() throws Exception {
        // The count before the upload is the index this test's report lands at, so reports from
        // earlier tests are skipped.
        int before = WebServer.reports.size();
        bridge.uploadDebugInfo("crash", "u7", "s9");
        assertEquals("onUploadDebugInfoRes(1)", await("onUploadDebugInfoRes"));
        Map<String, byte[]> report = WebServer.reports.get(before);
        assertEquals("crash", new String(report.get("debug_type"), StandardCharsets.UTF_8));
        assertEquals("u7", new String(report.get("user_id"), StandardCharsets.UTF_8));
    }

    @Test
    public void unlockBatchTakesANewOneOnlyWhenEverySongAnswered() throws Exception {
        // The arguments are sent as songId, moneyNum, moneyType: song 7 with moneyType 2 and
        // moneyNum 4 comes back as (7, 4, 2, false).
        bridge.startUnLockSongs("[{\"songId\":5,\"moneyType\":1,\"moneyNum\":30},{\"songId\":7,\"moneyType\":2,\"moneyNum\":4}]");
        assertEquals("pushUnlockMusicNotify(7, 4, 2, false)", awaitCount("pushUnlockMusicNotify", 2));
        // Sent while songs 5 and 7 are both unanswered; the final check shows song 9 is never
        // pushed. Answering song 5 twice still leaves 7 open, so the second batch of 9 is dropped
        // too; only after 7 answers is batch 11 taken.
        bridge.startUnLockSongs("[{\"songId\":9,\"moneyType\":1,\"moneyNum\":1}]");
        bridge.sendUnLockSuccess(5, 1);
        bridge.sendUnLockSuccess(5, 1);
        bridge.startUnLockSongs("[{\"songId\":9,\"moneyType\":1,\"moneyNum\":1}]");
        bridge.sendUnLockSuccess(7, 1);
        bridge.startUnLockSongs("[{\"songId\":11,\"moneyType\":1,\"moneyNum\":1}]");
        assertEquals("pushUnlockMusicNotify(11, 1, 1, false)", awaitCount("pushUnlockMusicNotify", 3));
        assertNull(find("pushUnlockMusicNotify(9,"));
        assertNotNull(find("pushUnlockMusicNotify(5, 30, 1, false)"));
    }

    private static String awaitCount(String name, int count) throws InterruptedException {
        // Unlike await, it only sleeps and does not run the main looper. It matches name plus "("
        // so another call whose name starts with this one isn't counted, and it returns the last
        // call even if the count was never reached.
        for (int i = 0; i < 500 && NativeGame.calls.stream().filter(c -> c.startsWith(name + "(")).count() < count; i++) {
            Thread.sleep(10);
        }
        return NativeGame.last(name);
    }

    /**
     * Returns the first recorded call starting with the prefix, or null; a prefix such as
     * "pushUnlockMusicNotify(9," matches song 9 with any other arguments.
     */
    private static String find(String prefix) {
        for (String call : NativeGame.calls) {
            if (call.startsWith(prefix)) return call;
        }
        return null;
    }
}
