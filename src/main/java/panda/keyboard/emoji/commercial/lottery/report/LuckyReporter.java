package panda.keyboard.emoji.commercial.lottery.report;

import panda.keyboard.emoji.commercial.ClickEvents;
import panda.keyboard.emoji.commercial.RewardSdk;

/**
 * Reports what the lucky wheel shows through the host's env: the entry it was opened from, then
 * "2" to "10" for its outcomes and clicks.
 */
public class LuckyReporter {
    private static final LuckyReporter INSTANCE = new LuckyReporter();

    public static LuckyReporter getInstance() {
        return INSTANCE;
    }

    public void reportLuckBoxShow(String action) {
        RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_LUCKYBOX_SHOW, "action", action);
    }
}
