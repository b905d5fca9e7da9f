/*
 * Runs the lucky-spin lottery screen: it inflates one layout, adds it as its only child and sizes
 * it to fill itself. Releasing a touch on the pointer calls startSpin, which starts the wheel at
 * once, asks the earn-manager client for the outcome, and tells the wheel where to stop using what
 * is left of a four-second spin. The wheel's end callback then shows a dialog or forwards the
 * result to the registered listener and refreshes the remaining count. Alongside this it shows the
 * coin and money balance, a stepped reward ladder with a countdown, two info popups and a native
 * ad. The pointer pulses on a delayed runnable that is cancelled while spinning and rescheduled
 * three seconds after each pulse or spin ends.
 */
package panda.keyboard.emoji.commercial.lottery.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.picks.api.OrionNativeAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.ClickEvents;
import panda.keyboard.emoji.commercial.earncoin.WithDrawActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerClient;
import panda.keyboard.emoji.commercial.earncoin.aidl.LotteryInfo;
import panda.keyboard.emoji.commercial.earncoin.aidl.UserInfo;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.commercial.earncoin.mvp.presenter.view.FontTextView;
import panda.keyboard.emoji.commercial.earncoin.widget.LuckyEmptyDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.LuckyRewardDialog;
import panda.keyboard.emoji.commercial.lottery.ad.loader.LuckyAdLoader;
import panda.keyboard.emoji.commercial.lottery.report.LuckyReporter;
import panda.keyboard.emoji.commercial.lottery.ui.StepRewardAdapter;
import panda.keyboard.emoji.commercial.utils.RightsChecker;
import panda.keyboard.emoji.commercial.utils.SpannableUtil;
import panda.keyboard.emoji.commercial.utils.TextAnimUtil;
import panda.keyboard.emoji.commercial.utils.ViewUtil;
import panda.keyboard.emoji.commercial.utils.VolleyUtil;

public class GiftBox extends ViewGroup implements View.OnClickListener, View.OnTouchListener {

    public static final int NONE = -1;

    /**
     * Outcome codes that startSpin hands to the wheel and that onLuckyEnd gets back: AD opens the
     * reward dialog, COIN reloads the balance, and any other code is forwarded to the listener as
     * THKS.
     */
    public static final int AD = 1;

    public static final int COIN = 2;

    public static final int THKS = 3;

    private View contentView;

    private LuckySpinView luckySpin;

    private ScaleAnimation scaleAnimation;

    private View pointerView;

    private TextView titleText;

    private TextView progressText;

    /**
     * Spins left. A pointer release starts a spin only while this is above zero, otherwise the
     * empty dialog opens. It is set by setProgress, setCount and the lottery task's success
     * callback.
     */
    private int remainCount;

    private ViewGroup coinsContainer;

    private TextView cmbUsdText;

    private TextView cmbCountText;

    private LuckySpinListener luckySpinListener;

    private LuckyRewardDialog coinDialog;

    /**
     * Target total spin time in milliseconds, set to 4000 in initViews. startSpin subtracts the
     * network wait from it, so the wheel lands about this long after the press, but never sooner
     * than one second after the answer.
     */
    private long spinDuration;

    private Context context;

    private View stageContainer;

    private LotteryStepView stepView;

    private StepRewardAdapter stepAdapter;

    private Chronometer countDownView;

    private ImageView stageAskIcon;

    /**
     * Shared with the step view, and also told onTickEnd when the countdown reaches zero.
     */
    private LotteryStepView.OnStepListener stepListener;

    /**
     * Each field holds the last popup its show method opened, so a later call can dismiss it and
     * its own layout listener can move it into place.
     */
    private PopupWindow introPopup;
    private PopupWindow coinPopup;
    private RelativeLayout adContainer;
    private OrionNativeAd nativeAd;

