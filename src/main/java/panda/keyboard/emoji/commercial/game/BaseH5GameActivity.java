/*
 * Hosts an H5 game in a full-screen progress web view. onCreate first makes the system bars
 * transparent or hidden. It then either finishes at once when the subclass asks, or builds a frame
 * holding the web view and an optional subclass view. The activity is the web view's UI callback,
 * and its callbacks are empty hooks for subclasses. Resume and pause are forwarded to the web
 * view, and onDestroy tears it down.
 */
package panda.keyboard.emoji.commercial.game;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.earncoin.widget.KWebView;
import panda.keyboard.emoji.commercial.earncoin.widget.ProgressWebView;

public abstract class BaseH5GameActivity extends Activity implements KWebView.WebViewUiCallback {
    protected FrameLayout container = null;
    protected ProgressWebView webView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window flags and system UI visibility are set before super.onCreate and before any
        // content is attached.
        transparentNavigationBarAndStatusBar(this);
        super.onCreate(savedInstanceState);
        // When this returns true, container and webView stay null, which is why later lifecycle
        // methods check webView for null.
        if (shouldFinishEarly()) {
            finish();
        } else {
            container = new FrameLayout(this);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // With splitting off, one gesture is not shared between the web view and the extra
            // view.
            container.setMotionEventSplittingEnabled(false);
            webView = new ProgressWebView(getApplicationContext());
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            webView.setWebViewUiCallback(this);
            container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Added after the web view, the extra view is drawn on top of it in the frame.
            if (createExtraView() != null) {
                container.addView(createExtraView());
            }
            setContentView(container);
        }
    }

    protected abstract boolean shouldFinishEarly();

    protected abstract View createExtraView();

    public static void transparentNavigationBarAndStatusBar(Activity activity) {
        int uiVisibility = 0;
        int flags;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT_WATCH) {
            // translucent status bar and navigation bar
            flags = 201327360;
        } else {
            // draw system bar backgrounds, lay out in screen without limits
            flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? -2147482880 : 0;
        }
        activity.getWindow().addFlags(flags);
        // flags is reused as a marker: 1 when a non-zero navigation bar height is reported, else
        // 0.
        flags = RewardSdk.getRewardSDKEnv().getNavigationBarHeight() != 0 ? 1 : 0;
        uiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        if (flags != 0) {
            uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        // Sticky immersive mode, like hiding navigation, needs a reported navigation bar height;
        // full-screen needs only API 16 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && flags != 0) {
            uiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
    }

    @Override
    public void onHideLoading(boolean success) {

    }

    @Override
    public void onStartLoading(String url) {

    }

    @Override
    public void onReceivedTitle(String title) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onShowCloseBtn() {

    }

    @Override
    public void onHideCloseBtn() {

    }

    @Override
    public void onLoadError() {

    }

    /**
     * The base returns false for every URL; subclasses override this to intercept one.
     */
    @Override
    public boolean onShouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyWebView(true);
    }


    /**
     * The callback is cleared and the named JavaScript interface removed before loading stops and
     * the view is destroyed. Nulling webView afterwards makes a repeat call, and later onResume or
     * onPause, do nothing.
     */
    protected void destroyWebView(boolean removeFromParent) {
        if (webView != null) {
            if (removeFromParent && webView.getParent() instanceof ViewGroup) {
                // 去掉parent
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.setWebViewUiCallback(null);
            webView.releaseWebViewCallback();
            webView.removeJavascriptInterface("GameJSInterface");
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            // resumeTimers affects JavaScript timers for all web views in the process, not only
            // this one.
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }
}
