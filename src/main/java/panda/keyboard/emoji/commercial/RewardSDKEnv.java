package panda.keyboard.emoji.commercial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;

import java.util.List;

/**
 * What the host app hands to the module: its context and UI helpers, the rewards server's address,
 * ad placements, task priorities, switches and the event sink.
 */
public interface RewardSDKEnv {
    /** Base address of the rewards server, e.g. "http://rewards.example"; paths are appended. */
    String getHost();

    int dp2px(float dp);

    Context getApplicationContext();

    Context getFontContextWrapper(Context base);

    String getGamePosID();

    /** Ad placement ids of the lucky wheel; index 2 is the native ad, index 3 is preloaded. */
    List<String> getLotteryAdMobID();

    int getNavigationBarHeight();

    int getAdvideoPriority();

    int getNewsPriority();

    int getWheelPriority();

    int getNewerPriority();

    int getApplythemePriority();

    int getGamePriority();

    Animation getProgressAnimation();

    boolean getTableEarnCashSwitch();

    boolean isNewUserGiftShortCut();

    void setNewerGiftGetFlag(boolean got);

    boolean isNetworkAvailable();

    /** Report sink: an event name and its key/value pairs. */
    void onClick(boolean realtime, String event, String... keyValues);

    void runOnUIThread(Runnable runnable);

    void runOnUIThreadDelayed(Runnable runnable, long delayMillis);

    void setBackgroundCompat(View view, Drawable drawable);
}
