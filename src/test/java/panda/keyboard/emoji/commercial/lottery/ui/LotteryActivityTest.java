/*
 * Exercises the lottery wheel screen end to end under Robolectric. setUp starts the local rewards
 * and ad servers, initialises the ad and reward SDKs, clears the ad loader singleton, binds the
 * earn service and launches LotteryActivity with a wheel task of five spins. Tests act through a
 * few helpers: tap() presses the pointer, spin() waits for the wheel to stop and a new dialog to
 * appear, draws() counts the lottery requests the server recorded, and nextStarted() finds a
 * started activity. Every wait goes through waitFor(), which runs the paused main looper forward
 * so that animations, network answers and ad loads can complete.
 */
package panda.keyboard.emoji.commercial.lottery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.picks.api.ScoreUserData;
import com.cmcm.orion.picks.impl.IncentiveVideoPlayActivity;
import com.cmcm.orion.picks.impl.PicksInterstitialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.RewardsExample;
import panda.keyboard.emoji.commercial.earncoin.BonusGetActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerClient;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTask;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;
import panda.keyboard.emoji.commercial.earncoin.widget.CoinsDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.RequestLoadingDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.LotteryResultDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.LuckyEmptyDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.LuckyRewardDialog;
import panda.keyboard.emoji.commercial.lottery.ad.loader.LuckyAdLoader;
import panda.keyboard.emoji.commercial.lottery.ui.widget.GiftBox;
import panda.keyboard.emoji.commercial.lottery.ui.widget.LotteryStepAdapter;
import panda.keyboard.emoji.commercial.lottery.ui.widget.LotteryStepView;
import panda.keyboard.emoji.commercial.lottery.ui.widget.LuckySpinView;
import stubserver.OrionServer;
import stubserver.OrionVideoServer;
import stubserver.RewardsServer;
import stubserver.StubServer;

