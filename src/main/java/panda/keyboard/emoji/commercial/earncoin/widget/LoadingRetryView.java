/*
 * Overlay that switches between a loading spinner, a retry message and hidden. setupView, which
 * onFinishInflate calls, looks up its child views, so the view must be inflated from a layout
 * holding those ids before the show or dismiss methods run. Tapping the overlay in the retry state
 * moves it to loading and then calls the retry listener.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;

public class LoadingRetryView extends ConstraintLayout {
    private View loadingView;
    private AppCompatTextView retryView;
    private OnClickListener retryClickListener;

    public LoadingRetryView(Context context) {
        super(context);
    }

    public LoadingRetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingRetryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRetryClickListener(OnClickListener onRetryClickListener) {
        this.retryClickListener = onRetryClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupView();
    }

    public void setupView() {
        loadingView = findViewById(R.id.sdk_reward_iv_loading_earn_coin);
        retryView = findViewById(R.id.sdk_reward_tv_retry_earn_coin);
        // Setting a click listener also makes the view clickable; showLoading and dismiss turn
        // that off, so taps are ignored until showRetry.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                if (retryClickListener != null) {
                    retryClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Loading is the only state set here as visible and not clickable; right after inflation the
     * view is still clickable, so this reads false.
     */
    public boolean isShowLoading() {
        return getVisibility() == VISIBLE && !isClickable();
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        setClickable(false);
        loadingView.clearAnimation();
        loadingView.startAnimation(RewardSdk.getRewardSDKEnv().getProgressAnimation());
        retryView.setVisibility(GONE);
    }

    public void showRetry() {
        setClickable(true);
        setVisibility(VISIBLE);
        loadingView.clearAnimation();
        retryView.setVisibility(VISIBLE);
        // The message depends on connectivity at the moment showRetry is called.
        if (RewardSdk.getNetworking().isNetworkAvailable()) {
            retryView.setText(R.string.no_record_text);
        } else {
            retryView.setText(R.string.network_error_wait_retry);
        }
    }

    public void dismiss() {
        setClickable(false);
        setVisibility(INVISIBLE);
        loadingView.clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loadingView.clearAnimation();
    }
}
