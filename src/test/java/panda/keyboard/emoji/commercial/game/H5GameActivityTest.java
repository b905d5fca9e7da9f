/*
 * Opens H5GameActivity from the main earn screen by clicking a task's go button, then calls its
 * JavaScript bridge by reflection, as the page would. setUp installs H5GameServer and
 * OrionVideoServer, resets RewardsServer and gives every media source a 3000 ms length. It then
 * starts the main screen and waits until the task container holds five rows. endGame sends a score
 * and waits for the private result popup to show. The last two tests build the activity from
 * intents of their own.
 */
package panda.keyboard.emoji.commercial.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cmcm.orion.picks.api.IncentiveVideoAd;
import com.cmcm.orion.picks.impl.IncentiveVideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardsExample;
import panda.keyboard.emoji.commercial.earncoin.AdEarnCoinMainActivity;
import stubserver.H5GameServer;
import stubserver.OrionVideoServer;
import stubserver.RewardsServer;
import stubserver.StubServer;

/** The H5 game opened from the main earn screen, its page served by the stand-in, its bridge driven as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class H5GameActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private H5GameActivity game;
    private Object bridge;

    @Before
    public void setUp() throws Exception {
        H5GameServer.install();
        OrionVideoServer.install();
        RewardsServer.reset();
        // Every media source reports the same info, 3000 ms long, so the video player can prepare
        // any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        AdEarnCoinMainActivity main = RewardsExample.start();
        ViewGroup tasks = main.findViewById(R.id.earn_task_container);
        // Waits until all five task rows exist; the go button of the fourth row starts the game
        // screen, whose intent is taken next.
        RewardsExample.waitFor(() -> tasks.getChildCount() == 5);
        tasks.getChildAt(3).findViewById(R.id.earn_task_go).performClick();
        // The game's window has the focus, as on a device once it shows.
        game = Robolectric.buildActivity(H5GameActivity.class, shadowOf(main).getNextStartedActivity()).setup()
                .windowFocusChanged(true).get();
        // The object registered on the web view under JS_INTERFACE; its class is not named here,
        // so its methods are called by reflection.
        bridge = shadowOf(game.webView).getJavascriptInterface(H5GameActivity.JS_INTERFACE);
    }

    private void call(String method, int value) throws Exception {
        // getMethod finds only a public method taking exactly one int.
        bridge.getClass().getMethod(method, int.class).invoke(bridge, value);
    }

    private Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private PopupWindow popup() throws Exception {
        return (PopupWindow) field(game, H5GameActivity.class, "popupWindow");
    }

    /** Ends a game with a score as the page does, and returns the result popup's content once it shows. */
    private ViewGroup endGame(int score) throws Exception {
        call("onGameEnd", score);
        // Half a second of clock, then polling until the popup exists and is showing.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        RewardsExample.waitFor(() -> popup() != null && popup().isShowing());
        return popup().getContentView().findViewById(R.id.pop_content);
    }

    @Test
    public void playsTheStandInPageToItsEndAndShowsTheServersAnswer() throws Exception {
        String url = shadowOf(game.webView).getLastLoadedUrl();
        assertEquals("http://rewards.api.example/games/knife/index.html", url);
        String page;
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes the whole stream one token, so next() returns the full page.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(page.contains("bridge.onGameEnd(score)") && page.contains("bridge.showAdvertisement(0)"));

        ViewGroup content = endGame(420);
        // 420 is sent, but the request carries 300, so the score is capped before it reaches the
        // server.
        assertTrue("the score is capped at 300", served("/game/knife?") && served("score=300&"));
        assertEquals("You won: [coin] 100 coins = $0.01", ((TextView) content.getChildAt(0)).getText().toString());
        // A winning result shows only the one line of text.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void aScoreBelowTheFirstStepShowsHowFarTheNextRewardIsWithItsIcons() throws Exception {
        // 30 is short of the next step by 20, so the tip shows no coins and the 20 still needed.
        ViewGroup content = endGame(30);
        Spanned tip = (Spanned) ((TextView) content.getChildAt(0)).getText();
        assertEquals("No coins this round. [icon1] Score 20 more to win [icon2] 20", tip.toString());
        ImageSpan[] icons = tip.getSpans(0, tip.length(), ImageSpan.class);
        assertEquals(2, icons.length);
        // Each image span starts exactly at its marker, in order.
        assertEquals(tip.toString().indexOf("[icon1]"), tip.getSpanStart(icons[0]));
        assertEquals(tip.toString().indexOf("[icon2]"), tip.getSpanStart(icons[1]));
    }

    @Test
    public void thePagesAdRequestsShowTheRewardVideoAndTheFullScreenAd() throws Exception {
        IncentiveVideoAd video = (IncentiveVideoAd) field(game, H5GameActivity.class, "incentiveVideoAd");
        // Waits until the video can show, so the request below is not made too early.
        RewardsExample.waitFor(video::canShow);
        call("showAdvertisement", H5GameActivity.AD_TYPE_REWARD);
        RewardsExample.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(IncentiveVideoPlayActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // sAd is static, so no owner object is passed.
        Object fullScreen = field(null, GameFullScreenAd.class, "sAd");
        // Its type is not named here, so isReady is called by reflection.
        RewardsExample.waitFor(() -> (Boolean) fullScreen.getClass().getMethod("isReady").invoke(fullScreen));
        call("showAdvertisement", H5GameActivity.AD_TYPE_FULLSCREEN);
        RewardsExample.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The full-screen ad opens the ad library's interstitial activity.
        assertEquals("com.cmcm.orion.picks.impl.PicksInterstitialActivity", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePagesLoadingMovesTheProgressStripAndAFailedLoadSaysSo() {
        WebViewClient client = shadowOf(game.webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(game.webView).getWebChromeClient();
        // The progress strip is the web view's first child; it follows the progress and hides at
        // 100.
        ProgressBar strip = (ProgressBar) game.webView.getChildAt(0);
        client.onPageStarted(game.webView, "http://rewards.api.example/games/knife/index.html", null);
        chrome.onProgressChanged(game.webView, 40);
        assertEquals(40, strip.getProgress());
        assertEquals(View.VISIBLE, strip.getVisibility());
        chrome.onProgressChanged(game.webView, 100);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        client.onReceivedError(game.webView, WebViewClient.ERROR_CONNECT, "refused", "http://rewards.api.example/");
        // A load error shows a toast with the network error string.
        assertEquals(game.getString(R.string.network_error_wait_retry), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyAddressOpensTheGamePageOnThisMachine() {
        // An empty url extra makes the screen load the knife game page from StubServer's own
        // address.
        H5GameActivity other = Robolectric.buildActivity(H5GameActivity.class,
                new Intent(app, H5GameActivity.class).putExtra("tid", 102).putExtra("url", "")).setup().get();
        String url = shadowOf(other.webView).getLastLoadedUrl();
        assertEquals(StubServer.start().url("/games/Knife-Hit-Online/index.html"), url);
    }

    @Test
    public void aMissingExtraFinishesTheScreenCleanly() {
        // No url extra at all: the screen finishes during setup and never creates its web view.
        H5GameActivity early = Robolectric.buildActivity(H5GameActivity.class,
                new Intent(app, H5GameActivity.class).putExtra("tid", 102)).setup().get();
        assertTrue(early.isFinishing());
        assertNull(early.webView);
    }

    /**
     * True when any recorded request contains the given text.
     */
    private static boolean served(String part) {
        for (String request : StubServer.start().requests) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
