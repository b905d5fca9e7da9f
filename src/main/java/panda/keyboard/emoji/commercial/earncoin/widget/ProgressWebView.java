/*
 * Adds a thin progress strip along the top edge of a KWebView and drives it from the page-load
 * callbacks. Any callback given to setWebViewUiCallback is wrapped in ProgressCallback, which
 * first forwards each event to that callback and then resets, fills or hides the strip. One
 * ProgressBar is reused across loads: a page start resets and re-attaches it, progress updates
 * fill it, and finishing, hiding the loading state or reaching 100 makes it invisible.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;

public class ProgressWebView extends KWebView {
    /**
     * Created by the first setupProgressBar call, which the constructor makes, and reused for
     * every later page load.
     */
    ProgressBar progressBar;

    public ProgressWebView(Context context){
        this(context, null);
    }
    public ProgressWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWebView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupProgressBar();
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    /**
     * Runs at construction and again on every page start. Each call resets progress to 0, shows
     * the bar again and re-attaches it.
     */
    private void setupProgressBar() {
        if (progressBar == null) {
            // The horizontal style gives a determinate bar that setProgress can fill, rather than
            // a spinner.
            progressBar = new ProgressBar(getContext(), null,android.R.attr.progressBarStyleHorizontal);
        }
        progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.game_progressbar));
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        // Removing it from its current parent first avoids the exception addView throws for a
        // child that already has a parent, since every page start calls this again.
        if(progressBar.getParent() instanceof ViewGroup) {
            ((ViewGroup)progressBar.getParent()).removeView(progressBar);
        }
        // Full width, 3 dp tall, placed at x 0 and y 0, so it sits over the top edge of the page
        // content.
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                RewardSdk.getRewardSDKEnv().dp2px(3.0F), 0, 0);
        this.addView(progressBar, lp);
    }

    @Override
    public void setWebViewUiCallback(WebViewUiCallback callback) {
        // The base class only sees the wrapper, so even a null callback still gets progress
        // handling, with nothing to forward to.
        super.setWebViewUiCallback(new ProgressCallback(callback));
    }

    private class ProgressCallback implements WebViewUiCallback {
        WebViewUiCallback delegate;

        ProgressCallback(WebViewUiCallback callback) {
            delegate = callback;
        }

        @Override
        public void onHideLoading(boolean success) {
            if (delegate != null)
                delegate.onHideLoading(success);
            hideProgressBar();
        }

        @Override
        public void onStartLoading(String url) {
            if (delegate != null)
                delegate.onStartLoading(url);
            setupProgressBar();
        }

        @Override
        public void onReceivedTitle(String title) {
            if (delegate != null)
                delegate.onReceivedTitle(title);
        }

        @Override
        public void onFinish() {
            if (delegate != null)
                delegate.onFinish();
            hideProgressBar();
        }

        @Override
        public void onProgressChanged(int newProgress) {
            if (delegate != null)
                delegate.onProgressChanged(newProgress);
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // A load that reports 100 hides the bar here even if onFinish or onHideLoading
                // never arrive.
                if (newProgress == 100)
                    hideProgressBar();
            }
        }

        @Override
        public void onShowCloseBtn() {
            if (delegate != null)
                delegate.onShowCloseBtn();
        }

        @Override
        public void onHideCloseBtn() {
            if (delegate != null)
                delegate.onHideCloseBtn();
        }

        @Override
        public void onLoadError() {
            if (delegate != null)
                delegate.onLoadError();
        }

        @Override
        public boolean onShouldOverrideUrlLoading(String url) {
            return delegate != null && delegate.onShouldOverrideUrlLoading(url);
        }
    }

    private void hideProgressBar() {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Calls the base class directly; this class's own override would wrap null in a new
        // ProgressCallback instead of clearing it.
        super.setWebViewUiCallback(null);
    }

    @Override
    public boolean needCache() {
        return false;
    }
}
