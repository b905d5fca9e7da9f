package panda.keyboard.emoji.commercial;

import android.app.Activity;

/**
 * The host's hooks around the lucky wheel and its ads. By default the host intercepts nothing.
 */
public class RewardSDKInterceptor {
    public void onLotteryCreate(Activity activity) {
    }

    public void onLotteryDestroy() {
    }

    public boolean shouldInterceptLotteryAd(int region) {
        return false;
    }

    public boolean tryInterceptLotteryAd(int region) {
        return false;
    }
}