/** The lucky wheel, opened from the earn screen's task, against the rewards and ad servers' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {
    private Application app;
    /**
     * Set in setUp and replaced by the test that opens the wheel on its own; wheel must be looked
     * up again then, since it belongs to the activity shown.
     */
    private LotteryActivity activity;
    private LuckySpinView wheel;

    /** The host's env whose wheel ads (interstitial and native) use the given placement. */
    static class AdEnv extends RewardsExample.HostEnv {
        private final String posid;

        AdEnv(Context context, String posid) {
            super(context);
            this.posid = posid;
        }

        @Override
        public List<String> getLotteryAdMobID() {
            // Only indexes 1 and 2 follow posid; the video test overrides the whole list to change
            // index 0 as well.
            return Arrays.asList("1101", posid, posid, "1104");
        }
    }

    @Before
    public void setUp() throws Exception {
        RewardsServer.install();
        RewardsServer.reset();
        // The servers are in place before the SDKs are initialised and the activity is built,
        // since the activity asks for stages and ads as soon as it starts.
        OrionServer.install();
        app = RuntimeEnvironment.getApplication();
        AdSdk.applicationInit(app, "905", "", false, true);
        // A device the points wall gave an id, as the red packets need: every request still names one user.
        ScoreUserData.getInstance().setDeviceId("dev-wheel");
        RewardSdk.init(new AdEnv(app, "1001"));
        // The wheel's ad loader outlives each test's application: it starts with no ad of an earlier test.
        for (String state : new String[]{"loading", "loaded"}) {
            // Reflection clears both private flags of the singleton; otherwise isLoaded() could
            // report an earlier test's ad, or a leftover loading flag could hold back a new load.
            Field field = LuckyAdLoader.class.getDeclaredField(state);
            field.setAccessible(true);
            field.setBoolean(LuckyAdLoader.getInstance(), false);
        }
        // Binding and initialising the client before the activity starts lets it read spins from a
        // service already bound; the stand-alone test covers the unbound case.
        RewardsExample.bindEarnService(app);
        EarnManagerClient.getInstance().init(app);
        EarnTask task = new EarnTask();
        task.category = EarnTask.CATEGORY_WHEEL;
        // Shown as "Spins left today: 5"; each spin lowers it by one.
        task.remainingTimes = 5;
        // setup() runs create, start and resume, so the activity begins its requests here.
        activity = Robolectric.buildActivity(LotteryActivity.class, new Intent(app, LotteryActivity.class)
                .putExtra("key_from", 0).putExtra("task", task)).setup().get();
        wheel = activity.findViewById(R.id.lucky_spin);
        // Tests start only once the stage data has been shown.
        waitFor(() -> activity.findViewById(R.id.lottery_inclue_stage_container).getVisibility() == View.VISIBLE);
    }

    /** Runs the main thread, its clock as a real one runs, until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock, because the looper's clock moves only as idleFor
        // advances it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails the test instead of looping forever when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass runs the tasks and animation frames due in the next 50 ms; the short real
            // sleep gives the server and network threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The draws the rewards stand-in was asked for so far. */
    private static int draws() {
        int draws = 0;
        // Counts requests that contain the lottery path with a query; the total is cumulative, so
        // tests compare it before and after an action rather than to a fixed number.
        for (String request : StubServer.start().requests) {
            draws += request.contains("/coin/lottery?") ? 1 : 0;
        }
        return draws;
    }

    private void tap() {
        View pointer = activity.findViewById(R.id.lottery_pointer);
        // The down and up events go through dispatchTouchEvent, so a touch listener on the pointer
        // sees a full press at (0, 0).
        pointer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pointer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Taps the pointer and waits until the wheel has stopped and a dialog of the given kind shows. */
    private Dialog spin(final Class<? extends Dialog> expected) throws InterruptedException {
        // The search starts at this index, so a dialog left from an earlier spin can't satisfy the
        // wait.
        final int shown = ShadowDialog.getShownDialogs().size();
        tap();
        final Dialog[] found = new Dialog[1];
        waitFor(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (Dialog dialog : dialogs.subList(shown, dialogs.size())) {
                // The loading dialog is skipped so that spin(Dialog.class) matches the result
                // dialog and not the request in progress.
                if (expected.isInstance(dialog) && !(dialog instanceof RequestLoadingDialog)) {
                    found[0] = dialog;
                }
            }
            // Requiring the stopped wheel too means the rotation and spin count are read only
            // after the animation ends.
            return wheel.isStopped() && found[0] != null;
        });
        // Dismissing clears the screen for the next tap; the dialog is still returned so callers
        // can read its views.
        found[0].dismiss();
        return found[0];
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Follows the first child at each level down to a TextView; for the coins dialog this ends
        // at "+50 coins\n= $0.01".
        return firstText(((ViewGroup) view).getChildAt(0));
    }

    private Intent nextStarted(Class<?> type) {
        Intent intent;
        do {
            // Each call removes an intent from the queue, so intents for other activities are
            // consumed on the way; null once the queue is empty.
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    @Test
    public void theWheelShowsTheServersStagesSpinsForCoinsAndAReachedBoxOpensTheBonus() throws Exception {
        // The welcome text and spin count come from the answers of the servers and the task;
        // "Garden Planner" is the title of the native ad served.
        assertEquals("Win up to $5 today", text(R.id.text_welcome));
        assertEquals("Spins left today: 5", text(R.id.wheel_progress));
        waitFor(() -> activity.findViewById(R.id.bottom_ad_container).getVisibility() == View.VISIBLE);
        assertEquals("Garden Planner", text(R.id.native_title));

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the tap must be refused before any draw: a toast is shown, the
        // wheel stays still and the draw count is unchanged.
        shadowOf(network).setActiveNetworkInfo(null);
        int draws = draws();
        tap();
        assertEquals(app.getString(R.string.no_network_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(wheel.isStopped());
        assertEquals(draws, draws());
        // The saved network info is restored so that later spins can reach the server.
        shadowOf(network).setActiveNetworkInfo(connected);

        activity.findViewById(R.id.withdraw_paypal_account).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        ViewGroup steps = activity.findViewById(R.id.lottery_step_group);
        // The first child of the first step is the first stage's gift box.
        final View firstBox = ((ViewGroup) steps.getChildAt(0)).getChildAt(0);
        firstBox.performClick();
        // A box not yet reached opens a popup with its reward: 500 coins at 10,000 coins per
        // dollar gives 500 / 10000 = $0.05.
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("500", ((TextView) popup.findViewById(R.id.available_cmb_count)).getText().toString());
        assertEquals("= $0.05", ((TextView) popup.findViewById(R.id.available_cmb_usb)).getText().toString());

        Dialog coins = spin(CoinsDialog.class);
        // 50 coins are 50 / 10000 = 0.005 dollars, shown rounded to two places as $0.01.
        assertEquals("+50 coins\n= $0.01", firstText(coins.getWindow().getDecorView()));
        // The coins slot stops at rotation 0; the zero-draw test expects 315 and 45 for its
        // prizes.
        assertEquals(0f, wheel.getRotation(), 0.01f);
        assertEquals("Spins left today: 4", text(R.id.wheel_progress));

        // A second draw, whatever its dialog, reaches the first stage; the box then carries a
        // reward tag, which the next wait polls.
        spin(Dialog.class);
        waitFor(() -> firstBox.getTag(R.id.lottery_stage_item_reward) != null);
        // Clicking the reached box opens BonusGetActivity with 500 coins and "0.05", and it
        // reveals the next step.
        firstBox.performClick();
        waitFor(() -> steps.getChildAt(1).getVisibility() == View.VISIBLE);
        Intent bonus = nextStarted(BonusGetActivity.class);
        assertEquals(500, bonus.getIntExtra("coins", 0));
        assertEquals("0.05", bonus.getStringExtra("money"));
        // The coin total checks that the bonus was credited through the earn client.
        waitFor(() -> EarnManagerClient.getInstance().getUserInfo().coin == 1750);
    }

    /** The box moved within its parent keeps its content at its own origin; its steps taken off and put back still work. */
    @Test
    public void theBoxLaysOutAtItsOriginAndItsStepsOutliveADetach() {
        ViewGroup box = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Moving the root 50 px down must leave its first child at top 0 within it.
        box.layout(0, 50, box.getWidth(), 50 + box.getHeight());
        assertEquals(0, box.getChildAt(0).getTop());

        LotteryStepView steps = activity.findViewById(R.id.lottery_step_group);
        ViewGroup parent = (ViewGroup) steps.getParent();
        int at = parent.indexOfChild(steps);
        // A remove and re-add detaches and re-attaches the step view; checking step 0 afterwards
        // must still reveal step 1.
        parent.removeView(steps);
        parent.addView(steps, at);
        steps.setChecked(0, true);
        assertEquals(View.VISIBLE, steps.getChildAt(1).getVisibility());
        parent.removeView(steps);
        // Setting the same adapter again while detached must not throw.
        steps.setAdapter((LotteryStepAdapter) steps.getAdapter());
    }

    /** Stage data set again after the countdown ticked: the next tick shows the new time less one second. */
    @Test
    public void stageDataSetAgainCountsDownFromItsOwnTime() {
        GiftBox box = (GiftBox) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The countdown's view is not ticked here: the test ticks it as it ticks each second.
        Chronometer countDown = activity.findViewById(R.id.lottery_reward_count_down);
        // Three ticks advance the old countdown before the new data arrives.
        for (int i = 0; i < 3; i++) {
            countDown.getOnChronometerTickListener().onChronometerTick(countDown);
        }
        // clearTime 100 is read as seconds: the next tick shows 100 − 1 = 99 s, that is 00:01:39.
        box.setRewardStageData(RewardModel.fromString("{\"data\":{\"clearTime\":100,\"laddersInfo\":[{\"step\":1}]}}"));
        // Runs what setRewardStageData posted before the tick is sent.
        shadowOf(Looper.getMainLooper()).idle();
        countDown.getOnChronometerTickListener().onChronometerTick(countDown);
        assertEquals("00:01:39", text(R.id.lottery_reward_count_down));
    }

    @Test
    public void aZeroDrawShowsTheAdWhenOneIsLoadedElseThanksAndNoSpinsLeftIsSaid() throws Exception {
        // The interstitial has to be loaded before the spins, so that the zero draw can show it.
        waitFor(() -> LuckyAdLoader.getInstance().isLoaded());
        spin(CoinsDialog.class);
        spin(LuckyRewardDialog.class);
        assertEquals(315f, wheel.getRotation(), 0.01f);
        // The loaded ad opens as the interstitial activity.
        waitFor(() -> nextStarted(PicksInterstitialActivity.class) != null);

        // With the other placement, the next zero draw shows LotteryResultDialog at 45 degrees
        // instead of an ad.
        RewardSdk.init(new AdEnv(app, "1999"));
        spin(CoinsDialog.class);
        spin(LotteryResultDialog.class);
        assertEquals(45f, wheel.getRotation(), 0.01f);
        spin(CoinsDialog.class);
        // Five draws (coins, zero, coins, result, coins) used the five spins: 5 − 5 = 0.
        assertEquals("Spins left today: 0", text(R.id.wheel_progress));

        int draws = draws();
        // With no spins left, a tap shows LuckyEmptyDialog and sends no draw.
        spin(LuckyEmptyDialog.class);
        assertEquals(draws, draws());
    }

    /** Opened by a host on its own, in a process whose earn service nothing bound yet: the spins show and GO draws. */
    @Test
    public void theWheelOpenedOnItsOwnBindsTheEarnServiceForItsSpins() throws Exception {
        Field client = EarnManagerClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        // Clearing the private static instance makes getInstance() build a fresh client that
        // nothing has bound.
        client.set(null, null);
        LotteryActivity.start(app, LotteryActivity.SOURCE_SUGGESTION_ENTRY);
        // The activity is built from the intent start() queued, so it gets the extras that start()
        // put.
        activity = Robolectric.buildActivity(LotteryActivity.class, nextStarted(LotteryActivity.class)).setup().get();
        wheel = activity.findViewById(R.id.lucky_spin);
        // Five spins showing means the activity bound the service itself.
        waitFor(() -> text(R.id.wheel_progress).equals("Spins left today: 5"));
        int draws = draws();
        spin(CoinsDialog.class);
        // Exactly one draw request is made for the spin.
        assertEquals(draws + 1, draws());
    }

    /** The server puts the video first: the bonus round plays the reward video of the placement at index 0. */
    @Test
    public void aVideoFirstBonusRoundPlaysTheRewardVideo() throws Exception {
        // The video server must be in place before the reward video is requested.
        OrionVideoServer.install();
        // The device's decoder: every video lasts 3 s and is ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        RewardSdk.init(new AdEnv(app, "1001") {
            @Override
            public List<String> getLotteryAdMobID() {
                // Only index 0 differs from the default list, and the bonus round plays that
                // placement's video.
                return Arrays.asList("2001", "1001", "1001", "1104");
            }
        });
        spin(CoinsDialog.class);
        // The first spin leads to the clip being fetched; the bonus spin waits until the clip has
        // been requested.
        waitFor(() -> StubServer.start().requests.toString().contains("/video/clip.mp4"));
        spin(LuckyRewardDialog.class);
        waitFor(() -> nextStarted(IncentiveVideoPlayActivity.class) != null);
    }
}
