/*
 * Opens the withdraw-record screen against the stub rewards server, whose 17 records come 15 to a
 * page, and checks paging, the request sent on pause, the two exit buttons, and retrying after a
 * failed load. The overridden getHost reads serverDown on each call, so flipping the field between
 * the failed load and the retry sends requests to an unreachable host and then back to the stub
 * server. Request counts start from an index in the shared log so that traffic from before the
 * step being checked is ignored.
 */
package panda.keyboard.emoji.commercial.earncoin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.RewardsExample;
import panda.keyboard.emoji.commercial.earncoin.widget.LoadingRetryView;
import stubserver.RewardsServer;
import stubserver.StubServer;

/** The withdraw records: 17 past withdrawals in pages of 15, a failed load and its retry. */
@RunWith(RobolectricTestRunner.class)
public class WithDrawRecordActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read by the overridden getHost on every request, so a change takes effect at the next load.
     */
    private boolean serverDown;
    private ActivityController<WithDrawRecordActivity> controller;
    private RecyclerView list;
    private LoadingRetryView loadingRetry;

    @Before
    public void setUp() {
        RewardsServer.install();
        RewardsServer.reset();
        RewardSdk.init(new RewardsExample.HostEnv(app) {
            @Override
            public String getHost() {
                return serverDown ? "http://down.example" : super.getHost();
            }
        });
    }

    private void open() {
        controller = Robolectric.buildActivity(WithDrawRecordActivity.class).setup();
        list = controller.get().findViewById(R.id.withdraw_record_list);
        loadingRetry = controller.get().findViewById(R.id.loading_retry_container);
    }

    private int rows() {
        // Before any adapter is attached the row count is zero.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The requests since from that hold every part. */
    private static int count(List<String> requests, int from, String... parts) {
        int n = 0;
        // subList from the given index skips requests logged before the step being measured.
        for (String request : requests.subList(from, requests.size())) {
            boolean all = true;
            for (String part : parts) {
                // A request counts only if it holds every part; with no parts at all, each request
                // would count.
                all &= request.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    @Test
    public void pagesThroughTheRecordsThenGoesBackOrClosesToTheEarnScreen() throws Exception {
        List<String> requests = StubServer.start().requests;
        int from = requests.size();
        open();
        RewardsExample.waitFor(() -> rows() == 15);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.withdraw_content).getVisibility());
        assertFalse(loadingRetry.isShown());
        // Scrolling towards the end of the first page leads to the load of page 2; the loop allows
        // up to 200 passes of 50 ms looper time and 10 ms real time.
        list.smoothScrollToPosition(14);
        for (int i = 0; i < 200 && rows() < 17; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals(17, rows());
        // Scrolling to row 16 and idling lets the layout manager create that row's view, so
        // findViewByPosition can return it.
        list.scrollToPosition(16);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Paid", ((TextView) list.getLayoutManager().findViewByPosition(16)
                .findViewById(R.id.withdraw_record_status)).getText().toString());
        // The 17 records are 15 plus 2, so exactly one page-2 request is expected and no request
        // for page 3.
        assertEquals(1, count(requests, from, "/coin/record", "page=2"));
        assertEquals(0, count(requests, from, "/coin/record", "page=3"));

        final int paused = requests.size();
        controller.pause();
        // Pausing sends a request with kind=1 and the screen's name as its page parameter, and
        // exactly one of them is expected.
        RewardsExample.waitFor(() -> count(requests, paused, "kind=1", "page=WithDrawRecordActivity") == 1);
        controller.resume();
        // The close button opens the main earn screen, while back only finishes this one.
        controller.get().findViewById(R.id.withdraw_close).performClick();
        assertEquals(AdEarnCoinMainActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.get().findViewById(R.id.withdraw_back).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aFailedLoadShowsRetryWhichLoadsAgain() throws Exception {
        serverDown = true;
        open();
        TextView retry = controller.get().findViewById(R.id.sdk_reward_tv_retry_earn_coin);
        RewardsExample.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // After the failed load the content stays hidden while the retry text shows.
        assertEquals(View.GONE, controller.get().findViewById(R.id.withdraw_content).getVisibility());
        serverDown = false;
        // Clicking the loading-retry container starts the load again and hides the retry text at
        // once, before the new load completes.
        loadingRetry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        RewardsExample.waitFor(() -> rows() == 15);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.withdraw_content).getVisibility());
    }
}
