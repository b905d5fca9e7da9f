/*
 * Runs the lucky-spin screen, with a GiftBox view as the whole content; the activity wires up its
 * spin listener, its step-reward listener and its back button. The spins left come from a task
 * passed in the intent; otherwise they come from the earn service's LotteryInfo and then from its
 * wheel task once that loads. After a spin, the landing region decides whether an ad, a coin
 * dialog or a result dialog appears, and the wheel data is fetched again. Stage rewards are
 * claimed per ladder step, and finish decides where the user goes next.
 */
package panda.keyboard.emoji.commercial.lottery.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.adsdk.OtherReport;
import com.cmcm.orion.picks.api.OrionScoreUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.LoadCallback;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.RewardsBaseActivity;
import panda.keyboard.emoji.commercial.api.ApiResult;
import panda.keyboard.emoji.commercial.earncoin.AdEarnCoinMainActivity;
import panda.keyboard.emoji.commercial.earncoin.BonusGetActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerClient;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTask;
import panda.keyboard.emoji.commercial.earncoin.aidl.LotteryInfo;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.commercial.earncoin.widget.CoinsDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.LotteryResultDialog;
import panda.keyboard.emoji.commercial.lottery.ad.loader.LuckyAdLoader;
import panda.keyboard.emoji.commercial.lottery.report.LuckyReporter;
import panda.keyboard.emoji.commercial.lottery.ui.widget.GiftBox;
import panda.keyboard.emoji.commercial.lottery.ui.widget.LotteryStepView;
import panda.keyboard.emoji.commercial.utils.TextAnimUtil;

/**
 * 抽奖界面
 */
public class LotteryActivity extends RewardsBaseActivity implements View.OnClickListener {
    /**
     * Log tag used when a wheel-data request fails.
     */
    private static final String TAG = LotteryActivity.class.getSimpleName();
    private GiftBox giftBox;
    /**
     * 入口
     */
    private int from;

    /**
     * Read from the key_source extra and -1 when absent; finish only checks whether it equals 34.
     */
    private int source;

