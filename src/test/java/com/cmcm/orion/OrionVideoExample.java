/*
 * Plays two video ads in sequence in one test, writing tags to the heard buffer from listener and
 * load callbacks and waiting on them with until, which has no time limit. Each activity the SDK
 * starts is built by hand from the queued intent, because Robolectric records activity starts
 * without running them. The media info provider gives every source a 3000 ms length so playback
 * can reach its end under Robolectric's player.
 */
package com.cmcm.orion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.IncentiveVideoAd;
import com.cmcm.orion.picks.impl.IncentiveVideoPlayActivity;
import com.cmcm.orion.picks.impl.VastModel;
import com.cmcm.orion.picks.impl.VideoAdDetailActivity;
import com.cmcm.picks.vastvideo.InterstitialVideoAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubserver.OrionVideoServer;
import stubserver.StubServer;

/**
 * The ad library's video example (see README): plays a host app that loads a reward video from
 * the stand-in ad server, shows it to its end, opens and closes the end card, then plays the
 * older VAST player's video. It prints the listener's calls and the VAST tracking calls the
 * stand-in took. The device's decoder is Robolectric's player, told that each video lasts 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class OrionVideoExample {
    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println(what);
    }

    private static void say(String text) {
        System.out.println("  " + text);
    }

    @Test
    public void run() throws Exception {
        StubServer server = OrionVideoServer.install();
        Application app = RuntimeEnvironment.getApplication();
        AdSdk.applicationInit(app, "905", "", false, true);
        // The provider receives each data source and returns, for every one, a MediaInfo of 3000
        // ms duration with 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        // Shared by the reward video's listener and the older player's load callback; each wait
        // searches it for a tag only its own step appends.
        StringBuilder heard = new StringBuilder();
        IncentiveVideoAd ad = new IncentiveVideoAd(app, "2001");
        ad.setIncentiveVideoAdListener(new IncentiveVideoAd.IncentiveBrandVideoAdListener() {
            public void onAdShow() { heard.append("show;"); say("listener: onAdShow"); }
            public void onFinished() { heard.append("finished;"); say("listener: onFinished"); }
            public void onSkip() { say("listener: onSkip"); }
            public void onViewShowFail(String message) { say("listener: onViewShowFail " + message); }
            public void onAdLoadFailed(int code) { heard.append("failed;"); say("listener: onAdLoadFailed " + code); }
            public void onAdLoaded() { heard.append("loaded;"); say("listener: onAdLoaded"); }
        });
        ad.setDelayShowSkipMs(1000);
        ad.load();
        // Any tag ends this wait, a failed load included, so show below runs either way.
        until("reward video of posid 2001 loaded", () -> heard.length() > 0);
        ad.show();
        ActivityController<IncentiveVideoPlayActivity> play = Robolectric.buildActivity(
                IncentiveVideoPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        until("  playing", () -> heard.indexOf("show") >= 0);
        // The play activity finishing is taken as the 3 s video having reached its end.
        until("  played to its end", () -> play.get().isFinishing());
        // Takes the finished play activity through pause, stop and destroy so its teardown
        // callbacks run before the end card is built from the next queued intent.
        play.pause().stop().destroy();

        VideoAdDetailActivity card = Robolectric.buildActivity(VideoAdDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        say("end card: " + ((TextView) card.findViewById(R.id.orion_title)).getText() + " / "
                + ((TextView) card.findViewById(R.id.orion_btn_calltoaction)).getText());
        card.findViewById(R.id.orion_close).performClick();
        until("end card closed", () -> card.isFinishing());

        InterstitialVideoAd old = new InterstitialVideoAd(app, "2002");
        // Loads through an AdRequestCallback rather than a listener; either outcome appends a tag
        // starting with "old ", which ends the wait below.
        old.load(new AdRequestCallback() {
            public void onSuccess(HashMap<String, String> materials, VastModel model) { heard.append("old loaded;"); }
            public void onFailed(AdError error) { heard.append("old failed;"); }
        });
        until("older player's video of posid 2002 loaded", () -> heard.indexOf("old ") >= 0);
        old.show();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fully qualified because this activity shares its simple name with the
        // IncentiveVideoPlayActivity imported for the reward video.
        com.cmcm.picks.vastvideo.IncentiveVideoPlayActivity oldPlay = Robolectric.buildActivity(
                com.cmcm.picks.vastvideo.IncentiveVideoPlayActivity.class, intent).setup().get();
        // The view is looked up by resource name at run time through getIdentifier, not through
        // the generated R id.
        TextureView video = oldPlay.findViewById(app.getResources().getIdentifier("video_full_screen", "id", app.getPackageName()));
        // Robolectric gives the TextureView no real surface, so the run calls the view's own
        // listener with a new SurfaceTexture and a 320 by 480 size; the wait below expects
        // playback to go on from there.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 480);
        until("  played to its end", () -> oldPlay.isFinishing());
        // After the older player finishes, the next queued intent names the activity it started,
        // printed by class name.
        say("then opens " + shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        System.out.println("tracking calls the stand-in took:");
        // server.requests is the log of requests the server took; only those whose text contains
        // /vt/ are printed.
        for (String request : server.requests) {
            if (request.contains("/vt/")) {
                say(request);
            }
        }
    }
}