    public GiftBox(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public GiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Both the balance area and the withdraw text open the withdraw screen, passing the last
     * loaded user info when there is one. The ad close button hides and destroys the ad. No click
     * does anything unless RightsChecker.isRight() returns true.
     */
    @Override
    public void onClick(View v) {
        if (!RightsChecker.isRight()) return;
        int id = v.getId();
        if (id == R.id.coins_container || id == R.id.withdraw_paypal_account) {
            Intent intent = new Intent();
            intent.setClass(getContext(), WithDrawActivity.class);
            if (userInfo != null) {
                intent.putExtra("userinfo", userInfo);
            }
            getContext().startActivity(intent);
            LuckyReporter.getInstance().reportLuckBoxShow("9");
            AdEnvironment.doOtherReport(context, 2, "Lottery_Withraw_Click", null);
        } else if (id == R.id.lottery_ad_close_btn) {
            hideNativeAd();
        }
    }

    /**
     * Last user info from refreshUserInfo's success callback; null until a load succeeds, in which
     * case the withdraw screen opens without it.
     */
    private UserInfo userInfo;

    /**
     * Only the pointer's touches are handled and consumed; for any other view false is returned so
     * the event goes on. Pressing shrinks the pointer while the wheel is idle, and releasing
     * restores it and starts a spin, or opens the empty dialog when no spins remain.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() != R.id.lottery_pointer) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (luckySpin != null && luckySpin.isStopped()) {
                    setPointerPressed(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                //start spin
                if (remainCount > 0) {
                    startSpin();
                } else {
                    new LuckyEmptyDialog(context).show();
                }
                if (luckySpin != null && luckySpin.isStopped()) {
                    setPointerPressed(true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (luckySpin != null && luckySpin.isStopped()) {
                    setPointerPressed(true);
                }
                break;
        }
        return true;
    }

    /**
     * The argument is inverted from what it looks like: true restores full size and false shrinks
     * to 0.85. The pulse is cancelled first so its animation does not override the new scale.
     */
    private void setPointerPressed(boolean pointerPressed) {
        cancelPointerAnim();
        pointerView.setScaleX(pointerPressed ? 1f : .85f);
        pointerView.setScaleY(pointerPressed ? 1f : .85f);
    }

    public LotteryStepView getLotteryStepView() {
        return stepView;
    }

    /**
     * Runs on the UI thread through post, so it can be called from a callback thread. A missing or
     * empty ladder hides the stage section. Otherwise the adapter gets the ladder, the container
     * swallows every touch until updateStep has applied the progress, and the countdown is
     * started.
     */
    public void setRewardStageData(final RewardModel result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (result == null || result.data == null || result.data == null) {
                    return;
                }
                List<RewardModel.DataModel.LaddersInfoModel> laddersInfo = result.data.laddersInfo;
                if (laddersInfo == null || laddersInfo.isEmpty()) {
                    stageContainer.setVisibility(View.GONE);
                    return;
                }
                stageContainer.setVisibility(View.VISIBLE);
                if (stepAdapter != null) {
                    stepAdapter.setData(laddersInfo);
                }
                stageContainer.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                // Posting to the container defers updateStep to a later UI message, after the
                // adapter change has had a chance to lay out; only then is the touch blocker
                // removed so steps become tappable.
                stageContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        updateStep(result, true);
                        stageContainer.setOnTouchListener(null);
                    }
                });
                startCountDown(result);
            }
        });
    }

    /**
     * clearTime is used as a count of seconds: it becomes the chronometer base and each tick
     * subtracts one more, so the text counts down from it. Example: clearTime 3725 shows 01:02:04
     * on the first tick (3724 s gives 1 h, then 124 s gives 2 min and 4 s). Nothing starts when
     * data is missing or clearTime is zero or less.
     */
    private void startCountDown(RewardModel clearTime) {
        if (clearTime.data == null || clearTime.data.clearTime <= 0) {
            return;
        }
        countDownView.setBase(clearTime.data.clearTime);
        // Reset together with the new listener, so a repeated call counts down from the new base
        // instead of continuing the old offset.
        tickCounter.set(0);
        countDownView.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                tickCounter.addAndGet(1L);
                // Chronometer ticks come about once a second, so base minus ticks is the remaining
                // seconds; the chronometer's own elapsed time is not used and its text is
                // overwritten.
                long time = chronometer.getBase() - tickCounter.get();
                int hh = (int) (time / 3600);
                int mm = (int) (time - (hh * 3600)) / 60;
                int ss = (int) (time - (hh * 3600) - (mm * 60));

                // Pads single digits with a leading zero, so 5 shows as 05; hours of 100 or more
                // print with all their digits.
                String hhStr = hh < 10 ? "0" + hh : "" + hh;
                String mmStr = mm < 10 ? "0" + mm : "" + mm;
                String ssStr = ss < 10 ? "0" + ss : "" + ss;
                countDownView.setText(hhStr + ":" + mmStr + ":" + ssStr);

                // Fires only on the tick that shows exactly 00:00:00, where the countdown stops.
                if (time <= 0) {
                    chronometer.stop();
                }
                if (hh == 0 && mm == 0 && ss == 0 && stepListener != null) {
                    stepListener.onTickEnd();
                }
            }
        });

        countDownView.start();
    }

    /**
     * Ticks since the countdown started; reset by startCountDown and read only by its tick
     * listener.
     */
    AtomicLong tickCounter = new AtomicLong(0);

    /**
     * The same listener is kept for the countdown end and passed to the step view, so both stage
     * events reach one object.
     */
    public void setOnStepListener(LotteryStepView.OnStepListener stepListener) {
        this.stepListener = stepListener;
        stepView.setOnStepListener(this.stepListener);
    }

    /**
     * Marks the step claimed, reports it with status 1 and reloads user info to refresh the
     * balance display.
     */
    public void setStageRewardSuccess(int position) {
        stepView.setChecked(position, true);
        reportLotteryGetReward("" + position, "1");
        refreshUserInfo();
    }

    /**
     * Only unchecks the step; no report or reload follows a failure.
     */
    public void setStageRewardFailed(int position) {
        stepView.setChecked(position, false);
    }

    /**
     * Order matters: every view is looked up before loadPrizeBitmaps, the first pulse and
     * refreshUserInfo use them, and the balance area is hidden until a user-info load succeeds.
     * The inflated layout is added as the single child that onMeasure and onLayout size.
     */
    private void initViews() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.lottery_gift_box, null);
        luckySpin = (LuckySpinView) contentView.findViewById(R.id.lucky_spin);

        titleText = (TextView) contentView.findViewById(R.id.text_welcome);
        pointerView = contentView.findViewById(R.id.lottery_pointer);
        progressText = (TextView) contentView.findViewById(R.id.wheel_progress);
        coinsContainer = (ViewGroup) contentView.findViewById(R.id.coins_container);
        adContainer = (RelativeLayout) contentView.findViewById(R.id.bottom_ad_container);
        TextView withdrawPaypalAccountTv = (TextView) contentView.findViewById(R.id.withdraw_paypal_account);
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/Montserrat-Regular.otf");
        withdrawPaypalAccountTv.setTypeface(tf);
        withdrawPaypalAccountTv.setOnClickListener(this);
        coinsContainer.setOnClickListener(this);

        cmbCountText = (TextView) contentView.findViewById(R.id.available_cmb_count);
        cmbUsdText = (TextView) contentView.findViewById(R.id.available_cmb_usb);

        spinDuration = 4 * 1000;
        loadPrizeBitmaps();
        // Posts the first pulse with no delay; after that each pulse schedules the next one
        // itself.
        schedulePointerAnim(0);
        pointerView.setOnTouchListener(this);

        coinsContainer.setVisibility(GONE);
        refreshUserInfo();

        initStageViews();
        addView(contentView);

        loadNativeAd();
    }

    /**
     * Uses the lottery ad id at index 2 from the SDK environment. On load the ad's texts and icon
     * are bound, the container is shown and registered for interaction, and its close button is
     * routed to onClick; on failure the container is hidden. The impression listener only logs.
     */
    private void loadNativeAd() {

        nativeAd = new OrionNativeAd(RewardSdk.getRewardSDKEnv().getLotteryAdMobID().get(2));
        nativeAd.setListener(new OrionNativeAd.OrionNativeListener() {
            @Override
            public void onAdLoaded(OrionNativeAd orionNativeAd) {
                bindAdViews(orionNativeAd);
                adContainer.setVisibility(VISIBLE);
                orionNativeAd.registerViewForInteraction(adContainer);
                ImageView closeView = (ImageView) adContainer.findViewById(R.id.lottery_ad_close_btn);
                closeView.setOnClickListener(GiftBox.this);
            }

            @Override
            public void onFailed(int i) {
                adContainer.setVisibility(View.GONE);
            }
        });
        nativeAd.setImpressionListener(new OrionNativeAd.OrionImpressionListener() {
            @Override
            public void onAdImpression() {
                Log.d("GiftBox", "onAdImpression: ");
            }

            @Override
            public void onAdClick() {
                Log.d("GiftBox", "onAdClick: ");
            }
        });
        nativeAd.load();

    }

    /**
     * A missing title or button text makes that view invisible, so it still takes its space, while
     * a missing body is removed from the layout; the icon loads only when a URL is given.
     */
    private void bindAdViews(OrionNativeAd orionNativeAd) {

        String iconUrl = orionNativeAd.getIconUrl();
        ImageView iconView = (ImageView) adContainer.findViewById(R.id.native_icon_image);
        if (iconUrl != null) {
            VolleyUtil.loadImage(iconView, iconUrl);
        }
        TextView titleView = (TextView) adContainer.findViewById(R.id.native_title);
        Button btn = (Button) adContainer.findViewById(R.id.native_cta);
        TextView bodyView = (TextView) adContainer.findViewById(R.id.native_text);

        if (TextUtils.isEmpty(orionNativeAd.getTitle())) {
            titleView.setVisibility(INVISIBLE);
        } else {
            titleView.setText(orionNativeAd.getTitle());
        }

        String callToAction = orionNativeAd.getButtonTxt();
        if (TextUtils.isEmpty(callToAction)) {
            btn.setVisibility(View.INVISIBLE);
        } else {
            btn.setText(callToAction);
        }

        String adBody = orionNativeAd.getAdBody();
        if (TextUtils.isEmpty(adBody)) {
            bodyView.setVisibility(View.GONE);
        } else {
            bodyView.setText(adBody);
        }
    }

    private void hideNativeAd() {

        adContainer.setVisibility(GONE);
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }


    /**
     * Connects the step view to a new reward adapter that setRewardStageData fills later, and
     * makes the question icon toggle the intro popup.
     */
    private void initStageViews() {
        stageContainer = contentView.findViewById(R.id.lottery_inclue_stage_container);
        stepView = (LotteryStepView) contentView.findViewById(R.id.lottery_step_group);
        stepAdapter = new StepRewardAdapter(getContext());
        stepView.setAdapter(stepAdapter);
        stageAskIcon = (ImageView) contentView.findViewById(R.id.lottery_stage_ask);
        stageAskIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardIntroPopup();
            }
        });
        countDownView = (Chronometer) contentView.findViewById(R.id.lottery_reward_count_down);
    }

    /**
     * Asks the client to load user info and on success reads its cached copy. The balance area is
     * shown whenever info exists, but the texts are written only while the window has focus, since
     * onWindowFocusChanged fills them when focus returns. The coin count animates from its current
     * text to the new value. Errors leave the previous values in place.
     */
    private void refreshUserInfo() {
        EarnManagerClient.getInstance().loadUserInfo(new EarnManagerClient.ICallBackAdapter() {
            @Override
            public void success() {
                UserInfo info = EarnManagerClient.getInstance().getUserInfo();
                userInfo = info;
                if (userInfo != null) {
                    coinsContainer.setVisibility(VISIBLE);
                    if (hasWindowFocus() && userInfo != null) {
                        cmbUsdText.setText(String.valueOf(userInfo.money));
                        TextAnimUtil.startAnimation(cmbCountText, cmbCountText.getText(), String.valueOf(userInfo.coin));
                    }
                }
            }

            @Override
            public void error(int errorCode) {

            }
        });
    }

    /**
     * A null or empty value falls back to "10", which is inserted into the title string through
     * SpannableUtil.
     */
    public void setTitle(String value) {
        if (titleText != null) {
            if (value == null || value.isEmpty()) {
                value = "10";
            }
            Spannable spannable = SpannableUtil.getSpannable(context, R.string.giftbox_title, "" + value, 1f, 0xFF333533);
            titleText.setText(spannable);
        }
    }

    /**
     * remainCount changes only when the progress view exists; the value is then shown in the
     * remaining-spins text at 1.2 times size.
     */
    public void setProgress(int value) {
        if (progressText != null) {
            remainCount = value;
            Spannable spannable = SpannableUtil.getSpannable(context, R.string.task_rest_time_tips, "" + value, 1.2f, 0xFFFF8020);
            progressText.setText(spannable);
        }
    }

    /**
     * Changes the spin allowance without touching the displayed text.
     */
    public void setCount(int count) {
        this.remainCount = count;
    }

    public void startBlink() {
        if (luckySpin != null) {
            luckySpin.startBlink();
        }
    }

    /**
     * Without network a toast and report code 8 are the only effect. A spin starts only while the
     * wheel is idle, so presses during a spin do nothing. The wheel is set turning before the
     * outcome is known, and the lottery task's callback later tells it where to land. An ad load
     * is started first because an AD outcome is chosen only if the ad loader reports a loaded ad
     * when the answer arrives.
     */
    public synchronized void startSpin() {
        if (!RewardSdk.getRewardSDKEnv().isNetworkAvailable()) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_network_tip), Toast.LENGTH_SHORT).show();
            LuckyReporter.getInstance().reportLuckBoxShow("8");
            return;
        }
        if (luckySpin.isStopped()) {
            LuckyAdLoader.getInstance().loadAd();
            cancelPointerAnim();
            luckySpin.luckyStart(new LuckySpinListener() {
                @Override
                public void onLuckyStart() {
                    if (luckySpinListener != null) {
                        luckySpinListener.onLuckyStart();
                    }
                }

                @Override
                public void onLuckyEnd(int result) {
                    // Restores the pointer, reacts to the outcome, shows the remaining count from
                    // the client's cached lottery info and resumes the pulse three seconds later.
                    setPointerPressed(true);
                    if (result == AD) {
                        // The reward dialog is built once and reused; for AD the listener is told
                        // when the dialog's animation ends, not when the wheel stops.
                        if (coinDialog == null) {
                            coinDialog = new LuckyRewardDialog(context);
                            coinDialog.setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (luckySpinListener != null) {
                                        luckySpinListener.onLuckyEnd(AD);
                                    }
                                }
                            });
                        }
                        coinDialog.show();
                    } else if (result == COIN) {
                        // A COIN outcome reloads the balance only when a listener is set.
                        if (luckySpinListener != null) {
                            refreshUserInfo();
                            luckySpinListener.onLuckyEnd(COIN);
                        }
                    } else if (luckySpinListener != null) {
                        luckySpinListener.onLuckyEnd(THKS);
                    }
                    LotteryInfo info = EarnManagerClient.getInstance().getLotteryInfo();
                    if (info != null) {
                        setProgress(info.remainCount);
                    }
                    schedulePointerAnim(3000);
                }
            });
            // Start time for measuring how long the lottery request takes, so the wheel's
            // remaining run can be shortened by that wait.
            final long startTime = SystemClock.uptimeMillis();
            EarnManagerClient.getInstance().doLotteryTask(new EarnManagerClient.ICallBackAdapter() {
                @Override
                public void success() {
                    LotteryInfo info = EarnManagerClient.getInstance().getLotteryInfo();
                    // Remaining spin time is 4000 ms minus the wait, with a floor of 1000 ms.
                    // Example: an answer after 1200 ms leaves 2800 ms; one after 3500 ms gives
                    // 500, raised to 1000.
                    long dur = SystemClock.uptimeMillis() - startTime;
                    long surplus = spinDuration - dur;
                    if (surplus < 1000) {
                        surplus = 1000;
                    }
                    // With no lottery info the wheel lands at position 8 with THKS.
                    if (info == null) {
                        luckySpin.setLuckyPos(surplus, 8, THKS);
                    } else {
                        // Zero coins yields an ad prize at the server's placeId, but only if an ad
                        // has loaded by now; otherwise it lands at position 8 with THKS and sends
                        // report code 6. A nonzero coin count lands at placeId as COIN. Both
                        // branches take remainCount from the answer.
                        if (info.coins == 0) {
                            if (LuckyAdLoader.getInstance().isLoaded()) {
                                luckySpin.setLuckyPos(surplus, info.placeId, AD);
                            } else {
                                luckySpin.setLuckyPos(surplus, 8, THKS);
                                LuckyReporter.getInstance().reportLuckBoxShow("6");
                            }
                            remainCount = info.remainCount;
                        } else {
                            luckySpin.setLuckyPos(surplus, info.placeId, COIN);
                            remainCount = info.remainCount;
                        }
                        // Report code 10 marks that the last spin was used.
                        if (info.remainCount == 0) {
                            LuckyReporter.getInstance().reportLuckBoxShow("10");
                        }
                    }
                }

                @Override
                public void error(int errorCode) {
                    // On error the wheel keeps the same timing rule, lands at position 4 with AD,
                    // and report code 5 is sent.
                    long dur = SystemClock.uptimeMillis() - startTime;
                    long surplus = spinDuration - dur;
                    if (surplus < 1000) {
                        surplus = 1000;
                    }
                    luckySpin.setLuckyPos(surplus, 4, AD);
                    LuckyReporter.getInstance().reportLuckBoxShow("5");
                }
            });

        }
    }

    /**
     * model and model.data must not be null. The step view's progress is set from the completed
     * count, and the index it returns is the current step; an index outside the ladder ends the
     * call. Animated, every step up to and including current that can be claimed and is not yet
     * claimed is notified; otherwise only the current step is checked and, if claimable, notified
     * and reported with status 0. Example: current 2 with steps 0 and 2 claimable notifies both
     * when animated, only 2 otherwise.
     */
    public void updateStep(RewardModel model, boolean showStepAnim) {

        if (stepView != null) {
            int current = stepView.setProgress(model.data.getCompletedNum());
            List<RewardModel.DataModel.LaddersInfoModel> laddersInfo = model.data.laddersInfo;
            if (laddersInfo == null || laddersInfo.isEmpty() || current < 0 || current >= laddersInfo.size()) {
                return;
            }
            if (showStepAnim) {
                for (int i = 0; i <= current; i++) {
                    RewardModel.DataModel.LaddersInfoModel dataModel = laddersInfo.get(i);
                    if (dataModel == null || !dataModel.canGetReward || dataModel.alreadyGetReward)
                        continue;
                    stepView.notifyReward(i);
                }
            } else {
                RewardModel.DataModel.LaddersInfoModel dataModel = laddersInfo.get(current);
                if (dataModel == null || !dataModel.canGetReward || dataModel.alreadyGetReward)
                    return;
                stepView.notifyReward(current);
                reportLotteryGetReward("" + current, "0");
            }
        }

    }

    /**
     * Synchronized on this view, the same lock startSpin holds.
     */
    public synchronized void setLuckySpinListener(LuckySpinListener luckySpinListener) {
        this.luckySpinListener = luckySpinListener;
    }

    /**
     * The parent's specs go unchanged to the single child, while this view's own size comes from
     * the default measurement.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The child always fills this view, from 0,0 to its width and height.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentView.layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the screen releases the native ad, as its close button does.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    private void schedulePointerAnim(long delayMillis) {
        postDelayed(pointerAnimRunnable, delayMillis);
    }

    /**
     * Removes a pending pulse and cancels the animation once it has been created; the pointer's
     * animation is cleared in either case.
     */
    private void cancelPointerAnim() {
        if (scaleAnimation != null) {
            removeCallbacks(pointerAnimRunnable);
            scaleAnimation.cancel();
        }
        if (pointerView != null) {
            pointerView.clearAnimation();
        }
    }

    /**
     * Builds the pulse lazily: a scale about the pointer's centre towards 0.9, where
     * CycleInterpolator(3) gives three cycles over 1200 ms, and each end schedules the next pulse
     * 3000 ms later. While the wheel spins the pulse is skipped and nothing reschedules it here;
     * onLuckyEnd restarts it.
     */
    private final Runnable pointerAnimRunnable = new Runnable() {
        @Override
        public void run() {
            if (scaleAnimation == null) {
                scaleAnimation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                scaleAnimation.setInterpolator(new CycleInterpolator(3));

                scaleAnimation.setDuration(1200);
                // The scale is not kept after the animation ends, so the pointer returns to the
                // scale set on the view between pulses.
                scaleAnimation.setFillAfter(false);
                scaleAnimation.setFillBefore(true);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        schedulePointerAnim(3000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            if (luckySpin.isStopped()) {
                pointerView.startAnimation(scaleAnimation);
            }
        }
    };


    /**
     * Eight wheel slots in order: four distinct gift images at even indexes, alternating with the
     * same box6 image at every odd index.
     */
    private void loadPrizeBitmaps() {
        Bitmap[] prizeBitmaps = new Bitmap[8];
        prizeBitmaps[0] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box1);
        prizeBitmaps[1] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box6);
        prizeBitmaps[2] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box2);
        prizeBitmaps[3] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box6);
        prizeBitmaps[4] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box3);
        prizeBitmaps[5] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box6);
        prizeBitmaps[6] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box4);
        prizeBitmaps[7] = BitmapFactory.decodeResource(getResources(), R.drawable.lottery_gift_box6);
        luckySpin.setupPrizes(prizeBitmaps);
    }

    /**
     * Spin callbacks: onLuckyStart when the wheel starts, and onLuckyEnd with AD, COIN or THKS
     * once it lands, or for AD once the reward dialog's animation ends.
     */
    public interface LuckySpinListener {
        void onLuckyStart();

        void onLuckyEnd(int result);
    }

    /**
     * Acts as a toggle: a showing popup is dismissed, otherwise a new one is built. It is first
     * shown at 0,0 over the icon's parent, then moved once laid out to sit above the icon with its
     * right edge at the icon's left, or 10 dp from the left when there is no room. Example: icon
     * at x 300 and popup 200 wide gives x 100.
     */
    public void showRewardIntroPopup() {
        if (introPopup != null && introPopup.isShowing()) {
            introPopup.dismiss();
        } else {
            final PopupWindow popupWindow = new PopupWindow(this);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_rewad_stage_intro, null);
            TextView introText = (TextView) contentView.findViewById(R.id.tv_lottery_reward_intro);
            introText.setText(R.string.lottery_stage_intro);
            // (1 << 30) - 1 is the largest size a measure spec holds, so AT_MOST lets the content
            // take its natural size.
            contentView.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));

            popupWindow.setContentView(contentView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background lets touches outside the popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            final int[] location = new int[2];
            stageAskIcon.getLocationInWindow(location);

            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself so the popup is placed once. introPopup is
                    // assigned right after showAtLocation returns, before this layout pass runs.
                    ViewUtil.removeOnGlobalLayoutListener(contentView, this);
                    if (introPopup != null) {
                        int height = contentView.getHeight();
                        int width = contentView.getWidth();
                        introPopup.update(location[0] > width ? location[0] - width : RewardSdk.getRewardSDKEnv().dp2px(10), location[1] - height, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    }
                }
            });


            popupWindow.showAtLocation((View) stageAskIcon.getParent(), Gravity.NO_GRAVITY, 0, 0);
            reportLotteryPopup("1");
            introPopup = popupWindow;
        }
    }

    /**
     * Unlike the intro popup this is no toggle: any showing coin popup is dismissed and a new one
     * is always shown with the count and the USD text. After layout it is centred on clickV and
     * placed just above it. Example: clickV at x 100 and 60 wide, popup 200 wide, gives x 100 -
     * 100 + 30 = 30.
     */
    public void showRewardCoinPopup(final View clickV, int count, final String toUsd) {
        if (coinPopup != null && coinPopup.isShowing()) {
            coinPopup.dismiss();
        }
        final PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        final View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popup_rewad_stage_intro_two, null);
        FontTextView coinCountView = (FontTextView) contentView.findViewById(R.id.available_cmb_count);
        coinCountView.setText(String.valueOf(count));
        TextView usdView = (TextView) contentView.findViewById(R.id.available_cmb_usb);
        usdView.setText(SpannableUtil.getSpannable(getContext(), R.string.count_to_usb, toUsd, 1.2f, 0xFFFF8001));
        contentView.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        final int[] location = new int[2];
        clickV.getLocationInWindow(location);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtil.removeOnGlobalLayoutListener(contentView, this);
                if (coinPopup != null) {
                    int height = contentView.getHeight();
                    int width = contentView.getWidth();
                    coinPopup.update(location[0] - (width / 2) + clickV.getWidth() / 2, location[1] - height, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        });

        popupWindow.showAtLocation((View) clickV.getParent(), Gravity.NO_GRAVITY, 0, 0);
        reportLotteryPopup("2");
        coinPopup = popupWindow;
    }

    /**
     * Repaints the balance from the client's cached user info whenever focus returns, such as
     * after the withdraw screen closes; it neither reloads nor updates the userInfo field.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            UserInfo userInfo = EarnManagerClient.getInstance().getUserInfo();
            if (userInfo != null) {
                cmbUsdText.setText(String.valueOf(userInfo.money));
                TextAnimUtil.startAnimation(cmbCountText, cmbCountText.getText(), String.valueOf(userInfo.coin));
            }
        }
    }

    /**
     * Sends the explain-popup event with action 1 for the intro and 2 for the coin popup, plus the
     * current time in milliseconds.
     */
    public static void reportLotteryPopup(String action) {
        RewardSdk.getRewardSDKEnv().onClick(true, ClickEvents.CMINPUT_LUCKYBOX_EXPLAIN, "action", action, "action_time", "" + System.currentTimeMillis());
    }

    /**
     * Sends the ladder reward event, where action is the step index and status is 1 after a
     * successful claim or 0 when updateStep finds the current step claimable.
     */
    public static void reportLotteryGetReward(String action, String status) {
        RewardSdk.getRewardSDKEnv().onClick(true, ClickEvents.CMINPUT_LUCKYBOX_EXTRABONUS, "action", action, "status", status, "action_time", "" + System.currentTimeMillis());
    }

}
