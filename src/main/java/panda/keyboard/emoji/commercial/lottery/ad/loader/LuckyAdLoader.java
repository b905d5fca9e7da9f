package panda.keyboard.emoji.commercial.lottery.ad.loader;

import com.cmcm.orion.picks.api.IncentiveVideoAd;
import com.cmcm.orion.picks.api.InterstitialAdListener;
import com.cmcm.orion.picks.api.OrionInterstitialAd;

import panda.keyboard.emoji.commercial.RewardSdk;

/**
 * The lucky wheel's bonus-round ad: an interstitial of the ad library for the placement at index 1
 * of the env's lottery ad ids, or, while the server puts the video first and one is loaded, the ad
 * library's reward video for the placement at index 0. Each is loaded ahead, shown once, and loaded
 * again when the wheel comes back.
 */
public class LuckyAdLoader implements InterstitialAdListener {
    private static final LuckyAdLoader INSTANCE = new LuckyAdLoader();

    private OrionInterstitialAd interstitialAd;
    private boolean loading;
    private boolean loaded;
    private IncentiveVideoAd video;
    private boolean videoFirst;
    private boolean videoLoading;

    public static LuckyAdLoader getInstance() {
        return INSTANCE;
    }

    /** Starts a load unless an ad is loaded or loading; with the video first, the video's too. */
    public synchronized void loadAd() {
        if (videoFirst && !videoLoading && (video == null || !video.canShow())) {
            video = new IncentiveVideoAd(RewardSdk.getRewardSDKEnv().getApplicationContext(),
                    RewardSdk.getRewardSDKEnv().getLotteryAdMobID().get(0));
            video.setIncentiveVideoAdListener(new IncentiveVideoAd.IncentiveBrandVideoAdListener() {
                @Override
                public void onAdLoaded() {
                    videoLoading = false;
                }

                @Override
                public void onAdLoadFailed(int errorCode) {
                    videoLoading = false;
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onFinished() {
                }

                @Override
                public void onSkip() {
                }

                @Override
                public void onViewShowFail(String message) {
                }
            });
            videoLoading = true;
            video.load();
        }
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
        return loaded || videoFirst && video != null && video.canShow();
    }

    /** Shows the loaded ad, the video first when the server asks so; false when none is loaded. */
    public synchronized boolean showAd() {
        if (videoFirst && video != null && video.canShow()) {
            IncentiveVideoAd shown = video;
            video = null;
            return shown.show();
        }
        if (!loaded) {
            return false;
        }
        loaded = false;
        interstitialAd.showAd();
        return true;
    }

    /** The server's isVideoFirst: 1 puts the reward video, when one is loaded, before the interstitial. */
    public synchronized void setPriority(int isVideoFirst) {
        videoFirst = isVideoFirst == 1;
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
