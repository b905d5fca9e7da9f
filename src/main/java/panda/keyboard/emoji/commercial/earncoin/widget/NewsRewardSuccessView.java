/*
 * Inflates the reward card layout through the SDK's font context wrapper at 206 dp wide and adds
 * it as the only child. The coin animation starts in the constructor: Lottie from assets on API 16
 * and up, or a still image below that. The glow and coin count animations wait for the first
 * global layout. Callers set the amount with setWinCoinCount, and the buttons do not remove the
 * view themselves. Detaching stops the Lottie animation and the glow set.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.ClickEvents;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.earncoin.AdEarnCoinMainActivity;
import panda.keyboard.emoji.commercial.utils.ViewUtil;

/**
 * Reward card with a coin animation and a coin count that slides in. Its next-task button opens
 * the main earn screen; both buttons report their click.
 */
public class NewsRewardSuccessView extends FrameLayout implements View.OnClickListener {

    private View contentView;
    private TextView congratsText;
    private TextView coinCountText;
    private LottieAnimationView animationView;

    private AnimatorSet animatorSet;

    public NewsRewardSuccessView(@NonNull Context context) {
        this(context, null);
    }

    public NewsRewardSuccessView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsRewardSuccessView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with a null parent, so the layout root's own layout params are dropped; the
        // params below set its size instead.
        contentView = LayoutInflater.from(RewardSdk.getRewardSDKEnv().getFontContextWrapper(getContext())).inflate(R.layout.dialog_news_win_coin, null);
        int width = RewardSdk.getRewardSDKEnv().dp2px(206);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);

        congratsText = contentView.findViewById(R.id.tv_congrate_earn_coin);
        coinCountText = contentView.findViewById(R.id.tv_current_coin_count);
        contentView.findViewById(R.id.btn_next_task).setOnClickListener(this);
        contentView.findViewById(R.id.btn_earb_coin_ok).setOnClickListener(this);

        animationView = contentView.findViewById(R.id.earn_coin_animation_view);
        // Lottie loads data.json from assets, with its images under images/; older releases show a
        // static coin drawable, centred inside the view, instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            animationView.setImageAssetsFolder("images/");
            animationView.setAnimation("data.json");
            animationView.playAnimation();
        } else {
            animationView.setImageResource(R.drawable.earn_coin_coin);
            animationView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // Runs once: the listener removes itself on the first layout pass, so the animations play
        // once per view.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtil.removeOnGlobalLayoutListener(NewsRewardSuccessView.this, this);
                playAnimations(contentView);
            }
        });

    }

    /**
     * The glow fades in over 500 ms while turning a full circle every 3500 ms without end; only
     * cancelling animatorSet stops the spin. The coin count starts 150 px below its place and
     * transparent, and within 400 ms reaches its place fully opaque.
     */
    private void playAnimations(View contentView) {
        final View ivEarnCoinGlow = contentView.findViewById(R.id.iv_earn_coin_glow);
        final ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(ivEarnCoinGlow, "alpha", 0f, 1f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());

        final ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(ivEarnCoinGlow, "rotation", 0, 360f);
        rotationAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimation.setDuration(3500);
        rotationAnimation.setInterpolator(new LinearInterpolator());

        // Cancels a previous set, so two infinite rotations never drive the glow at once.
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimation, rotationAnimation);
        animatorSet.start();

        final PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", 150f, 0f);
        final PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        final ObjectAnimator coinCountAnimator = ObjectAnimator.ofPropertyValuesHolder(coinCountText, yHolder, alphaHolder);
        coinCountAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is forced on when the slide starts, whatever the layout set.
                coinCountText.setVisibility(VISIBLE);
            }
        });
        coinCountAnimator.setDuration(400);
        coinCountAnimator.start();
    }

    @Override
    public void onClick(View v) {
        // The next-task button opens AdEarnCoinMainActivity with the extra from=3 and reports
        // action 1; the OK button only reports action 2, under the same click event.
        if (v.getId() == R.id.btn_next_task) {
            Intent intent = new Intent(getContext(), AdEarnCoinMainActivity.class);
            intent.putExtra("from", "3");
            getContext().startActivity(intent);
            RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_EARN_TASK_COINS_CLICK, "action", "1");
        } else if (v.getId() == R.id.btn_earb_coin_ok) {
            RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_EARN_TASK_COINS_CLICK, "action", "2");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animationView != null) {
            animationView.cancelAnimation();
        }
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Shows the plain decimal value, so 50 becomes "50"; coinCountText exists from construction
     * on, so this can be called before the view is laid out.
     */
    public void setWinCoinCount(int winCoinCount) {
        coinCountText.setText(String.valueOf(winCoinCount));
    }
}
