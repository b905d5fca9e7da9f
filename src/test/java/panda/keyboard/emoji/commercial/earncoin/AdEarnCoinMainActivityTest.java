/*
 * Drives the main earn screen the way the host opens it, through RewardsExample.start after a
 * reset of the stub rewards server, then checks what it shows and what each task row launches.
 * setUp waits until the five task rows, the 1,200 balance and a non-empty notice have all arrived,
 * so each test starts from a fully loaded screen. The tests address rows by index, so they depend
 * on the fixed task order and on the reset before each test, because one test completes a task and
 * raises the balance.
 */
package panda.keyboard.emoji.commercial.earncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardsExample;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerClient;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTask;
import panda.keyboard.emoji.commercial.earncoin.aidl.Outcome;
import stubserver.RewardsServer;
import stubserver.StubServer;

/** The main earn screen, opened as the host opens it, with the earn service and the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdEarnCoinMainActivityTest {
    private AdEarnCoinMainActivity activity;
    private ViewGroup tasks;
    private TextView balance;
    private TextView notice;

    @Before
    public void setUp() throws Exception {
        // install comes before reset, and the reset before every test matters because
        // aChangedBalanceIsShownAgainWithTheTasks raises the balance to 1,500 while the wait below
        // expects 1,200.
        RewardsServer.install();
        RewardsServer.reset();
        activity = RewardsExample.start();
        tasks = activity.findViewById(R.id.earn_task_container);
        balance = activity.findViewById(R.id.earn_coin_balance);
        notice = activity.findViewById(R.id.earn_coin_notice);
        // The views are found at once but filled in asynchronously, so waiting on all three
        // conditions keeps a test from reading a half-loaded screen.
        RewardsExample.waitFor(() -> tasks.getChildCount() == 5 && balance.getText().toString().equals("1,200")
                && notice.length() > 0);
    }

    /**
     * Finds a view inside the i-th task row, counted in display order from 0 for the new-user gift
     * to 4 for the theme task.
     */
    private TextView row(int i, int id) {
        return tasks.getChildAt(i).findViewById(id);
    }

    @Test
    public void showsTheBalanceAndTheTasksInPriorityOrderEachOpeningItsScreen() {
        // The row indexes clicked below follow this order: 1 is the wheel, 0 the gift and 3 the
        // game.
        String[] titles = {"New user gift", "Lucky wheel", "Watch a video", "Play a game", "Apply a theme"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], row(i, R.id.earn_task_title).getText().toString());
        }
        assertEquals("+100 coins", row(3, R.id.earn_task_coins).getText().toString());
        assertTrue(notice.getText().toString().startsWith("Lily withdrew"));

        row(1, R.id.earn_task_go).performClick();
        Intent wheel = shadowOf(activity).getNextStartedActivity();
        assertEquals("panda.keyboard.emoji.commercial.lottery.ui.LotteryActivity", wheel.getComponent().getClassName());
        assertEquals(0, wheel.getIntExtra("key_from", -1));
        // The wheel screen receives key_from 0 and the whole task as a Parcelable extra, here with
        // 5 remaining times.
        assertEquals(5, wheel.<EarnTask>getParcelableExtra("task").remainingTimes);

        row(0, R.id.earn_task_go).performClick();
        Intent bonus = shadowOf(activity).getNextStartedActivity();
        assertEquals("panda.keyboard.emoji.commercial.earncoin.BonusGetActivity", bonus.getComponent().getClassName());
        // The gift row opens the bonus screen in the same mode BonusGetActivityTest uses for
        // claiming the new-user gift: 5000 coins with show_get_cash set.
        assertEquals(5000, bonus.getIntExtra("coins", 0));
        assertTrue(bonus.getBooleanExtra("show_get_cash", false));

        row(3, R.id.earn_task_go).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals("panda.keyboard.emoji.commercial.game.H5GameActivity", game.getComponent().getClassName());
        assertEquals(102, game.getIntExtra("tid", 0));
    }

    @Test
    public void aChangedBalanceIsShownAgainWithTheTasks() throws Exception {
        Outcome done = new Outcome();
        // Completing the apply-theme task through the client, outside the screen, adds 300 coins:
        // 1,200 becomes the 1,500 awaited below.
        EarnManagerClient.getInstance().doTask(EarnTask.CATEGORY_APPLY_THEME, done);
        assertTrue(done.await());
        // Notifies the client's listeners of the user-info change, which is how the open screen
        // learns of the new balance and task state in this test.
        EarnManagerClient.getInstance().notifyUpdateUserInfo(null);
        // The theme task is row 4; once it is done its button is disabled and reads Done, while
        // the untouched gift row stays enabled.
        RewardsExample.waitFor(() -> balance.getText().toString().equals("1,500") && !row(4, R.id.earn_task_go).isEnabled());
        assertEquals("Done", row(4, R.id.earn_task_go).getText().toString());
        assertTrue(row(0, R.id.earn_task_go).isEnabled());
    }

    @Test
    public void aFirstClickOnAScoreAdOpensTheScreenAndCallsItsTrackingAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The starter is called with the application rather than an activity, and Android needs a
        // new-task flag to start an activity from such a context, which the nonzero-flags check
        // covers.
        AdEarnCoinMainActivity.start(app, "1", "http://" + RewardsServer.HOST + "/track/open", 1);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AdEarnCoinMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("from"));
        assertFalse(intent.getFlags() == 0);
        // The tracking address is fetched asynchronously, so the wait polls the stub server's
        // request log until the path shows up.
        RewardsExample.waitFor(() -> StubServer.start().requests.toString().contains("/track/open"));
    }
}
