/*
 * Follows the video task end to end: the main earn screen's third row starts the ad library's
 * reward video, the test builds each started ad screen itself, lets the video play out, closes the
 * detail card and then expects the win-coin dialog. Robolectric only records the intents of
 * started activities without creating them, so started collects each one in launch order. Both
 * stub servers are installed, and a media-info provider gives the video a length, before the SDK
 * is initialised and the earn service is bound.
 */
package panda.keyboard.emoji.commercial.earncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.orion.picks.impl.IncentiveVideoPlayActivity;
import com.cmcm.orion.picks.impl.VideoAdDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.RewardsExample;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerClient;
import panda.keyboard.emoji.commercial.earncoin.widget.WinCoinDialog;
import stubserver.OrionVideoServer;
import stubserver.RewardsServer;

/** The main earn screen's video task, through the ad library's reward video and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class EarnVideoTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main thread, its clock going on, until the condition holds (10 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10-second deadline fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper's clock 20 ms and sleeps 20 ms of real time, so posted
            // work and the player's real-time progress both advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private Intent started(Class<?> screen) throws Exception {
        // A one-element array lets the lambda store the intent it polled, since a lambda may only
        // capture effectively final locals.
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so successive calls see the
        // launches one by one in order.
        waitFor(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        return intent[0];
    }

    @Test
    public void aWatchedVideoEarnsTheTaskCoins() throws Exception {
        OrionVideoServer.install();
        RewardsServer.install();
        RewardsServer.reset();
        // Every media source reports a 3000 ms duration with no preparation delay, so the reward
        // video ends well within the 10-second wait.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        RewardSdk.init(new RewardsExample.HostEnv(app) {
            @Override
            public String getGamePosID() {
                return "2001";
            }
        });
        RewardsExample.bindEarnService(app);
        AdEarnCoinMainActivity screen = Robolectric.buildActivity(AdEarnCoinMainActivity.class,
                new Intent().putExtra("from", "test")).setup().get();
        ViewGroup tasks = screen.findViewById(R.id.earn_task_container);
        // The task rows load asynchronously; row 2 is the video task, which the title check
        // confirms before the click.
        waitFor(() -> tasks.getChildCount() == 5);
        TextView title = tasks.getChildAt(2).findViewById(R.id.earn_task_title);
        assertEquals("Watch a video", title.getText().toString());
        tasks.getChildAt(2).findViewById(R.id.earn_task_go).performClick();

        // The player screen is built from the recorded intent and finishes by itself once the
        // video has played.
        ActivityController<IncentiveVideoPlayActivity> play = Robolectric.buildActivity(
                IncentiveVideoPlayActivity.class, started(IncentiveVideoPlayActivity.class)).setup();
        waitFor(() -> play.get().isFinishing());
        // The finished player is taken through the rest of its lifecycle, as the framework would
        // do after finish.
        play.pause().stop().destroy();
        VideoAdDetailActivity card = Robolectric.buildActivity(VideoAdDetailActivity.class,
                started(VideoAdDetailActivity.class)).setup().get();
        card.findViewById(com.cmcm.orion.adsdk.R.id.orion_close).performClick();

        // The dialog is awaited only after the detail card is closed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WinCoinDialog);
        Dialog win = ShadowDialog.getLatestDialog();
        ArrayList<View> coins = new ArrayList<>();
        // The dialog shows the task's 200 coins; 1,200 starting coins plus 200 give the 1400
        // checked next.
        win.getWindow().getDecorView().findViewsWithText(coins, "+200 coins", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, coins.size());
        assertEquals(1400, EarnManagerClient.getInstance().getUserInfo().coin);
        win.dismiss();
    }
}
