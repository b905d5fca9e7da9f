package panda.keyboard.emoji.commercial.earncoin.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view with JavaScript on that tells a {@link WebViewUiCallback} how its pages load: start,
 * progress, title, the end or an error, and each link it is about to follow.
 */
@SuppressWarnings("deprecation")
public class KWebView extends WebView {
    public interface WebViewUiCallback {
        void onHideLoading(boolean success);

        void onStartLoading(String url);

        void onReceivedTitle(String title);

        void onFinish();

        void onProgressChanged(int progress);

        void onShowCloseBtn();

        void onHideCloseBtn();

        void onLoadError();

        boolean onShouldOverrideUrlLoading(String url);
    }

    private WebViewUiCallback callback;
    private boolean loadFailed;

    public KWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(needCache() ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
                if (callback != null) {
                    callback.onStartLoading(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) {
                    callback.onHideLoading(!loadFailed);
                    callback.onFinish();
                }
            }

            /** The page itself failed to load (the newer form hands on here for the main frame). */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadFailed = true;
                if (callback != null) {
                    callback.onLoadError();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return callback != null && callback.onShouldOverrideUrlLoading(url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (callback != null) {
                    callback.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (callback != null) {
                    callback.onReceivedTitle(title);
                }
            }
        });
    }

    public void setWebViewUiCallback(WebViewUiCallback callback) {
        this.callback = callback;
    }

    /** Drops the callback, so that the page's clients reach nothing any more. */
    public void releaseWebViewCallback() {
        callback = null;
    }

    /** Whether pages may come from the cache. */
    public boolean needCache() {
        return true;
    }
}
