/*
 * Exercises the reward video ads against OrionVideoServer under Robolectric. These are the newer
 * IncentiveVideoAd with its IncentiveVideoPlayActivity, the older InterstitialVideoAd with the
 * vastvideo play screen, and a BrandVideoCardAd handed to the play screen. VastReceiver, which
 * relays screen-off and unlock broadcasts to players, is tested as well. A test loads an ad, shows
 * it and builds the activity from the intent show() started, then drives keys, dialogs, broadcasts
 * or surfaces while waitFor polls for listener events and tracking URLs. ShadowMediaPlayer gives
 * every clip 3 s, so the quartile and skip timings follow from that length; screens are destroyed
 * at the end so their players leave the shared receiver.
 */
package com.cmcm.orion.picks.api;

import static com.cmcm.orion.picks.api.OrionNativeAdTest.served;
import static com.cmcm.orion.picks.api.OrionNativeAdTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.impl.IncentiveVideoPlayActivity;
import com.cmcm.orion.picks.impl.VastReceiver;
import com.cmcm.orion.picks.impl.VastModel;
import com.cmcm.orion.picks.impl.VideoAdDetailActivity;
import com.cmcm.orion.picks.webview.MarketAppWebActivity;
import com.cmcm.picks.vastvideo.InterstitialVideoAd;
import com.cmcm.picks.vastvideo.VastTextureView;
import com.cmcm.picks.vastvideo.VastVideoProgressListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.OrionVideoServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class IncentiveVideoAdTest {
    /**
     * Listener callbacks in arrival order, compared as whole lists so an extra or repeated
     * callback fails the test.
     */
    private final List<String> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // install() returns the server, whose request log is cleared so served() sees only this
        // test's tracking calls.
        OrionVideoServer.install().requests.clear();
        AdSdk.applicationInit(app, "905", "", false, true);
        // The device's decoder: every video lasts 3 s and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Registers a listener that records every callback, then loads and returns after the first
     * one, which is "loaded" or "failed " plus the code.
     */
    private IncentiveVideoAd load(String posid) throws Exception {
        IncentiveVideoAd ad = new IncentiveVideoAd(app, posid);
        ad.setIncentiveVideoAdListener(new IncentiveVideoAd.IncentiveBrandVideoAdListener() {
            public void onAdShow() { events.add("show"); }
            public void onFinished() { events.add("finished"); }
            public void onSkip() { events.add("skip"); }
            public void onViewShowFail(String message) { events.add("show failed"); }
            public void onAdLoadFailed(int code) { events.add("failed " + code); }
            public void onAdLoaded() { events.add("loaded"); }
        });
        // With a 1000 ms delay and a 3000 ms clip, a skip is refused before 1 s and offered
        // afterwards, behind a dialog since setShowSkipDialog is true.
        ad.setDelayShowSkipMs(1000);
        ad.setShowSkipDialog(true);
        ad.load();
        waitFor(() -> !events.isEmpty());
        return ad;
    }

    /**
     * Shows the loaded ad as the H5 game does and builds the play screen it starts (destroyed by the
     * test's end, so that its player leaves the app-wide receiver).
     */
    private ActivityController<IncentiveVideoPlayActivity> show(IncentiveVideoAd ad) throws Exception {
        assertEquals("[loaded]", events.toString());
        assertTrue(ad.canShow());
        assertTrue(ad.show());
        // show() only starts the activity; the test builds it from that intent and runs its
        // lifecycle through setup().
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<IncentiveVideoPlayActivity> screen = Robolectric.buildActivity(IncentiveVideoPlayActivity.class, intent).setup();
        waitFor(() -> events.contains("show"));
        // Once shown, canShow turns false, so one load gives one show.
        assertFalse(ad.canShow());
        return screen;
    }

    @Test
    public void rewardVideoIsSkippedAfterTheDelayOnceTheViewerAgrees() throws Exception {
        ActivityController<IncentiveVideoPlayActivity> controller = show(load("2001"));
        IncentiveVideoPlayActivity screen = controller.get();
        waitFor(() -> served("orion.test/video/clip.mp4") && served("/vt/impression?ad=garden") && served("/vt/start?ad=garden"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // This first back press comes before 1 s of playback, so no dialog has been shown yet.
        assertNull("no skip before the delay", ShadowAlertDialog.getLatestAlertDialog());

        // The midpoint tracker fires at 1.5 s of the 3 s clip, past the 1 s delay, so the next
        // back press must bring up the skip dialog.
        waitFor(() -> served("/vt/midpoint?ad=garden"));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button declines the skip: playback is paused while the dialog is up and
        // resumed afterwards, and the tracker hears both.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> served("/vt/pause?ad=garden"));
        waitFor(() -> served("/vt/resume?ad=garden"));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> events.contains("skip"));
        assertTrue(screen.isFinishing());
        // The at value is matched only by its prefix, so the exact moment of the skip is not
        // pinned.
        waitFor(() -> served("/vt/skip?ad=garden&at=00:00:0"));
        assertEquals("[loaded, show, skip]", events.toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void rewardVideoPlaysToItsEndCardWhichFinishesIt() throws Exception {
        ActivityController<IncentiveVideoPlayActivity> controller = show(load("2001"));
        IncentiveVideoPlayActivity screen = controller.get();
        // Screen-off and then user-present reach the player through the app-wide receiver, pausing
        // and then resuming playback.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> served("/vt/pause?ad=garden"));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        waitFor(() -> served("/vt/resume?ad=garden"));

        // Left to play, the screen finishes by itself at the end of the 3 s clip, after which
        // every quartile and complete tracker must have been sent.
        waitFor(() -> screen.isFinishing());
        controller.pause().stop().destroy();
        for (String event : new String[]{"firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            waitFor(() -> served("/vt/" + event + "?ad=garden"));
        }
        // The end card is the next activity started, and it is built by hand like the play screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoAdDetailActivity.class.getName(), intent.getComponent().getClassName());
        VideoAdDetailActivity card = Robolectric.buildActivity(VideoAdDetailActivity.class, intent).setup().get();
        waitFor(() -> served("/vt/creativeView?ad=garden"));
        assertEquals("Garden Planner", ((TextView) card.findViewById(R.id.orion_title)).getText().toString());
        Button cta = card.findViewById(R.id.orion_btn_calltoaction);
        assertEquals("Install", cta.getText().toString());

        // The call-to-action opens the landing page in MarketAppWebActivity and sends both click
        // trackers.
        cta.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(MarketAppWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://orion.test/page/garden", page.getStringExtra(MarketAppWebActivity.EXTRA_URL));
        waitFor(() -> served("/vt/clickTracking?ad=garden") && served("/vt/click?ad=garden"));

        // Closing the end card leads to onFinished, reported once and with no onSkip before it.
        card.findViewById(R.id.orion_close).performClick();
        waitFor(() -> card.isFinishing());
        assertEquals("[loaded, show, finished]", events.toString());
        waitFor(() -> served("/vt/exitFullscreen?ad=garden"));
    }

    @Test
    public void thePlayScreenTakesOverTheListenerOfACardMadeWithOne() throws Exception {
        // The card's own listener records host events; the checks below show that the play
        // screen's run sends none of them.
        BrandVideoCardAd card = new BrandVideoCardAd(app, "2001", new BrandVideoCardAd.BrandVideoCardAdListener() {
            public void onImpression() { events.add("host impression"); }
            public void onSkip() { }
            public void onLearnMore(String url) { }
            public void onReplay() { }
            public void onFinished() { events.add("host finished"); }
        });
        card.load(new BrandVideoCardAd.BrandVideoCardAdLoadListener() {
            public void onLoadSuccess(View view, int appShowType) { events.add("loaded " + appShowType); }
            public void onFailed(int code) { events.add("failed " + code); }
        });
        waitFor(() -> !events.isEmpty());
        assertEquals("[loaded 50012]", events.toString());
        // launch takes the loaded card and starts the play screen with it, returning true when it
        // did.
        assertTrue(IncentiveVideoPlayActivity.launch(app, card));
        ActivityController<IncentiveVideoPlayActivity> controller = Robolectric.buildActivity(
                IncentiveVideoPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        waitFor(() -> controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(VideoAdDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Still only the load event: neither the impression nor the finish went to the card's own
        // listener.
        assertEquals("[loaded 50012]", events.toString());
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        // Posid 2999 fails with code 114 and no other callback.
        load("2999");
        assertEquals("[failed 114]", events.toString());

        events.clear();
        // With no active network the load fails with 115; show() then returns false, calls
        // onViewShowFail and starts no activity.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        IncentiveVideoAd offline = load("2001");
        assertEquals("[failed 115]", events.toString());
        assertFalse(offline.show());
        assertEquals("[failed 115, show failed]", events.toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void olderPlayerPlaysItsVastVideoToTheEndCard() throws Exception {
        // The older player reports loading through AdRequestCallback and playback through
        // VastVideoProgressListener.
        InterstitialVideoAd ad = new InterstitialVideoAd(app, "2002");
        ad.load(new AdRequestCallback() {
            public void onSuccess(HashMap<String, String> materials, VastModel model) { events.add("loaded"); }
            public void onFailed(AdError error) { events.add("failed " + error.getErrorCode()); }
        });
        waitFor(() -> !events.isEmpty());
        ad.setShowVideoListener(new VastVideoProgressListener() {
            public void onVastVideoShowFail(String message) { events.add("show failed"); }
            public void onVastVideoShow() { events.add("show"); }
            public void onVastVideoClick() { events.add("click"); }
            public void onVastVideoComplete() { events.add("complete"); }
        });
        assertTrue(ad.show());
        Intent intent = shadowOf(app).getNextStartedActivity();
        com.cmcm.picks.vastvideo.IncentiveVideoPlayActivity screen = Robolectric.buildActivity(
                com.cmcm.picks.vastvideo.IncentiveVideoPlayActivity.class, intent).setup().get();
        assertFalse("shown once", ad.canShow());
        // The view id is resolved by name from the app's resources, so a renamed view makes
        // findViewById return null and the next step fail.
        int id = app.getResources().getIdentifier("video_full_screen", "id", app.getPackageName());
        VastTextureView video = screen.findViewById(id);
        // The display hands the view its surface.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        waitFor(() -> screen.isFinishing());
        // The older flow ends with onVastVideoComplete and then starts the same end card as the
        // newer one.
        assertEquals("[loaded, show, complete]", events.toString());
        waitFor(() -> served("/vt/start?ad=stars") && served("/vt/complete?ad=stars"));
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoAdDetailActivity.class.getName(), card.getComponent().getClassName());
    }

    /** A reward video shown with no listener: its skip still closes the screen. */
    @Test
    public void skipClosesAVideoShownWithoutAListener() throws Exception {
        IncentiveVideoAd ad = new IncentiveVideoAd(app, "2001");
        ad.load();
        // No listener is set, so readiness is polled through canShow.
        waitFor(ad::canShow);
        assertTrue(ad.show());
        ActivityController<IncentiveVideoPlayActivity> controller = Robolectric.buildActivity(
                IncentiveVideoPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Each poll presses back once; polling stops when a press is taken or the skip tracker has
        // been served, so the press that lands after the skip delay ends it.
        waitFor(() -> controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, back) || served("/vt/skip?ad=garden"));
        waitFor(() -> controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /** The device unlocked while two players are on screen: both hear it. */
    @Test
    public void everyPlayerHearsTheUnlock() {
        AdRequestCallback first = new AdRequestCallback() {
            public void onUserPresent() { events.add("first"); }
        };
        AdRequestCallback second = new AdRequestCallback() {
            public void onUserPresent() { events.add("second"); }
        };
        // The receiver is registered and both listeners added; all are removed and the receiver
        // unregistered before asserting, so later tests start without them.
        VastReceiver.register(app);
        VastReceiver.addListener(first);
        VastReceiver.addListener(second);
        // Screen-off precedes the unlock as on a device; idling the main looper delivers both
        // broadcasts to the receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        VastReceiver.removeListener(first);
        VastReceiver.removeListener(second);
        VastReceiver.unregister(app);
        // Each listener hears the one unlock, in the order they were added.
        assertEquals("[first, second]", events.toString());
    }

    /** Shows the older player's ad of the posid and hands its screen a surface; a failure given is the decoder's. */
    private ActivityController<com.cmcm.picks.vastvideo.IncentiveVideoPlayActivity> showOlder(String posid, IOException failure) throws Exception {
        InterstitialVideoAd ad = new InterstitialVideoAd(app, posid);
        // A one-slot array lets the anonymous callback hand the loaded model back to this method.
        VastModel[] loaded = new VastModel[1];
        ad.load(new AdRequestCallback() {
            public void onSuccess(HashMap<String, String> materials, VastModel model) { loaded[0] = model; }
        });
        waitFor(() -> loaded[0] != null);
        if (failure != null) {
            // Registers the failure for the model's video URL, so the player's attempt to prepare
            // that source throws it.
            ShadowMediaPlayer.addException(DataSource.toDataSource(loaded[0].getVideoUrl()), failure);
        }
        assertTrue(ad.show());
        ActivityController<com.cmcm.picks.vastvideo.IncentiveVideoPlayActivity> controller = Robolectric.buildActivity(
                com.cmcm.picks.vastvideo.IncentiveVideoPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        int id = app.getResources().getIdentifier("video_full_screen", "id", app.getPackageName());
        VastTextureView video = controller.get().findViewById(id);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        return controller;
    }

    @Test
    public void olderPlayerOffersCloseWhenItsVideoCannotPlay() throws Exception {
        com.cmcm.picks.vastvideo.IncentiveVideoPlayActivity screen = showOlder("2002", new IOException("no decoder")).get();
        View close = screen.findViewById(app.getResources().getIdentifier("close_video", "id", app.getPackageName()));
        // When the source fails, the close button is visible at once, and clicking it finishes the
        // screen.
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    /** An ad of another show type, whose screen no tap resumes, plays on when the screen comes back. */
    @Test
    public void olderPlayerPlaysOnWhenItsScreenComesBack() throws Exception {
        ActivityController<com.cmcm.picks.vastvideo.IncentiveVideoPlayActivity> controller = showOlder("2001", null);
        // Pausing and resuming the activity stands for leaving the screen and coming back;
        // playback must go on to the end and report resume.
        controller.pause().resume();
        waitFor(() -> controller.get().isFinishing());
        waitFor(() -> served("/vt/resume?ad=garden"));
        controller.pause().stop().destroy();
    }
}
