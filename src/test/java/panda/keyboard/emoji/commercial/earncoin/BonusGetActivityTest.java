/*
 * Opens the bonus screen directly with coins, money and show_get_cash extras and checks its two
 * modes: a gift-box clip that gives way to the coin amount, and a new-user gift that the get
 * button claims through the earn service. setUp resets the stub rewards server, initialises
 * RewardSdk, binds the earn service and initialises the shared EarnManagerClient, so that claims
 * reach the server and the client sees the new balance. waitFor advances the main looper while
 * real time passes, because the clips are timed by the real clock.
 */
package panda.keyboard.emoji.commercial.earncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.RewardsExample;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerClient;
import stubserver.RewardsServer;

/** The bonus screen: the reveal of a stage box's coins, and the new-user gift claimed on it. */
@RunWith(RobolectricTestRunner.class)
public class BonusGetActivityTest {
    /**
     * The process-wide client instance; the tests read the coin total, the gift-bag flag and the
     * dirty flag from it after acting on the screen.
     */
    private final EarnManagerClient client = EarnManagerClient.getInstance();
    private Application app;

    @Before
    public void setUp() {
        RewardsServer.install();
        RewardsServer.reset();
        app = RuntimeEnvironment.getApplication();
        RewardSdk.init(new RewardsExample.HostEnv(app));
        RewardsExample.bindEarnService(app);
        client.init(app);
    }

    /** Runs the main thread, its clock as a real one runs, until the condition holds (20 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 20-second deadline turns a condition that never comes true into a failed assertion
        // instead of a hung test.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper's clock 50 ms and then sleeps 10 ms of real time, so both
            // posted main-thread work and anything timed by the wall clock get to advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Builds and fully sets up the activity with the same three extras the main screen's gift row
     * sends.
     */
    private BonusGetActivity open(int coins, String money, boolean showGetCash) {
        Intent intent = new Intent(app, BonusGetActivity.class).putExtra("coins", coins)
                .putExtra("money", money).putExtra("show_get_cash", showGetCash);
        return Robolectric.buildActivity(BonusGetActivity.class, intent).setup().get();
    }

    private static String text(BonusGetActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theGiftBoxRevealsTheCoinsAndNextTaskCloses() throws Exception {
        // With show_get_cash false the claim panel is gone from the start and the box clip plays
        // first.
        final BonusGetActivity activity = open(500, "0.05", false);
        assertEquals(View.GONE, activity.findViewById(R.id.receiver_coins_info_container).getVisibility());
        final View coins = activity.findViewById(R.id.image_coins_container);
        // The test waits for both the coins at full alpha and a listener on the next-task button
        // before it reads the texts or taps.
        waitFor(() -> coins.getAlpha() == 1f && activity.findViewById(R.id.btn_next_task).hasOnClickListeners());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lottie_gift_box).getVisibility());
        assertEquals("500", text(activity, R.id.tv_current_coin_count));
        assertEquals("coins = $0.05", text(activity, R.id.tv_current_coin_usb));

        activity.findViewById(R.id.btn_next_task).performClick();
        assertTrue(activity.isFinishing());
        // Leaving by the next-task button marks the shared client's user info dirty.
        assertTrue(client.isUserInfoDirty());
    }

    @Test
    public void backWhileTheGiftBoxPlaysRevealsNoCoinsAfterward() throws Exception {
        // Frames come as the clock moves, so the box's clip still plays when back is pressed.
        ShadowChoreographer.setPaused(true);
        BonusGetActivity activity = open(500, "0.05", false);
        LottieAnimationView box = activity.findViewById(R.id.lottie_gift_box);
        // Waits until the clip has started, so back lands while it is still playing.
        waitFor(box::isAnimating);
        activity.onBackPressed();
        // The clip plays by the real clock: 2 s is long enough for it, the fade and the reveal, had they gone on.
        long until = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > until);
        // Alpha still at 0 means the reveal did not run after the screen was left; the delta of 0
        // demands an exact match.
        assertEquals(0f, activity.findViewById(R.id.image_coins_container).getAlpha(), 0f);
    }

    @Test
    public void theNewUserGiftIsClaimedOnceAndCloseCloses() throws Exception {
        // With show_get_cash true the box is invisible from the start and the claim panel shows
        // the money amount instead.
        final BonusGetActivity activity = open(5000, "0.50", true);
        final View coins = activity.findViewById(R.id.image_coins_container);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lottie_gift_box).getVisibility());
        assertEquals("Open your new user gift worth $0.50", text(activity, R.id.receiver_coins_info_tv));

        activity.findViewById(R.id.image_btn_get).performClick();
        waitFor(() -> coins.getAlpha() == 1f);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.receiver_coins_info_container).getVisibility());
        // 1,200 starting coins after the reset plus the 5000-coin gift give the 6200 read from the
        // shared client.
        assertEquals(6200, client.getUserInfo().coin);
        assertTrue(client.isGetNewGiftBag());

        // A second tap tries to claim the gift again, which ends in the failed-cash toast.
        activity.findViewById(R.id.image_btn_get).performClick();
        // The toast appears only after the asynchronous answer, so it is awaited before its text
        // is compared.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.ad_earned_cash_failed), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.image_gift_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
