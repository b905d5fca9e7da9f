/*
 * Builds a full-size WebView with JavaScript and DOM storage on and exposes PageInterface to the
 * page. It can also centre a ProgressBar that the WebViewClient shows when a page starts and hides
 * when it finishes. The constructor registers a receiver for the song-lock broadcast, which pushes
 * the stored JSON into the page. clearWebView undoes both that registration and the view, so it
 * must be called once when the layout is done.
 */
package com.ixvotec.webview.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.SensorEvent;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixvotec.webview.broadcast.WebBroadcast;
import com.ixvotec.webview.ipc.client.IpcDataClient;

/**
 * The page of WebViewActivity: a web view that gives the page the game's stored values, the
 * accelerometer and the song lock states, with a spinner while a page loads.
 */
public class WebViewLayout extends FrameLayout {

    /** The name under which the page reaches {@link PageInterface}. */
    public static final String JS_INTERFACE = "IpcData";

    private final Activity activity;

    private WebView webView;

    private ProgressBar loadingView;

    /**
     * The stored string is pasted into the script as its argument, so it must be a JavaScript
     * literal such as a JSON object; with nothing stored the page gets {}. The null check drops
     * the call once the view is gone.
     */
    private final BroadcastReceiver songLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String json = IpcDataClient.getInstance(context).getStringValue(IpcDataClient.KEY_SONG_LOCK_CALLBACK, "{}");
            if (webView != null) {
                webView.loadUrl("javascript:songLockCallback(" + json + ")");
            }
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public WebViewLayout(Activity activity, String url, int type, boolean showLoading) {
        super(activity);
        this.activity = activity;
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new PageInterface(), JS_INTERFACE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // loadingView is null unless showLoading was set. The client is set before the
                // spinner exists, but the first page loads only after the spinner is added.
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (showLoading) {
            loadingView = new ProgressBar(activity);
            addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        IntentFilter filter = new IntentFilter(WebBroadcast.ACTION_SONG_LOCK_CALLBACK);
        // The registerReceiver overload that takes an export flag exists from API 33. Not exported
        // means only this app's broadcasts arrive, matching WebBroadcast's setPackage.
        if (Build.VERSION.SDK_INT >= 33) {
            activity.registerReceiver(songLockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(songLockReceiver, filter);
        }
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public void clearWebView() {
        // Pairs with the one registration in the constructor; a second call would throw
        // IllegalArgumentException from unregisterReceiver. Afterwards getWebView returns null and
        // back presses go to the caller.
        activity.unregisterReceiver(songLockReceiver);
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /** Back goes to the page before, while there is one. */
    public boolean onReturnKeyPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** What the page's script may read. */
    public class PageInterface {

        /**
         * The page calls these on a web view thread, not the main thread; an absent key reads as
         * 0.
         */
        @JavascriptInterface
        public int getIntValue(String key) {
            return IpcDataClient.getInstance(activity).getIntValue(key, 0);
        }

        @JavascriptInterface
        public String getStringValue(String key) {
            // An absent key reads as "".
            return IpcDataClient.getInstance(activity).getStringValue(key, "");
        }

        /** The last accelerometer reading as "x,y,z", or "" while there is none. */
        @JavascriptInterface
        public String getAccelerometer() {
            // Only a WebViewActivity host has readings; any other activity gets "".
            SensorEvent event = activity instanceof WebViewActivity
                    ? ((WebViewActivity) activity).getAccelerometerSensorEvent() : null;
            if (event == null) {
                return "";
            }
            // Float values joined by commas, e.g. "0.12,9.8,0.3".
            return event.values[0] + "," + event.values[1] + "," + event.values[2];
        }
    }
}
