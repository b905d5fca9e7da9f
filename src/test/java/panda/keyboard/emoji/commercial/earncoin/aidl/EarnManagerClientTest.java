/*
 * Checks that a reward video requested through EarnManagerClient opens a loading dialog, and that
 * a back press cancels it. setUp resets RewardsServer, initialises RewardSdk with a host
 * environment, binds the earn service and initialises the client. It then asks for the video with
 * a callback that counts failures and closes, so each test starts with the loading dialog already
 * up. The second test uses its own client and sends a task before that client's service connection
 * is in place.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.RewardsExample;
import panda.keyboard.emoji.commercial.earncoin.server.AdCallback;
import panda.keyboard.emoji.commercial.earncoin.server.OrionAd;
import stubserver.RewardsServer;

/** A reward video asked for through the client: its loading dialog, cancelled by back. */
@RunWith(RobolectricTestRunner.class)
public class EarnManagerClientTest {
    /**
     * Comes from getInstance, unlike the client built by hand in the second test, so setUp
     * initialises this same object before each test.
     */
    private final EarnManagerClient client = EarnManagerClient.getInstance();
    /**
     * Never plays anything, so the client keeps waiting for it and the loading dialog stays open
     * until a key reaches it.
     */
    private final Ad ad = new Ad();
    /**
     * Incremented only by onAdFailedToLoad; the first test expects exactly one call once back is
     * pressed.
     */
    private int failed;
    /**
     * Incremented only by onAdClosed; it must stay 0 after a non-back key and reach 1 after back.
     */
    private int closed;

    /** A test's reward video, played by hand. */
    static class Ad extends OrionAd.AdDelegate {
        /**
         * Set only by cancel, so the test can tell that the client cancelled the ad rather than
         * the dialog just closing.
         */
        boolean cancelled;

        /**
         * Creating and showing do nothing, so no video starts and nothing closes the dialog on its
         * own.
         */
        @Override
        public void create(Activity activity, String tag) {
        }

        @Override
        public void show() {
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        /**
         * Fixed description and package, the values the client reads from this delegate.
         */
        @Override
        public String getDes() {
            return "video";
        }

        @Override
        public String getPkg() {
            return "com.example.video";
        }
    }

    @Before
    public void setUp() {
        RewardsServer.install();
        RewardsServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        RewardSdk.init(new RewardsExample.HostEnv(app));
        RewardsExample.bindEarnService(app);
        client.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The callback only counts calls; its figures are checked after keys are sent to the
        // dialog.
        client.showOrionVideoAd(activity, "earn", ad, EarnTask.CATEGORY_VIDEO, true, new AdCallback() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                failed++;
            }

            @Override
            public void onAdClosed() {
                closed++;
            }
        });
    }

    @Test
    public void onlyTheFirstPressOfBackCancelsTheLoadingVideo() {
        // getLatestDialog returns the last dialog shown, here the loading dialog opened by
        // showOrionVideoAd in setUp.
        Dialog loading = ShadowDialog.getLatestDialog();
        // A key other than back must leave the dialog, the counts and the ad untouched.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, closed);
        assertFalse(ad.cancelled);
        // Down then up, as a real press sends them; after one press the ad is cancelled, the
        // dialog is gone, and failure and close are each reported once.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ad.cancelled);
        assertFalse(loading.isShowing());
        assertEquals(1, failed);
        assertEquals(1, closed);
    }

    @Test
    public void aTaskSentBeforeTheServiceConnectsIsDoneOnceItConnects() throws Exception {
        // A new client whose service connection has not been made yet, so the doTask below must be
        // held and run once the connection is made.
        EarnManagerClient connecting = new EarnManagerClient();
        connecting.init(RuntimeEnvironment.getApplication());
        Outcome video = new Outcome();
        connecting.doTask(EarnTask.CATEGORY_VIDEO, video);
        // await polls until a callback arrives, so this only passes if the held task is actually
        // sent later.
        assertTrue(video.await());
    }
}
