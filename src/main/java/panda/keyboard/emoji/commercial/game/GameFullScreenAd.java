package panda.keyboard.emoji.commercial.game;

import com.cmcm.orion.picks.api.InterstitialAdListener;
import com.cmcm.orion.picks.api.OrionInterstitialAd;

import panda.keyboard.emoji.commercial.RewardSdk;

/**
 * The H5 game's full-screen ad: the ad library's interstitial on the game's ad position. The game
 * page asks for it between rounds; once an ad is closed, the next one loads.
 */
public class GameFullScreenAd {
    private static OrionInterstitialAd sAd;

    /** A new ad for a game screen that opens. */
    public static synchronized void init() {
        sAd = new OrionInterstitialAd(RewardSdk.getRewardSDKEnv().getApplicationContext(),
                RewardSdk.getRewardSDKEnv().getGamePosID());
        sAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdLoadFailed(int code) {
            }

            @Override
            public void onAdDisplayed() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdDismissed() {
                loadAd();
            }
        });
    }

    public static synchronized void loadAd() {
        if (sAd != null && !sAd.isReady()) {
            sAd.loadAd();
        }
    }

    /** Shows a loaded ad; without one it loads one for the next request. */
    public static synchronized void showAd() {
        if (sAd == null) {
            return;
        }
        if (sAd.isReady()) {
            sAd.showAd();
        } else {
            sAd.loadAd();
        }
    }
}
