/*
 * Shows a full-screen reward screen that either asks the user to claim a gift bag or goes straight
 * into a coin reveal, then sends them on to the next task. The launch extras choose the path. With
 * the cash offer, a looping Lottie waits for a tap, requestGiftTask claims the gift through
 * EarnManagerClient behind a loading dialog, and success plays the gift-box Lottie. Without the
 * offer, the gift box plays at once. On newer devices the end of the gift box fades it out, scales
 * in the coin container and slides up the count and USD texts; old devices go straight to the coin
 * container. finish() cancels the stored rotations and clears the Lottie views.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.ClickEvents;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerClient;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTask;
import panda.keyboard.emoji.commercial.earncoin.widget.RequestLoadingDialog;
import panda.keyboard.emoji.commercial.lottery.view.LotteryViewHelper;
import panda.keyboard.emoji.commercial.utils.CoinFormatter;
import panda.keyboard.emoji.commercial.utils.SpannableUtil;

/**
 * Acts as the click listener for the close image, the get button, the cash Lottie and the
 * next-task button; onClick tells them apart by view id.
 */
public class BonusGetActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built in onCreate and used only by requestGiftTask and its callbacks.
     */
    private BonusLoadingHandler loadingHandler;

    /**
     * Holds only weak references, so pending posts do not keep the activity or dialog reachable.
     * The no-argument Handler constructor binds it to the looper of the creating thread. onCreate
     * builds it, so post() runs its work on the main thread.
     */
    public static final class BonusLoadingHandler extends Handler {
        /**
         * Points at the most recent dialog; each showLoading call replaces it.
         */
        private WeakReference<RequestLoadingDialog> loadingDialogRef;

        private WeakReference<BonusGetActivity> activityRef;

        public BonusLoadingHandler(BonusGetActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * The dialog cannot be cancelled, so back cannot close it while the task request is
         * pending. Nothing is shown if the activity has already been collected.
         */
        public void showLoading() {
            BonusGetActivity activity = activityRef.get();
            if (activity != null) {
                RequestLoadingDialog loadingDialog = new RequestLoadingDialog(activity);
                loadingDialog.setCancelable(false);
                loadingDialog.show();
                loadingDialogRef = new WeakReference<>(loadingDialog);
            }
        }

        /**
         * Does nothing before any dialog has been shown, or once the dialog has been collected.
         */
        public void dismissLoading() {
            if (loadingDialogRef != null && loadingDialogRef.get() != null) {
                loadingDialogRef.get().dismiss();
            }
        }

        /**
         * Returns null only after the activity has been garbage collected; a finished activity
         * that is still reachable is still returned.
         */
        public BonusGetActivity getOwnerInstance() {
            return activityRef.get();
        }
    }

    // Old devices skip the Lottie animations and use static drawables instead
    AtomicBoolean isLegacyDevice = new AtomicBoolean(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN);

    private View receiverInfoContainer;
    private View getButton;
    private LottieAnimationView giftBoxGetAnimView;
    LottieAnimationView giftBoxView;

    LottieAnimationView coinAnimationView;

    View rootView, coinsContainer;

    ImageView glowView, giftLightView;

    TextView currentCoinCountView;
    ImageView coinsBgView;
    TextView currentCoinUsdView, nextTaskButton;
    /**
     * Read from the "coins" extra, 0 when absent. It is shown as the count, converted for the USD
     * tip and reported in the next-task event.
     */
    int coins;
    /**
     * Preformatted amount from the "money" extra, null when absent; it is used only in the "equal
     * to" text.
     */
    String money;
    /**
     * Selects the claim-first flow; false when the extra is absent.
     */
    private boolean showGetCash;
    /**
     * The endless rotation animators that startGlowRotation saves for glowView and giftLightView,
     * so finish() can cancel them; null until a rotation starts.
     */
    Animator glowAnimator, giftLightAnimator;

    /**
     * The bundle keys must match the ones onCreate reads. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context, such as an application context, start the screen.
     */
    public static void start(Context context, int coin, String money, boolean showGetCash) {
        Intent intent = new Intent(context, BonusGetActivity.class);
        Bundle data = new Bundle();
        data.putInt("coins", coin);
        data.putString("money", money);
        data.putBoolean("show_get_cash", showGetCash);
        intent.putExtras(data);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_get_layout);

        rootView = getDelegate().findViewById(R.id.root);

        // With no extras, coins stays 0, money null and showGetCash false.
        if (getIntent()!= null && getIntent().getExtras() != null) {
            coins = getIntent().getExtras().getInt("coins", 0);
            money = getIntent().getExtras().getString("money");
            showGetCash = getIntent().getExtras().getBoolean("show_get_cash", false);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#70000000")));

        // The gift-box backdrop stays on the root until showCoinsAnimation replaces it with a
        // transparent drawable, leaving only the translucent window color.
        RewardSdk.getRewardSDKEnv().setBackgroundCompat(rootView, ContextCompat.getDrawable(this, R.drawable
                .icon_gift_box_bg));

        giftLightView = (ImageView) getDelegate().findViewById(R.id.image_gift_light);
        getDelegate().findViewById(R.id.image_gift_close).setOnClickListener(this);
        // Created here, on the main thread, so everything it posts runs on the main thread.
        loadingHandler = new BonusLoadingHandler(this);
        initReceiverViews();
        initGiftBox();
        initCoinViews();

        // View sizes are known only after layout, so the offsets are set in the first pre-draw.
        // The listener removes itself first so it runs once. Returning false cancels this frame,
        // so the first frame drawn already has the new offsets.
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                Rect bounds = new Rect();
                giftBoxView.getLocalVisibleRect(bounds);
                // Puts the light half its own height above the gift box's visible bottom, then
                // 60dp higher. Example: visible height 600px, light height 400px, 60dp at density
                // 3 = 180px, giving 600 - 200 - 180 = 220px down.
                giftLightView.setTranslationY(bounds.height() - giftLightView.getHeight() / 2 - RewardSdk.getRewardSDKEnv()
                        .dp2px(60f));
                glowView.setTranslationY(-RewardSdk.getRewardSDKEnv().dp2px(50f));
                // On legacy devices the coin view later shows a static drawable instead of a
                // Lottie, so it is shrunk to 20%.
                if (isLegacyDevice.get()){
                    coinAnimationView.setScaleX(0.2f);
                    coinAnimationView.setScaleY(0.2f);
                }
                coinAnimationView.setTranslationY(-RewardSdk.getRewardSDKEnv().dp2px(50f));
                coinAnimationView.requestLayout();
                glowView.requestLayout();
                return false;
            }
        });
    }

    /**
     * Both views are always looked up, but the rest is wired only in the cash flow. Otherwise
     * getButton stays null, which finish() checks.
     */
    private void initReceiverViews(){
        receiverInfoContainer = getDelegate().findViewById(R.id.receiver_coins_info_container);
        giftBoxGetAnimView = (LottieAnimationView) getDelegate().findViewById(R.id.lottie_gift_box_get);
        if(showGetCash){
            receiverInfoContainer.setVisibility(View.VISIBLE);
            TextView tipsView = (TextView) getDelegate().findViewById(R.id.receiver_coins_info_tv);
            giftBoxGetAnimView.setOnClickListener(this);
            getButton = getDelegate().findViewById(R.id.image_btn_get);
            getButton.setOnClickListener(this);
            LotteryViewHelper.startWith(getButton);
            // The coin total is converted to USD for the tip; the amount is drawn at 1.1x size in
            // yellow.
            String usd = CoinFormatter.formatCoinsToUsd(coins);
            tipsView.setText(SpannableUtil.getSpannable(this, R.string.bonus_get_tips, usd, 1.1f,
                    0xFFFEE94D));
            // A repeat count of -1 loops cash_get until a successful claim cancels it. Its start
            // begins the light rotation, with a fade-in lasting a fifth of one loop's duration.
            playLottie(giftBoxGetAnimView, "cash_get.json", -1, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    startGlowRotation(animation.getDuration(), giftLightView);
                }
            });
            giftBoxGetAnimView.playAnimation();
            // Logs that the gift card was shown.
            RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_GIFTCARD_SHOW,
                    "aciton", "1", "action", "1");
        }
    }

    /**
     * On non-legacy devices the listener is attached before either play path. Repeat count 0 plays
     * once, so onAnimationEnd fires and chains into fadeOutGlowAndGiftBox. The light rotation
     * starts here only outside the cash flow, because in the cash flow the cash_get loop has
     * already started it.
     */
    private void initGiftBox() {
        giftBoxView = (LottieAnimationView) getDelegate().findViewById(R.id.lottie_gift_box);

        if (!isLegacyDevice.get()) {
            playLottie(giftBoxView, "coins_splash.json", 0, new
                    AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);

                            fadeOutGlowAndGiftBox();
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            if (!showGetCash) {
                                startGlowRotation(animation.getDuration(), giftLightView);
                            }
                        }
                    });
        }

        // In the cash flow the box stays hidden until requestGiftTask succeeds, which shows it and
        // plays it with the listener attached above.
        if (showGetCash) {
            giftBoxView.setVisibility(View.INVISIBLE);
        } else {
            giftBoxView.setVisibility(View.VISIBLE);
            if (isLegacyDevice.get()) {
                showCoinsAnimation();
            } else {
                giftBoxView.playAnimation();
            }
        }
    }

    /**
     * The coin texts are filled in now, but showCoinsAnimation hides them and animateCoinTexts
     * brings them back.
     */
    private void initCoinViews() {
        coinsContainer = getDelegate().findViewById(R.id.image_coins_container);
        glowView = (ImageView) getDelegate().findViewById(R.id.iv_earn_coin_glow);

        coinAnimationView = (LottieAnimationView) getDelegate().findViewById(R.id.earn_coin_animation_view);

        currentCoinCountView = (TextView) getDelegate().findViewById(R.id.tv_current_coin_count);
        currentCoinCountView.setText(coins + "");
        currentCoinUsdView = (TextView) getDelegate().findViewById(R.id.tv_current_coin_usb);

        Spannable usdContent = SpannableUtil.getSpannable(this, R.string.count_equal_to_usb, money, 1f,
                0xFFFDE99E);
        currentCoinUsdView.setText(usdContent);

        coinsBgView = (ImageView) getDelegate().findViewById(R.id.btn_bonus_coins_bg);
        nextTaskButton = (TextView) getDelegate().findViewById(R.id.btn_next_task);
    }

    /**
     * Only prepares the view; callers must call playAnimation. If it is already running, it is
     * cancelled and every listener is dropped, so old callbacks do not fire for the new asset. A
     * listener on an idle view is kept. Image assets load from the "images/" folder.
     */
    private LottieAnimationView playLottie(LottieAnimationView animationView, String animationPathName,
                                           int repeatCount, AnimatorListenerAdapter listener) {
        if (animationView.isAnimating()) {
            animationView.cancelAnimation();
            animationView.removeAllAnimatorListeners();
        }

        animationView.setImageAssetsFolder("images/");
        animationView.setAnimation(animationPathName);
        animationView.setRepeatCount(repeatCount);
        if (null != listener) {
            animationView.addAnimatorListener(listener);
        }
        return animationView;
    }

    /**
     * Fades the glow and the gift box together from 1 to 0 over 200ms with deceleration. When it
     * ends, the box and the light are hidden and the coin reveal starts. On non-legacy devices
     * this is how the gift-box path reaches showCoinsAnimation.
     */
    private void fadeOutGlowAndGiftBox() {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f, 0f);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float a = (Float) animation.getAnimatedValue();
                glowView.setAlpha(a);
                giftBoxView.setAlpha(a);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                giftBoxView.setVisibility(View.INVISIBLE);
                giftLightView.setVisibility(View.INVISIBLE);
                showCoinsAnimation();
            }
        });

        alphaAnimator.setDuration(200);
        alphaAnimator.start();
    }

    private void showCoinsAnimation() {
        // Removes the gift-box backdrop so only the coins show over the translucent window.
        RewardSdk.getRewardSDKEnv().setBackgroundCompat(rootView, new ColorDrawable(Color.parseColor("#00000000")));

        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        // Scales the coin container from 0 to full size while fading it in, over 200ms with
        // acceleration.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(coinsContainer, scaleX, scaleY, alpha);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Hides both texts while the container grows, so they appear only when
                // animateCoinTexts slides them in.
                currentCoinCountView.setVisibility(View.INVISIBLE);
                currentCoinUsdView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateCoinTexts();
                // The next-task listener is set only after the reveal ends, so the button cannot
                // be tapped during the animation.
                nextTaskButton.setOnClickListener(BonusGetActivity.this);
            }
        });

        // If start throws, the animator is cancelled. The end callback, and with it the text
        // animation and the button listener, then comes only if Android calls onAnimationEnd on
        // cancel.
        try {
            animator.start();
        } catch (Exception e) {
            animator.cancel();
        }
    }

    private void animateCoinTexts() {
        // Legacy devices get a static coin drawable and a glow that fades in over 1000 / 5 = 200ms
        // before spinning. Other devices play data.json and start the glow with that animation's
        // duration.
        if (isLegacyDevice.get()) {
            coinAnimationView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.earn_coin_news_detail_entry));
            startGlowRotation(1000, glowView);
        } else {
            coinAnimationView.setAnimation("data.json");
            coinAnimationView.setImageAssetsFolder("images/");
            coinAnimationView.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    startGlowRotation(animation.getDuration(), glowView);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            coinAnimationView.playAnimation();
        }

        // Both texts rise from 150px below their rest position to 0 while fading in.
        PropertyValuesHolder countTranslation = PropertyValuesHolder.ofFloat("translationY", 150, 0);
        PropertyValuesHolder usdTranslation = PropertyValuesHolder.ofFloat("translationY", 150, 0);

        PropertyValuesHolder countAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder usdAlpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        ObjectAnimator countAnimator = ObjectAnimator.ofPropertyValuesHolder(currentCoinCountView, countAlpha, countTranslation);
        ObjectAnimator usdAnimator = ObjectAnimator.ofPropertyValuesHolder(currentCoinUsdView, usdAlpha, usdTranslation);

        AnimatorSet set = new AnimatorSet();
        // This duration applies to both child animators, so the texts move in step.
        set.setDuration(500);
        // Elastic ease-out curve
        set.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                if (input == 0) {
                    return 0;
                } else if (input == 1) {
                    return 1;
                } else {
                    float p = 0.5f, a = 1.8f;
                    float s2 = (float) ((p / (2 * Math.PI)) * Math.asin(1 / a));
                    return (float) (a * Math.pow(2, -10 * input) * Math.sin(((input - s2) * (2 * Math
                            .PI)) / p) + 1 + 0);
                }
            }
        });
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Undoes the INVISIBLE set in showCoinsAnimation at the moment the slide begins.
                if (currentCoinUsdView.getVisibility() != View.VISIBLE) {
                    currentCoinUsdView.setVisibility(View.VISIBLE);
                }
                if (currentCoinCountView.getVisibility() != View.VISIBLE) {
                    currentCoinCountView.setVisibility(View.VISIBLE);
                }
            }
        });
        set.playTogether(countAnimator, usdAnimator);
        set.start();
    }

    /**
     * Fades the target in over duration / 5, then spins it forever, one turn every 3500ms at a
     * linear rate; for example, duration 1000 gives a 200ms fade. The set never ends on its own,
     * so the rotation is stored by target and finish() cancels it. Rotations on any other view are
     * not stored.
     */
    private void startGlowRotation(long duration, View target) {
        ObjectAnimator showGlowAnimator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("alpha", 0f, 1f));
        showGlowAnimator.setDuration(duration / 5);
        showGlowAnimator.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator rotateGlowAnimator = ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder
                .ofFloat("rotation", 0, 360));
        rotateGlowAnimator.setDuration(3500);

        if(target == giftLightView){
            giftLightAnimator = rotateGlowAnimator;
        }
        if(target == glowView){
            glowAnimator = rotateGlowAnimator;
        }

        rotateGlowAnimator.setInterpolator(new LinearInterpolator());
        rotateGlowAnimator.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially();
        // Orders the fade first; the rotation starts only when the fade has finished.
        set.play(rotateGlowAnimator).after(showGlowAnimator);
        set.setTarget(target);

        set.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });

        set.start();
    }

    /**
     * Back closes the screen and logs event value "3"; the close image logs "2" and a claim logs
     * "1".
     */
    @Override
    public void onBackPressed() {
        finish();
        RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_GIFTCARD_CLICK,"aciton", "3" , "action", "3");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_next_task) {
            // Reports the coin total, asks EarnManagerClient to refresh user info with no
            // callback, then closes.
            RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_EARN_TASK_COINS_SHOW, "task", "6", "coins", "0" ,"coin" , coins +"");
            EarnManagerClient.getInstance().notifyUpdateUserInfo(null);
            finish();
        } else if (id == R.id.image_btn_get || id == R.id.lottie_gift_box_get) {
            requestGiftTask();
        } else if (id == R.id.image_gift_close) {
            RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_GIFTCARD_CLICK, "aciton", "2", "action", "2");
            finish();
        }
    }

    /**
     * Shows a blocking loading dialog and asks EarnManagerClient to run the gift-bag task. The
     * result arrives through the success or error callbacks below.
     */
    protected void requestGiftTask() {
        loadingHandler.showLoading();
        EarnManagerClient.getInstance().doTask(EarnTask.CATEGORY_GIFTBAG, new EarnManagerClient
                .ICallBackAdapter() {
            @Override
            public void success() {
                // Marks user info as stale and sets the newer-gift flag before any UI change.
                EarnManagerClient.getInstance().setUserInfoDirty(true);
                RewardSdk.getRewardSDKEnv().setNewerGiftGetFlag(true);
                loadingHandler.dismissLoading();
                // Posted to the main thread. The UI work is skipped only when the activity has
                // already been collected.
                loadingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingHandler.getOwnerInstance() != null) {
                            // The table-icon show event is logged only when both the earn-cash
                            // switch and the new-user-gift shortcut are on.
                            if (RewardSdk.getRewardSDKEnv().getTableEarnCashSwitch() && RewardSdk.getRewardSDKEnv().isNewUserGiftShortCut()) {
                                RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_TABLE_ICON_SHOW, "aciton", "1", "action", "1");
                            }
                            // Stops the cash_get loop and drops its listeners. The light rotation
                            // it started keeps running until the fade hides the light.
                            giftBoxGetAnimView.cancelAnimation();
                            giftBoxGetAnimView.removeAllAnimatorListeners();
                            receiverInfoContainer.setVisibility(View.INVISIBLE);
                            // Shows the gift box; its listener from initGiftBox carries the flow
                            // on to the fade and the coin reveal.
                            giftBoxView.setVisibility(View.VISIBLE);
                            if (isLegacyDevice.get()) {
                                showCoinsAnimation();
                            } else {
                                giftBoxView.playAnimation();
                            }
                        }
                    }
                });
            }

            @Override
            public void error(int i) {
                loadingHandler.dismissLoading();
                loadingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the application context so the toast does not depend on this
                        // activity. The claim views stay as they were, so the user can tap again.
                        Toast.makeText(RewardSdk.getRewardSDKEnv().getApplicationContext(),
                                R.string.ad_earned_cash_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        // Logged when the request is sent, whatever the outcome.
        RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_GIFTCARD_CLICK, "aciton", "1", "action", "1");
    }

    /**
     * Every exit path (back, close, next task) goes through here. Each exit marks user info stale,
     * cancels the stored rotations and releases the Lottie views and their drawables.
     */
    @Override
    public void finish() {
        super.finish();
        EarnManagerClient.getInstance().setUserInfoDirty(true);
        if (glowAnimator != null) {
            glowAnimator.cancel();
        }
        if (giftLightAnimator != null) {
            giftLightAnimator.cancel();
        }
        if (coinAnimationView != null) {
            coinAnimationView.clearAnimation();
            coinAnimationView.setImageDrawable(null);
        }
        if (giftBoxView != null) {
            giftBoxView.clearAnimation();
            giftBoxView.cancelAnimation();
            giftBoxView.removeAllAnimatorListeners();
            giftBoxView.setImageDrawable(null);
        }
        if (giftBoxGetAnimView != null) {
            giftBoxGetAnimView.clearAnimation();
            giftBoxGetAnimView.cancelAnimation();
            giftBoxGetAnimView.removeAllAnimatorListeners();
            giftBoxGetAnimView.setImageDrawable(null);
        }
        // getButton is set only in the cash flow, so the helper is stopped only when it was
        // started.
        if (getButton != null) {
            LotteryViewHelper.stopWith(getButton);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the ad environment with code 1; onResume sends 0.
        com.cmcm.orion.adsdk.AdEnvironment.doOtherReport(this, 1, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.cmcm.orion.adsdk.AdEnvironment.doOtherReport(this, 0, null, null);
    }

}
