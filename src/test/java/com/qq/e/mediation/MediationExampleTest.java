/*
 * Acts as the host ad SDK for the mediation adapters. It loads them by class name, requests ads
 * from the server installed in setUp, and records each listener call. listener() builds a dynamic
 * proxy for a host listener interface, so every callback lands in calls whether the test expects
 * it or not. waitFor polls that list while it runs the main looper. The interstitial test checks
 * the exact sequence loaded, opened, closed, which is why calls is cleared after the banner part.
 */
package com.qq.e.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.GameAdServer;

/**
 * The mediation adapters' example: this test plays the host ad SDK's part. It loads the adapters by class name,
 * as the host does, requests a banner and an interstitial from the ad server's stand-in and sees the listener calls.
 * Run: mvn -B -q test -Dtest=MediationExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExampleTest {
    /**
     * Ad callbacks may arrive off the test thread, so the list is copy-on-write.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * An empty anonymous implementation, passed to every request.
     */
    private final MediationAdRequest request = new MediationAdRequest() {
    };
    private Activity activity;

    @Before
    public void setUp() {
        GameAdServer.install();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A host listener that records each call as "name" or "name:errorCode". */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // For the failure callbacks the error code is the second argument, so it is recorded
            // as "onAdFailedToLoad:" followed by the code. Callbacks with one argument keep the
            // bare name.
            calls.add(method.getName() + (args.length > 1 ? ":" + args[1] : ""));
            return null;
        });
    }

    /**
     * Packs APPID and POSID into a Bundle, the way the host passes server parameters to the
     * adapters.
     */
    private static Bundle server(String appId, String posId) {
        Bundle bundle = new Bundle();
        bundle.putString("APPID", appId);
        bundle.putString("POSID", posId);
        return bundle;
    }

    private void waitFor(String call) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about 5 s, and idles the main looper each time
        // so posted callbacks run. On failure the message lists every call seen.
        for (int i = 0; i < 500 && !calls.contains(call); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(calls + " has " + call, calls.contains(call));
    }

    @Test
    public void hostRequestsABannerAndAnInterstitial() throws Exception {
        // The adapter is created by reflection through its no-argument constructor, as the host
        // does, so that constructor has to stay accessible.
        AdMobBannerAdapter banner = (AdMobBannerAdapter) Class.forName("com.qq.e.mediation.AdMobBannerAdapter").newInstance();
        banner.requestBannerAd(activity, listener(MediationBannerListener.class),
                server("1105000000", "9079537218417626"), AdSize.BANNER, request, new Bundle());
        waitFor("onAdLoaded");
        // The first child of the banner view holds the ad's title text.
        TextView title = (TextView) ((ViewGroup) banner.getBannerView()).getChildAt(0);
        assertEquals("Banner: Rhythm Quiz", title.getText().toString());

        calls.clear();
        AdMobIntersitialAdapter interstitial = (AdMobIntersitialAdapter)
                Class.forName("com.qq.e.mediation.AdMobIntersitialAdapter").newInstance();
        interstitial.requestInterstitialAd(activity, listener(MediationInterstitialListener.class),
                server("1105000000", "8575134060152130"), request, new Bundle());
        waitFor("onAdLoaded");
        interstitial.showInterstitial();
        waitFor("onAdOpened");
        Dialog shown = ShadowDialog.getLatestDialog();
        // The opened interstitial is the latest dialog, and its close button dismisses it, which
        // leads to onAdClosed.
        shown.findViewById(android.R.id.closeButton).performClick();
        waitFor("onAdClosed");
        assertEquals("[onAdLoaded, onAdOpened, onAdClosed]", calls.toString());
    }

    @Test
    public void failedRequestsReachTheHostWithTheirCodes() throws Exception {
        AdMobBannerAdapter banner = new AdMobBannerAdapter();
        banner.requestBannerAd(activity, listener(MediationBannerListener.class),
                server("1105000000", "1"), AdSize.BANNER, request, new Bundle());
        waitFor("onAdFailedToLoad:" + AdRequest.ERROR_CODE_NO_FILL);

        AdMobIntersitialAdapter interstitial = new AdMobIntersitialAdapter();
        interstitial.requestInterstitialAd(activity, listener(MediationInterstitialListener.class),
                server("1105000000", "1"), request, new Bundle());
        waitFor("onAdFailedToLoad:" + AdRequest.ERROR_CODE_INTERNAL_ERROR);
        // refused at once without APPID and POSID; the host destroys each adapter it made, a refused one too
        AdMobBannerAdapter refusedBanner = new AdMobBannerAdapter();
        refusedBanner.requestBannerAd(activity, listener(MediationBannerListener.class),
                new Bundle(), AdSize.BANNER, request, new Bundle());
        AdMobIntersitialAdapter refusedInterstitial = new AdMobIntersitialAdapter();
        refusedInterstitial.requestInterstitialAd(activity, listener(MediationInterstitialListener.class),
                new Bundle(), request, new Bundle());
        // Both refusals are reported during the request calls themselves, with no waiting, so
        // exactly two invalid-request failures are recorded.
        assertEquals(2, Collections.frequency(calls, "onAdFailedToLoad:" + AdRequest.ERROR_CODE_INVALID_REQUEST));
        refusedBanner.onDestroy();
        refusedInterstitial.onDestroy();
    }
}
