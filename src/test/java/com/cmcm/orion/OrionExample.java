/*
 * Drives the SDK through three ads in a fixed order within one test, each step waiting for the
 * previous step's callbacks. Every listener appends a tagged entry to the shared sSeen buffer, and
 * until polls that buffer while running the main looper, so callbacks posted to the main thread
 * get delivered. Each load wait matches a prefix such as "native " or "interstitial " that both
 * the success and the failure callback write, so a failed load still moves the run on and shows up
 * in the final print.
 */
package com.cmcm.orion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.api.AdDownHelperTest;
import com.cmcm.orion.picks.api.IDownloadCallback;
import com.cmcm.orion.picks.api.InterstitialAdListener;
import com.cmcm.orion.picks.api.OrionInterstitialAd;
import com.cmcm.orion.picks.api.OrionNativeAd;
import com.cmcm.orion.picks.impl.PicksInterstitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.OrionDownloadServer;
import stubserver.OrionServer;

/**
 * The ad library's example (see README): plays a host app that sets the SDK up, shows a native ad
 * in its own views and clicks it, then shows an interstitial, waits out its countdown and closes it,
 * then clicks a download ad, whose app downloads and goes to the installer. The ads, images, APKs
 * and reports go to the stand-in ad server (stubs/stubserver/OrionServer, OrionDownloadServer).
 */
@RunWith(RobolectricTestRunner.class)
public class OrionExample {
    /**
     * Shared by every listener and never cleared, so each wait must look for a tag that no earlier
     * step appends.
     */
    private static final StringBuilder sSeen = new StringBuilder();

    /**
     * Has no time limit: if the condition never holds, the loop goes on until the runner stops it.
     * Each pass advances the main looper's clock by 20 ms, running tasks due by then, and sleeps
     * 20 ms so background threads get real time.
     */
    private static void until(String what, BooleanSupplier condition) throws InterruptedException {
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println(what);
    }

    @Test
    public void run() throws Exception {
        OrionDownloadServer.install();
        Application app = RuntimeEnvironment.getApplication();
        AdSdk.applicationInit(app, "905", "", false, true);
        AdDownHelperTest.forgetFileProviderRoots(); // this run's files folder, not an earlier run's

        OrionNativeAd nativeAd = new OrionNativeAd("1001");
        nativeAd.setListener(new OrionNativeAd.OrionNativeListener() {
            public void onAdLoaded(OrionNativeAd ad) { sSeen.append("native loaded;"); }
            public void onFailed(int code) { sSeen.append("native failed ").append(code).append(';'); }
        });
        nativeAd.setImpressionListener(new OrionNativeAd.OrionImpressionListener() {
            public void onAdImpression() { sSeen.append("native impression;"); }
            public void onAdClick() { sSeen.append("native click;"); }
        });
        nativeAd.load();
        // Either load callback ends this wait, so the getters below run even after a failed load.
        until("native ad: " + "posid 1001", () -> sSeen.indexOf("native ") >= 0);
        System.out.println("  title: " + nativeAd.getTitle() + " / body: " + nativeAd.getAdBody()
                + " / icon: " + nativeAd.getIconUrl() + " / button: " + nativeAd.getButtonTxt());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout adView = new LinearLayout(host);
        TextView title = new TextView(host);
        title.setText(nativeAd.getTitle());
        Button button = new Button(host);
        button.setText(nativeAd.getButtonTxt());
        adView.addView(title);
        adView.addView(button);
        host.setContentView(adView);
        // The run expects this registration to lead to an impression callback and to make clicks
        // on button count as ad clicks.
        nativeAd.registerViewForInteraction(adView);
        until("  impression seen", () -> sSeen.indexOf("native impression") >= 0);
        button.performClick();
        // The started intent is taken before waiting for the click callback, so it must already be
        // queued here; a null would throw at getComponent below.
        Intent opened = shadowOf(app).getNextStartedActivity();
        until("  click opened " + opened.getComponent().getShortClassName() + " " + opened.getExtras(),
                () -> sSeen.indexOf("native click") >= 0);

        OrionInterstitialAd interstitial = new OrionInterstitialAd(app, "1002");
        // Sets a 3 s show time; the wait for the close button's visibility further down is where
        // that countdown is waited out.
        interstitial.setShowTimeMillis(3000);
        interstitial.setInterstitialAdListener(new InterstitialAdListener() {
            public void onAdLoaded() { sSeen.append("interstitial loaded;"); }
            public void onAdLoadFailed(int code) { sSeen.append("interstitial failed ").append(code).append(';'); }
            public void onAdDisplayed() { sSeen.append("interstitial displayed;"); }
            public void onAdClicked() { sSeen.append("interstitial clicked;"); }
            public void onAdDismissed() { sSeen.append("interstitial dismissed;"); }
        });
        interstitial.loadAd();
        until("interstitial: posid 1002", () -> sSeen.indexOf("interstitial ") >= 0);
        interstitial.showAd();
        // showAd only queues the intent, since Robolectric records activity starts without running
        // them, so the screen is built from that intent and taken through its lifecycle by setup.
        PicksInterstitialActivity screen = Robolectric
                .buildActivity(PicksInterstitialActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        System.out.println("  title: " + ((TextView) screen.findViewById(R.id.tv_title)).getText()
                + " / button: " + ((Button) screen.findViewById(R.id.btn_calltoaction)).getText()
                + " / countdown: " + ((TextView) screen.findViewById(R.id.seconds_view)).getText());
        until("  displayed", () -> sSeen.indexOf("interstitial displayed") >= 0);
        View close = screen.findViewById(R.id.iv_close);
        until("  countdown over, close button shown", () -> close.getVisibility() == View.VISIBLE);
        close.performClick();
        // isFinishing turns true once finish is called on the screen, which the close click is
        // expected to lead to.
        until("  closed", screen::isFinishing);

        OrionNativeAd downloadAd = new OrionNativeAd("1003");
        downloadAd.setListener(new OrionNativeAd.OrionNativeListener() {
            public void onAdLoaded(OrionNativeAd ad) { sSeen.append("download ad loaded;"); }
            public void onFailed(int code) { sSeen.append("download ad failed ").append(code).append(';'); }
        });
        downloadAd.load();
        until("download ad: posid 1003", () -> sSeen.indexOf("download ad ") >= 0);
        // Set after loading but before handleClick, so the callback is in place when the click
        // starts the download.
        downloadAd.setDownloadCallBack(new IDownloadCallback() {
            public void success(String pkg, String path) { sSeen.append("downloaded ").append(pkg).append(';'); }
            public boolean ctrlDownloadPause(String pkg) { return false; }
            public void onDownloadProgress(String pkg, int progress, int status) {
                System.out.println("  " + pkg + ": status " + status + ", " + progress + "%");
            }
        });
        downloadAd.handleClick();
        // Both must hold: the success callback and a started activity still queued; peek leaves
        // that intent queued so the next line can take it.
        until("  downloaded", () -> sSeen.indexOf("downloaded ") >= 0 && shadowOf(app).peekNextStartedActivity() != null);
        System.out.println("  installer opened: " + shadowOf(app).getNextStartedActivity());
        System.out.println("callbacks: " + sSeen);
        System.out.println("reports and tracking calls the stand-in took:");
        // Prints, from the request log of the object OrionServer.install() returns, only the
        // requests whose text contains /rp/ or /track/.
        for (String request : OrionServer.install().requests) {
            if (request.contains("/rp/") || request.contains("/track/")) {
                System.out.println("  " + request);
            }
        }
    }
}
