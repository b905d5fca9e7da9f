/*
 * Opens the game's web pages through the bridge and follows each started intent into a
 * Robolectric-built WebViewActivity. It checks the page address, the page the installed web server
 * serves and the values of the JavaScript interface. setUp installs the web server and resets
 * NativeGame, whose stored values the page interface hands out, before it builds AppActivity.
 * nextStarted idles the main looper so the bridge's start request has run before the next started
 * intent is taken. open builds the activity from that intent and returns its web view.
 */
package com.ixvotec.webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.ixvotec.tile2.ui.AppActivity;
import com.ixvotec.util.NativeUtil;
import com.ixvotec.util.PlatformBridge;
import com.ixvotec.webview.ipc.client.IpcDataClient;

import nativegame.NativeGame;
import stubserver.StubServer;
import stubserver.WebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The game opens its web pages through the bridge; each page gets what the game stored for it. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    private PlatformBridge bridge;

    @Before
    public void setUp() {
        WebServer.install();
        NativeGame.reset();
        Robolectric.buildActivity(AppActivity.class).setup();
        bridge = NativeUtil.getPlatformBridge();
    }

    private static Intent nextStarted() {
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WebView open(Intent intent) {
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get().getLayout().getWebView();
    }

    private static String fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Fails unless the server answers 200. The body is then read whole and decoded as UTF-8.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void eventPageLoadsFromTheServerWithTheStoredData() throws Exception {
        // Values stored on the game side appear through the page interface under the page's own
        // keys. For example, diamond 42 reads as diamond_count 42, and playerInfo comes back
        // unchanged under KEY_USER_INFO.
        NativeGame.set("diamond", 42);
        NativeGame.set("playerInfo", "{\"name\":\"Ann\"}");
        bridge.startWebView();
        Intent intent = nextStarted();
        // startWebView with no arguments opens page type 1 at the event page's address.
        assertEquals(1, intent.getIntExtra(WebViewActivity.WEBVIEW_TYPE, -1));
        WebView webView = open(intent);

        String address = shadowOf(webView).getLastLoadedUrl();
        assertEquals("http://board.example/dttwt2/christmas.html", address);
        assertTrue(fetch(address).contains("IpcData.getIntValue(\"diamond_count\")"));
        WebViewLayout.PageInterface page = (WebViewLayout.PageInterface) shadowOf(webView).getJavascriptInterface(WebViewLayout.JS_INTERFACE);
        assertEquals(42, page.getIntValue("diamond_count"));
        assertEquals("{\"name\":\"Ann\"}", page.getStringValue(IpcDataClient.KEY_USER_INFO));
        // The feedback device JSON includes the device model, and the accelerometer value here is
        // the empty string.
        assertTrue(new JSONObject(page.getStringValue("feed_back_device_json")).has("model"));
        assertEquals("", page.getAccelerometer());
    }

    @Test
    public void eachFormOpensItsPageKind() throws Exception {
        // Each startWebView overload sets its own extras. A URL alone gives type 0 with the
        // loading view on, and a false second argument turns loading off. An int 2 gives type 3,
        // whose activity sets FLAG_FORCE_NOT_FULLSCREEN on its window.
        bridge.startWebView("http://board.example/dttwt2/christmas.html");
        Intent plain = nextStarted();
        assertEquals(0, plain.getIntExtra(WebViewActivity.WEBVIEW_TYPE, -1));
        assertTrue(plain.getBooleanExtra(WebViewActivity.WEBVIEW_SHOW_LOADING, false));

        bridge.startWebView("http://board.example/dttwt2/christmas.html", false);
        assertFalse(nextStarted().getBooleanExtra(WebViewActivity.WEBVIEW_SHOW_LOADING, true));

        bridge.startWebView("http://board.example/dttwt2/christmas.html", 2);
        Intent bar = nextStarted();
        assertEquals(3, bar.getIntExtra(WebViewActivity.WEBVIEW_TYPE, -1));
        WebViewActivity withBar = Robolectric.buildActivity(WebViewActivity.class, bar).setup().get();
        assertTrue((withBar.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0);

        bridge.showFeedbackH5();
        Intent feedback = nextStarted();
        assertEquals(2, feedback.getIntExtra(WebViewActivity.WEBVIEW_TYPE, -1));
        assertTrue(fetch(shadowOf(open(feedback)).getLastLoadedUrl()).contains("feed_back_device_json"));

        // openBrowser and doRateUs start ACTION_VIEW intents instead of WebViewActivity: one uses
        // the given address, the other a market address for this package.
        bridge.openBrowser("http://board.example/news.html");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://board.example/news.html", browser.getDataString());

        bridge.doRateUs();
        assertEquals("market://details?id=com.ixvotec.tiles2", nextStarted().getDataString());
    }

    @Test
    public void songUnlockStatesReachTheOpenPage() {
        bridge.startWebView("http://board.example/dttwt2/christmas.html");
        WebView webView = open(nextStarted());
        // Only song 12 is stored as unlocked, so song 34 comes back false.
        NativeGame.set("unlocked:12", true);

        // The states are pushed into the open page once the main looper runs, by loading a
        // javascript: URL that calls songLockCallback with a JSON map from song id to state.
        bridge.startGetUnLockState("[\"12\",\"34\"]");
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:songLockCallback({\"12\":true,\"34\":false})", shadowOf(webView).getLastLoadedUrl());
    }
}
