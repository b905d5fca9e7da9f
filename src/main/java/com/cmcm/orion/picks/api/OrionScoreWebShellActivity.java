/*
 * Shows a web page in a full-screen activity with a title bar, a back button and a spinning
 * loading circle. A caller starts it through startActivity, which packs a position id, a URL and a
 * title into the intent; onCreate reads them back, and initView configures the WebViewEx and loads
 * the URL. The attached WebViewClient drives the circle: each page start shows and spins it, and
 * each page finish hides it. Load errors are recorded in two flags.
 */
package com.cmcm.orion.picks.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.webview.WebViewEx;

public class OrionScoreWebShellActivity extends Activity {
    private static final String KEY_POSID = "key_posid";
    private static final String KEY_URL = "key_url";
    private static final String KEY_TITLE = "key_title";
    private String mPosId;
    private String mUrl;
    private String mTitle;

    private WebViewEx mWebView;
    /**
     * True after the WebView reports a load error; set back to false just before the URL is
     * loaded.
     */
    private boolean mFailed;
    private RotateAnimation mRotateAnimation;
    private ImageView mLoadingCircle;
    /**
     * Set on a load error and cleared at the start of every page load, so it describes only the
     * current page.
     */
    private boolean mWebViewReceivedError;

    /**
     * Launches this activity from the given activity. Any exception while building or starting the
     * intent is swallowed, so a failed launch is silent and the caller gets no signal.
     */
    public static void startActivity(Activity context, String posId, String url, String title) {
        try {
            Intent intent = new Intent(context, OrionScoreWebShellActivity.class);
            intent.putExtra(KEY_POSID, posId);
            intent.putExtra(KEY_URL, url);
            intent.putExtra(KEY_TITLE, title);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.osa_web_shell_activity);

        findViewById(R.id.title_bar_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // Extras are read only when the URL extra is present; without it all three fields stay
            // null.
            if (intent.hasExtra(KEY_URL)) {
                mUrl = intent.getStringExtra(KEY_URL);
                mPosId = intent.getStringExtra(KEY_POSID);
                mTitle = intent.getStringExtra(KEY_TITLE);
            }
        }
        // finish() does not end onCreate, so initView still runs on an empty URL; its own empty
        // check keeps it from loading anything.
        if (TextUtils.isEmpty(mUrl)) {
            finish();
        }
        initView();
    }

    private void initView() {
        mLoadingCircle = (ImageView) findViewById(R.id.loading_circle);
        ((TextView) findViewById(R.id.title_bar_title)).setText(mTitle);

        mWebView = (WebViewEx) findViewById(R.id.webview);
        // Scripts and DOM storage are enabled for the page, and the wide viewport with overview
        // mode scales the page to the screen width.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favIcon) {
                // Every page start builds a new animation and makes the circle visible.
                toLoadingMode();
                mWebViewReceivedError = false;
                super.onPageStarted(view, url, favIcon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mFailed = true;
                // The circle is not hidden here; onPageFinished does that.
                toNoNetMode();
                mWebViewReceivedError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                showDataMode();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    // Cancelling the handler aborts the load on any certificate error, so such
                    // pages are never shown; with a null handler nothing is done.
                    handler.cancel();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Defers to the default client, so followed links load inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };
        mWebView.setWebViewClient(webViewClient);
        // removeJavascriptInterface exists from API 11. On API levels 11 to 16 the platform
        // WebView can expose an object under this name, so it is removed before any page loads.
        if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 17)
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        // The bridge is set up after the client is attached and before the first load.
        mWebView.initBridge();
        if (!TextUtils.isEmpty(mUrl)) {
            // mFailed is cleared before loadUrl, so afterwards only an error from this load can
            // set it again.
            mFailed = false;
            mWebView.loadUrl(mUrl);
        }
    }

    protected void toLoadingMode() {
        startAnim();
    }


    protected void showDataMode() {
        stopAnim();
    }

    protected void toNoNetMode() {
        if (this.isFinishing()) {
            return;
        }
    }

    private void startAnim() {
        // One full turn (0 to 359 degrees) about the view's centre every 800 ms, repeated forever
        // at constant speed.
        mRotateAnimation = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(800);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mLoadingCircle.startAnimation(mRotateAnimation);
        mLoadingCircle.setVisibility(View.VISIBLE);
    }

    private void stopAnim() {
        // Acts only if startAnim has run at least once and the circle is still visible, so a page
        // finish without a prior start, or a second finish, does nothing.
        if (mRotateAnimation != null && mLoadingCircle.getVisibility() == View.VISIBLE) {
            mLoadingCircle.clearAnimation();
            mLoadingCircle.setVisibility(View.GONE);
        }
    }
}
