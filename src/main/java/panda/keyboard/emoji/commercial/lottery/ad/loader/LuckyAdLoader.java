package panda.keyboard.emoji.commercial.lottery.ad.loader;

import com.cmcm.orion.picks.api.InterstitialAdListener;
import com.cmcm.orion.picks.api.OrionInterstitialAd;

import panda.keyboard.emoji.commercial.RewardSdk;

/**
 * The lucky wheel's bonus-round ad: an interstitial of the ad library for the placement at index 1
 * of the env's lottery ad ids. It is loaded ahead, shown once, and loaded again when the wheel
 * comes back.
 */
public class LuckyAdLoader implements InterstitialAdListener {
    private static final LuckyAdLoader INSTANCE = new LuckyAdLoader();

    private OrionInterstitialAd interstitialAd;
    private boolean loading;
    private boolean loaded;

    public static LuckyAdLoader getInstance() {
        return INSTANCE;
    }

    /** Starts a load unless an ad is loaded or loading. */
    public synchronized void loadAd() {
        if (loading || loaded) {
            return;
        }
        interstitialAd = new OrionInterstitialAd(RewardSdk.getRewardSDKEnv().getApplicationContext(),
                RewardSdk.getRewardSDKEnv().getLotteryAdMobID().get(1));
        interstitialAd.setInterstitialAdListener(this);
        loading = true;
        interstitialAd.loadAd();
    }

    public void onResume() {
        loadAd();
    }

    public synchronized boolean isLoaded() {
        return loaded;
    }

    /** Shows the loaded ad; false when none is loaded. */
    public synchronized boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        interstitialAd.showAd();
        return true;
    }

    /**
     * The server's isVideoFirst. No reward video is loaded here yet (the ad library's video is
     * issue 10), so the interstitial is the only ad and nothing comes before it.
     */
    public void setpriority(int isVideoFirst) {
    }

    @Override
    public synchronized void onAdLoaded() {
        loading = false;
        loaded = true;
    }

    @Override
    public synchronized void onAdLoadFailed(int code) {
        loading = false;
        loaded = false;
    }

    @Override
    public void onAdDisplayed() {
    }

    @Override
    public void onAdClicked() {
    }

    @Override
    public void onAdDismissed() {
    }
}