    /**
     * Back arrow inside the GiftBox layout; onClick routes its clicks to finish.
     */
    private ImageView wheelBackView;
    public static final int SOURCE_SUGGESTION_ENTRY = 0;
    /**
     * Extra key that start writes and onCreate reads back.
     */
    public static final String SOURCE = "key_source";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        giftBox = new GiftBox(this);
        setContentView(giftBox);
        wheelBackView = (ImageView) giftBox.findViewById(R.id.wheel_back);
        wheelBackView.setOnClickListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            // With no key_from extra, from is -1, so finish takes the mark-dirty branch rather
            // than opening the earn-coin screen.
            from = intent.getIntExtra("key_from", -1);
            source = intent.getIntExtra(SOURCE, -1);
            // The show report carries the entry number as a string; the spin listener reuses this
            // call with fixed codes.
            LuckyReporter.getInstance().reportLuckBoxShow(String.valueOf(from));
            EarnTask task = intent.getParcelableExtra("task");
            // A passed-in task's remaining count takes precedence over the service's LotteryInfo.
            if (task != null) {
                // The progress and the count both receive the same remaining-spins value.
                giftBox.setProgress(task.remainingTimes);
                giftBox.setCount(task.remainingTimes);
            } else {
                updateFromLotteryInfo();
                // Opened on its own (a host's entry): bind the earn service, whose wheel task tells the spins left.
                EarnManagerClient.getInstance().init(this);
                EarnManagerClient.getInstance().loadEarnTasks(new EarnManagerClient.ICallBackAdapter() {
                    @Override
                    public void success() {
                        EarnTask wheel = EarnManagerClient.getInstance().getEarnTask(EarnTask.CATEGORY_WHEEL);
                        if (wheel != null) {
                            giftBox.setProgress(wheel.remainingTimes);
                            giftBox.setCount(wheel.remainingTimes);
                        }
                    }

                    @Override
                    public void error(int errcode) {
                    }
                });
            }
            // onNewIntent binds the listener again when a new intent arrives.
            bindLuckySpinListener();
        }


        // Loading starts early so that showAd, called when a spin lands on the ad region, may find
        // an ad ready.
        LuckyAdLoader.getInstance().loadAd();
        // Entry 3 of the lottery ad ID collection is the one preloaded through OrionScoreUtil.
        String lotteryAdId = RewardSdk.getRewardSDKEnv().getLotteryAdMobID().get(3);
        OrionScoreUtil.preloadAd(lotteryAdId);

        // Installs the step listener and triggers the first wheel-data load.
        initStageReward();

        // Paired with onLotteryDestroy in releaseLottery, which onDestroy calls.
        RewardSdk.getRewardSDKInterceptor().onLotteryCreate(this);

    }

    @Override
    protected void onResume() {
        // Forwards resume to the ad loader, then sends a type 0 report and a type 2 report that
        // carries the LotteryActivity_onCreate event name; onPause sends type 1.
        super.onResume();
        LuckyAdLoader.getInstance().onResume();
        AdEnvironment.doOtherReport(this, 0, null, null);
        AdEnvironment.doOtherReport(this, 2, OtherReport.Event.LotteryActivity_onCreate.name(), null);
    }

    /**
     * Reads the client's current LotteryInfo; when it is null, the box keeps its existing values.
     */
    private void updateFromLotteryInfo() {
        LotteryInfo info = EarnManagerClient.getInstance().getLotteryInfo();
        if (info != null) {
            giftBox.setProgress(info.remainCount);
            giftBox.setCount(info.remainCount);
        }
    }

    /**
     * Fetches wheel stage data, then fills the step view, sets the title from maximum_money and
     * sets the ad loader's video-first priority. It runs at creation and again each time the step
     * view reports a tick end.
     */
    private void loadStageReward() {
        requestLotteryInfo(EarnTask.CATEGORY_WHEEL, new LoadCallback() {
            @Override
            public void onLoadSuccess(final String jsonStr) {
                RewardModel model = RewardModel.fromString(jsonStr);
                giftBox.setRewardStageData(model);
                giftBox.setTitle(model.data.maximum_money);
                LuckyAdLoader.getInstance().setPriority(model.data.isVideoFirst);
            }

            @Override
            public void onLoadError(int error) {
                Log.d(TAG, "onLoadError: errorCode = " + error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener and animations before the activity goes away.
        releaseLottery();
    }

    /**
     * 绑定抽奖精灵的监听器
     */
    private void bindLuckySpinListener() {
        // Guards against a call made before the GiftBox exists.
        if (giftBox != null) {
            giftBox.setLuckySpinListener(luckySpinListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the overridden finish, so it follows the same routing as the back
        // arrow.
        finish();
    }

    /**
     * 释放抽奖对象
     */
    private void releaseLottery() {
        // Clearing the spin listener stops GiftBox from calling back into a destroyed activity;
        // cancelAll stops any running text animations.
        RewardSdk.getRewardSDKInterceptor().onLotteryDestroy();

        if (giftBox != null) {
            giftBox.setLuckySpinListener(null);
        }
        TextAnimUtil.cancelAll();
    }

    private GiftBox.LuckySpinListener luckySpinListener = new GiftBox.LuckySpinListener() {


        @Override
        public void onLuckyStart() {
            // A spin start is reported under code 7.
            LuckyReporter.getInstance().reportLuckBoxShow("7");
        }

        @Override
        public void onLuckyEnd(int region) {
            // Regions report under codes 2 (ad), 3 (coin) and 4 (thanks). A region outside these
            // three shows nothing but still triggers the refresh below.
            switch (region) {
                case GiftBox.AD:
                    // When the interceptor claims the ad region, nothing is shown and no report is
                    // sent. Otherwise the loader's own ad is tried first. Example: showAd returns
                    // false and tryInterceptLotteryAd returns false, so a LotteryResultDialog is
                    // shown as the fallback.
                    if (!RewardSdk.getRewardSDKInterceptor().shouldInterceptLotteryAd(region)) {
                        if (!LuckyAdLoader.getInstance().showAd()
                                && !RewardSdk.getRewardSDKInterceptor().tryInterceptLotteryAd(region)) {
                            // Returning here exits onLuckyEnd entirely, so the report and the
                            // wheel-data refresh below are skipped as well.
                            if (isFinishing()) {
                                return;
                            }

                            LotteryResultDialog resultDialog = new LotteryResultDialog(LotteryActivity.this);
                            resultDialog.show();
                        }
                        LuckyReporter.getInstance().reportLuckBoxShow("2");
                    }
                    break;
                case GiftBox.COIN:
                    if (isFinishing()) {
                        return;
                    }

                    // The coin values come from LotteryInfo; when it is null, the dialog is shown
                    // without setCoins.
                    CoinsDialog coinsDialog = new CoinsDialog(LotteryActivity.this, null);
                    LotteryInfo lotteryInfo = EarnManagerClient.getInstance().getLotteryInfo();
                    if (lotteryInfo != null) {
                        coinsDialog.setCoins(lotteryInfo.coins, lotteryInfo.money);
                    }
                    coinsDialog.show();
                    LuckyReporter.getInstance().reportLuckBoxShow("3");
                    break;
                case GiftBox.THKS:
                    // The interceptor may replace the thanks dialog. Code 4 is still reported
                    // unless the activity is finishing.
                    if (!RewardSdk.getRewardSDKInterceptor().tryInterceptLotteryAd(region)) {
                        if (isFinishing()) {
                            return;
                        }

                        LotteryResultDialog resultDialog = new LotteryResultDialog(LotteryActivity.this);
                        resultDialog.show();
                    }
                    LuckyReporter.getInstance().reportLuckBoxShow("4");
                    break;

            }

            // This runs after every spin, whatever the region. The refreshed steps are applied only
            // when ret is 200.
            requestLotteryInfo(EarnTask.CATEGORY_WHEEL, new LoadCallback() {
                @Override
                public void onLoadSuccess(final String jsonStr) {
                    RewardModel model = RewardModel.fromString(jsonStr);
                    if (model.ret == 200) {
                        // The steps are redrawn from the new model, with false passed as
                        // updateStep's second argument.
                        giftBox.updateStep(model, false);
                        LuckyAdLoader.getInstance().setPriority(model.data.isVideoFirst);
                    }
                }

                @Override
                public void onLoadError(int error) {
                    Log.d(TAG, "onLoadError: errorCode = " + error);
                }
            }, true);


        }
    };

    public static void start(Context context, int from) {
        // Uses -1 as the source, the same value onCreate falls back to when the extra is missing.
        start(context, from, -1);
    }

    /**
     * 跳转到抽奖界面
     *
     * @param context 上下文
     * @param from    入口
     */
    public static void start(Context context, int from, int source) {
        // FLAG_ACTIVITY_NEW_TASK lets callers launch from a non-activity context. Any exception
        // from startActivity is swallowed, so a failed launch simply does nothing.
        Intent startIntent = new Intent(context, LotteryActivity.class);
        startIntent.putExtra("key_from", from);
        startIntent.putExtra(SOURCE, source);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(startIntent);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled; clicks from other views are ignored.
        if (v.getId() == R.id.wheel_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        // An entry of 0 returns the user to AdEarnCoinMainActivity, passing "5" when source is 34
        // and "-1" otherwise. Any other entry only marks the user info dirty.
        if (from == 0) {
            Intent intent = new Intent(getApplicationContext(), AdEarnCoinMainActivity.class);
            intent.putExtra("from", source == 34
                    ? "5" : "-1");
            startActivity(intent);
        } else {
            EarnManagerClient.getInstance().setUserInfoDirty(true);
        }
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the SDK's font context wrapper.
        super.attachBaseContext(RewardSdk.getRewardSDKEnv().getFontContextWrapper(newBase));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means later getIntent calls return the new one. The spin
        // counts are not re-read here; only the listener is bound again.
        setIntent(intent);
        if (intent != null) {
            bindLuckySpinListener();
        }
    }

    public void initStageReward() {
        // Tapping a step shows a popup with that ladder's coins and country, and a reward action
        // claims the step.
        giftBox.setOnStepListener(new LotteryStepView.OnStepListener() {
            @Override
            public void onItemClick(View view, final int position) {
                StepRewardAdapter adapter = (StepRewardAdapter) giftBox.getLotteryStepView().getAdapter();
                RewardModel.DataModel.LaddersInfoModel model = adapter.getItem(position);
                giftBox.showRewardCoinPopup(view, model.coins, model.country);
            }

            @SuppressWarnings({"unchecked", "unchecked"})
            @Override
            public void onReward(View view, final int position) {
                StepRewardAdapter adapter = (StepRewardAdapter) giftBox.getLotteryStepView().getAdapter();
                final RewardModel.DataModel.LaddersInfoModel ladder = adapter.getItem(position);
                // The request receives position + 1, so the first step (position 0) is sent as 1.
                requestBox(EarnTask.CATEGORY_WHEEL, position + 1, new LoadCallback() {
                    @Override
                    public void onLoadSuccess(String json) {
                        Gson gson = new Gson();
                        // The reply's status and message fill the ApiResult; when the JSON parses
                        // to null, the result keeps its initial code.
                        JsonObject returnData = gson.fromJson(json, JsonObject.class);
                        ApiResult result = new ApiResult<>();
                        if(returnData != null) {
                            result.code = returnData.get("status").getAsInt();
                            result.message = returnData.get("message").getAsString();
                        }

                        // A status of 200 marks the step claimed and opens BonusGetActivity with
                        // the ladder's coins and country. Any other status, and any load error,
                        // marks the step failed and shows a toast.
                        if (result != null && result.code == 200) {
                            giftBox.setStageRewardSuccess(position);
                            BonusGetActivity.start(LotteryActivity.this, ladder.coins, ladder.country, false);
                        } else {
                            giftBox.setStageRewardFailed(position);
                            Toast.makeText(LotteryActivity.this, R.string.ad_earned_cash_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onLoadError(int error) {
                        giftBox.setStageRewardFailed(position);
                        Toast.makeText(LotteryActivity.this, R.string.ad_earned_cash_failed, Toast.LENGTH_SHORT).show();

                    }
                }, true);
            }

            @Override
            public void onTickEnd() {
                // When the step countdown ends, the stage data is fetched again.
                loadStageReward();
            }
        });
        loadStageReward();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sends a type 1 report, which pairs with the type 0 report sent in onResume.
        AdEnvironment.doOtherReport(this, 1, null, null);
    }
}
