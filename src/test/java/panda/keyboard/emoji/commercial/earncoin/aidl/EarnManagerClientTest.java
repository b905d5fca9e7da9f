package panda.keyboard.emoji.commercial.earncoin.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.RewardsExample;
import panda.keyboard.emoji.commercial.earncoin.server.AdCallback;
import panda.keyboard.emoji.commercial.earncoin.server.OrionAd;
import panda.keyboard.emoji.commercial.earncoin.widget.LoadingDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.WinCoinDialog;
import stubserver.RewardsServer;

/** Earning coins with a reward video: the loading dialog, the task and the coins dialog. */
@RunWith(RobolectricTestRunner.class)
public class EarnManagerClientTest {
    private final EarnManagerClient client = EarnManagerClient.getInstance();
    private final Ad ad = new Ad();
    private int failed;
    private int closed;

    /** A test's reward video, played by hand. */
    static class Ad extends OrionAd.AdDelegate {
        boolean shown;
        boolean cancelled;

        OrionAd.AdListener listener() {
            return listener;
        }

        @Override
        public void create(Activity activity, String tag) {
        }

        @Override
        public void show() {
            shown = true;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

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
    public void aWatchedVideoSendsItsTaskAndShowsTheCoinsItEarned() throws Exception {
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        ad.listener().onAdLoaded();
        assertTrue(ad.shown);
        assertFalse(loading.isShowing());
        ad.listener().onFinished();
        RewardsExample.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WinCoinDialog);
        Dialog win = ShadowDialog.getLatestDialog();
        assertEquals("+200 coins", firstText(win.getWindow().getDecorView()));
        assertEquals(1400, client.getUserInfo().coin);
        win.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(1, closed);
        assertEquals(0, failed);
    }

    @Test
    public void onlyTheFirstPressOfBackCancelsTheLoadingVideo() {
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, closed);
        assertFalse(ad.cancelled);
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(ad.cancelled);
        assertFalse(loading.isShowing());
        assertEquals(1, failed);
        assertEquals(1, closed);
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
