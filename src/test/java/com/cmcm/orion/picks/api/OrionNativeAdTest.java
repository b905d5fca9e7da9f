/*
 * Covers OrionNativeAd and the SDK's reporting against OrionServer, and holds the two polling
 * helpers the other test classes here import. waitFor turns the main looper while real threads
 * run, and served searches the requests the server recorded. Tests therefore assert on both
 * listener events and outgoing reports. Each test loads a posid, then registers views, clicks or
 * calls handleClick, and checks the started intents and report URLs.
 */
package com.cmcm.orion.picks.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.adsdk.OtherReport;
import com.cmcm.orion.picks.webview.MarketAppWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.OrionServer;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrionNativeAdTest {
    private final List<String> events = new ArrayList<>();
    private Application app;
    /**
     * Set only by onAdLoaded, so it stays null after a load that fails.
     */
    private OrionNativeAd loaded;

    @Before
    public void setUp() {
        OrionServer.install();
        app = RuntimeEnvironment.getApplication();
        AdSdk.applicationInit(app, "905", "", false, true);
    }

    /** Turns the main looper (and its clock, as the real one runs) until the condition holds, while the SDK's threads and the stand-in work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 30 s of wall clock bound the wait; each round moves the looper's clock 20 ms and sleeps
        // 20 ms so posted tasks and background threads both progress, e.g. a 1500 ms timer needs
        // about 75 rounds.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    static boolean served(String part) {
        // Any recorded request containing part as a substring counts, so a fragment like
        // "ac=click" matches wherever it sits in the URL.
        for (String request : StubServer.start().requests) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private OrionNativeAd load(String posid) throws InterruptedException {
        OrionNativeAd ad = new OrionNativeAd(posid);
        ad.setListener(new OrionNativeAd.OrionNativeListener() {
            @Override
            public void onAdLoaded(OrionNativeAd ad) {
                loaded = ad;
                events.add("loaded");
            }

            @Override
            public void onFailed(int code) {
                events.add("failed " + code);
            }
        });
        ad.setImpressionListener(new OrionNativeAd.OrionImpressionListener() {
            @Override
            public void onAdImpression() {
                events.add("impression");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }
        });
        ad.load();
        // Returns once the first callback, loaded or failed, has been recorded.
        waitFor(() -> !events.isEmpty());
        return ad;
    }

    @Test
    public void loadsRegistersSeesTheImpressionAndAClickOpensTheLandingPage() throws Exception {
        OrionNativeAd ad = load("1001");
        assertEquals("loaded", events.get(0));
        assertEquals("Garden Planner", ad.getTitle());
        assertEquals("Plan your garden week by week", ad.getAdBody());
        assertEquals("http://orion.test/img/icon.png", ad.getIconUrl());
        assertEquals("1001", ad.getPosid());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(host);
        TextView title = new TextView(host);
        title.setText(ad.getTitle());
        Button cta = new Button(host);
        cta.setText(ad.getButtonTxt());
        container.addView(title);
        container.addView(cta);
        host.setContentView(container);
        // Registering the on-screen container leads to the impression callback and the view report
        // polled for next.
        ad.registerViewForInteraction(container);
        waitFor(() -> events.contains("impression") && served("ac=view"));

        // Clicking a child of the registered container counts as an ad click and opens the landing
        // page in MarketAppWebActivity.
        cta.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MarketAppWebActivity.class.getName(), opened.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(MarketAppWebActivity.class, opened).setup().get();
        // The page's WebView is read as the first child of the content view, so it must stay that
        // activity's first root view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://orion.test/page/garden", shadowOf(web).getLastLoadedUrl());
        assertEquals("Garden Planner", page.getTitle().toString());
        waitFor(() -> events.contains("click") && served("ac=click") && served("/track/click?ad=garden"));
        // The whole list shows each callback arrived once and in order.
        assertEquals("[loaded, impression, click]", events.toString());
    }

    @Test
    public void anInstalledAppOpensThroughItsDeepLinkAndOtherwiseTheBrowserOpens() throws Exception {
        OrionNativeAd ad = load("1002");
        // Without the app installed, the click falls back to the web page through a view intent.
        ad.handleClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://orion.test/page/words"), browser.getData());

        PackageInfo words = new PackageInfo();
        words.packageName = "com.example.words";
        // Once the app is installed, the same ad opens its deep link, aimed at that package.
        shadowOf(app.getPackageManager()).installPackage(words);
        ad.handleClick();
        Intent deepLink = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("wordquest://daily"), deepLink.getData());
        assertEquals("com.example.words", deepLink.getPackage());
    }

    @Test
    public void aPosidWithoutAdsFailsAndARegisteredViewShowsNothing() throws Exception {
        OrionNativeAd ad = load("9999");
        // Posid 9999 reports code 114 and never calls onAdLoaded.
        assertEquals("[failed 114]", events.toString());
        assertNull(loaded);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextView view = new TextView(host);
        host.setContentView(view);
        // Registering a view for an ad that failed to load must leave clicks on it with no effect.
        ad.registerViewForInteraction(view);
        view.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void hostReportsReachTheReportServerUnderTheirEventNames() throws Exception {
        // The enum name is what the report carries as event=..., along with the mid 905 given at
        // init.
        AdEnvironment.doOtherReport(app, 2, OtherReport.Event.LotteryActivity_onCreate.name(), null);
        waitFor(() -> served("ac=other") && served("event=LotteryActivity_onCreate") && served("mid=905"));
    }
}
