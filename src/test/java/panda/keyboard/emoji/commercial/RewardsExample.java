/*
 * Plays the host app for the rewards module. start() installs the rewards server, initializes
 * RewardSdk with HostEnv and binds the module's earn service, in that order. Only then does it
 * build the main earn activity, so the env and the bound service exist before the activity is
 * created. run() waits until the task container has children and then prints every non-empty text
 * in the window's view tree. HostEnv answers the module with fixed values and sends UI work to a
 * main-looper Handler, so that work runs only when waitFor idles the main looper.
 */
package panda.keyboard.emoji.commercial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import panda.keyboard.emoji.commercial.earncoin.AdEarnCoinMainActivity;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerService;
import stubserver.RewardsServer;

/**
 * The rewards module's example, the host app's part (see README): it hands the module its env,
 * pointed at the rewards server's stand-in, and opens the main earn screen, whose texts it prints.
 * Run: mvn -q test -Dtest=RewardsExample -Dtest.redirect=false
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsExample {

    @Test
    public void run() throws Exception {
        final AdEarnCoinMainActivity activity = start();
        final ViewGroup tasks = activity.findViewById(panda.keybaord.emoji.commercial.R.id.earn_task_container);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once at least one task view has been added to the container.
                return tasks.getChildCount() > 0;
            }
        });
        System.out.println("Main earn screen:");
        printTexts(activity.getWindow().getDecorView());
    }

    /** What the host does: the env, the earn service bound as a device binds it, the screen. */
    public static AdEarnCoinMainActivity start() {
        RewardsServer.install();
        Application app = RuntimeEnvironment.getApplication();
        RewardSdk.init(new HostEnv(app));
        bindEarnService(app);
        return Robolectric.buildActivity(AdEarnCoinMainActivity.class,
                new Intent().putExtra("from", "example")).setup().get();
    }

    /** Robolectric answers bindService only for a service it is given: the module's own. */
    public static void bindEarnService(Application app) {
        // Robolectric answers only a bind whose intent equals this one, action and package
        // included, and it answers with the binder of the service set up here.
        Intent intent = new Intent("android.service.aidl.EarnMangerService").setPackage(app.getPackageName());
        EarnManagerService service = Robolectric.setupService(EarnManagerService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, EarnManagerService.class), service.onBind(intent));
    }

    /** Runs the main thread until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs all due main-thread tasks and then sleeps 20 ms so work on other
            // threads can arrive. The condition is checked before the first idle, so a condition
            // that already holds returns at once.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // Depth-first walk: a TextView with non-empty text is printed with an indent, and a
        // ViewGroup recurses into every child in order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The host app's env: its context and helpers, the rewards server's address, its settings. */
    public static class HostEnv implements RewardSDKEnv {
        private final Context context;
        /**
         * Bound to the main looper, so work posted through runOnUIThread runs only when that
         * looper is idled.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        /** The events reported, as "event key=value ...". */
        public final List<String> events = new ArrayList<>();

        public HostEnv(Context context) {
            // Keeps the application context rather than the one passed in, so an activity given
            // here is not held.
            this.context = context.getApplicationContext();
            // the host sets up the ad library it embeds at its start: the module reads its user data
            AdSdk.applicationInit(this.context, "905", "", false, true);
        }

        @Override
        public String getHost() {
            // Points the module at the installed rewards server over plain HTTP.
            return "http://" + RewardsServer.HOST;
        }

        @Override
        public int dp2px(float dp) {
            // Scales dp by the display density and rounds the result: 48 dp at density 1.5 gives
            // 72 px, and 0.5 px rounds up to 1.
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }

        @Override
        public Context getApplicationContext() {
            return context;
        }

        @Override
        public Context getFontContextWrapper(Context base) {
            // No font wrapping: the base context is returned as it is.
            return base;
        }

        @Override
        public String getGamePosID() {
            return "2001";
        }

        @Override
        public List<String> getLotteryAdMobID() {
            return Arrays.asList("1101", "1102", "1103", "1104");
        }

        @Override
        public int getNavigationBarHeight() {
            return 0;
        }

        /**
         * Fixed priorities for the task kinds, from 1 for the newer task to 6 for apply-theme,
         * with no two alike.
         */
        @Override
        public int getAdvideoPriority() {
            return 3;
        }

        @Override
        public int getNewsPriority() {
            return 5;
        }

        @Override
        public int getWheelPriority() {
            return 2;
        }

        @Override
        public int getNewerPriority() {
            return 1;
        }

        @Override
        public int getApplythemePriority() {
            return 6;
        }

        @Override
        public int getGamePriority() {
            return 4;
        }

        @Override
        public Animation getProgressAnimation() {
            // A full turn about the view's own centre, at half its width and half its height.
            return new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        @Override
        public boolean getTableEarnCashSwitch() {
            return false;
        }

        @Override
        public boolean isNewUserGiftShortCut() {
            return false;
        }

        @Override
        public void setNewerGiftGetFlag(boolean got) {
        }

        @Override
        public boolean isNetworkAvailable() {
            // Delegates to RewardSdk's networking helper instead of checking connectivity here.
            return RewardSdk.getNetworking().isNetworkAvailable();
        }

        @Override
        public void onClick(boolean realtime, String event, String... keyValues) {
            // Records each event with its key-value arguments. For example, event "open" with "a",
            // "1" is stored as "open [a, 1]". The realtime flag is not kept.
            events.add(event + " " + Arrays.toString(keyValues));
        }

        @Override
        public void runOnUIThread(Runnable runnable) {
            handler.post(runnable);
        }

        @Override
        public void runOnUIThreadDelayed(Runnable runnable, long delayMillis) {
            // The delay is handled by the main-looper handler, so the runnable runs only when that
            // looper is idled after its time has come.
            handler.postDelayed(runnable, delayMillis);
        }

        @Override
        public void setBackgroundCompat(View view, Drawable drawable) {
            view.setBackground(drawable);
        }
    }
}
