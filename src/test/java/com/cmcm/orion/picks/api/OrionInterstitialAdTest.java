/*
 * Checks OrionInterstitialAd under Robolectric. show() loads a posid's ad from OrionServer through
 * the public listener, calls showAd() and builds PicksInterstitialActivity from the intent it
 * started. The caller then runs the rest of the lifecycle. One test follows a content ad through
 * layout, countdown, click and close, checking that each listener callback arrives once and in
 * order. The other checks that a download ad holds back its click report until the confirmation
 * dialog is accepted.
 */
package com.cmcm.orion.picks.api;

import static com.cmcm.orion.picks.api.OrionNativeAdTest.served;
import static com.cmcm.orion.picks.api.OrionNativeAdTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.impl.PicksInterstitialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.OrionServer;

@RunWith(RobolectricTestRunner.class)
public class OrionInterstitialAdTest {
    private final List<String> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Loads the posid's interstitial as a host would and builds the screen that showAd() starts. */
    private ActivityController<PicksInterstitialActivity> show(String posid) throws Exception {
        // Server install, SDK init and clearing FileProvider's roots happen here rather than in a
        // @Before, so every test gets them for its own application before loading.
        OrionServer.install();
        AdSdk.applicationInit(app, "905", "", false, true);
        AdDownHelperTest.forgetFileProviderRoots();
        OrionInterstitialAd ad = new OrionInterstitialAd(app, posid);
        // A 3000 ms show time sets the countdown shown before the close button appears.
        ad.setShowTimeMillis(3000);
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdLoadFailed(int code) { events.add("failed " + code); }
            public void onAdDisplayed() { events.add("displayed"); }
            public void onAdClicked() { events.add("clicked"); }
            public void onAdDismissed() { events.add("dismissed"); }
        });
        ad.loadAd();
        waitFor(() -> !events.isEmpty());
        assertEquals("loaded", events.get(0));
        ad.showAd();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Only create() is run, so the screen can be checked before it is started and made
        // visible.
        return Robolectric.buildActivity(PicksInterstitialActivity.class, intent).create();
    }

    @Test
    public void opensCountsDownAndReportsEachCallbackOnce() throws Exception {
        ActivityController<PicksInterstitialActivity> controller = show("1002");
        PicksInterstitialActivity screen = controller.get();
        assertEquals("Word Quest", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Play", ((Button) screen.findViewById(R.id.btn_calltoaction)).getText().toString());
        View close = screen.findViewById(R.id.iv_close);
        TextView seconds = screen.findViewById(R.id.seconds_view);
        // Close starts hidden and the counter reads 1s to 3s, matched loosely since some of the
        // 3000 ms may have passed.
        assertEquals(View.GONE, close.getVisibility());
        assertTrue(seconds.getText().toString().matches("[1-3]s"));
        controller.start().resume().visible();
        ImageView cover = screen.findViewById(R.id.iv_coverimage);
        // Waits for both the displayed callback and the cover image's drawable once the screen is
        // visible, since both arrive asynchronously.
        waitFor(() -> events.contains("displayed") && cover.getDrawable() != null);

        screen.findViewById(R.id.btn_calltoaction).performClick();
        // This content ad's button opens its landing page as a plain view intent with the page's
        // URL as data.
        assertEquals(Uri.parse("http://orion.test/page/words"), shadowOf(app).getNextStartedActivity().getData());
        waitFor(() -> events.contains("clicked"));

        // Once the 3 s countdown ends, close becomes visible and the seconds counter is hidden.
        waitFor(() -> close.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, seconds.getVisibility());
        close.performClick();
        controller.pause().stop().destroy();
        // Each callback appears exactly once, with dismissed only after close was clicked.
        assertEquals("[loaded, displayed, clicked, dismissed]", events.toString());
    }

    /** The download the click starts (the ad library's download engine) must not finish in the next test, whose files differ. */
    @After
    public void tearDown() {
        AdDownHelper.deleteDownloadRequest("com.example.runner");
    }

    @Test
    public void aDownloadAdAsksBeforeItsClickIsTaken() throws Exception {
        ActivityController<PicksInterstitialActivity> controller = show("1003").start().resume().visible();
        controller.get().findViewById(R.id.btn_calltoaction).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The click isn't reported while the dialog is open; accepting it sends both the callback
        // and the click report.
        assertEquals(false, events.contains("clicked"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> events.contains("clicked") && served("ac=click&mid=905&posid=1003"));
    }
}
