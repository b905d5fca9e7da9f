/*
 * Wraps the ad library's IncentiveVideoAd. create builds a fresh ad, routes each of its six
 * callbacks to the delegate's listener, and then starts the load. show plays the ad. The cancelled
 * flag is shared by create, cancel, show and every callback: create clears it, and cancel sets it
 * to silence everything that follows.
 */
package panda.keyboard.emoji.commercial.earncoin.server;

import android.app.Activity;

import com.cmcm.orion.picks.api.IncentiveVideoAd;

/**
 * The earn tasks' reward video: the ad library's IncentiveVideoAd for the placement tag. Once
 * cancelled, the ad's later callbacks are dropped and it is not shown.
 */
public class OrionVideoDelegate extends OrionAd.AdDelegate {
    private IncentiveVideoAd ad;
    private boolean cancelled;

    @Override
    public void create(Activity activity, String tag) {
        // Cleared so that a delegate reused after cancel forwards events again.
        cancelled = false;
        // Replaces any earlier ad. That ad's listener still checks the same cancelled flag.
        ad = new IncentiveVideoAd(activity.getApplicationContext(), tag);
        ad.setIncentiveVideoAdListener(new IncentiveVideoAd.IncentiveBrandVideoAdListener() {
            @Override
            public void onAdShow() {
                if (!cancelled && listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onFinished() {
                if (!cancelled && listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onSkip() {
                if (!cancelled && listener != null) {
                    listener.onSkip();
                }
            }

            @Override
            public void onViewShowFail(String message) {
                if (!cancelled && listener != null) {
                    listener.onViewShowFail(message);
                }
            }

            @Override
            public void onAdLoadFailed(int errorCode) {
                if (!cancelled && listener != null) {
                    listener.onAdLoadFailed(errorCode);
                }
            }

            @Override
            public void onAdLoaded() {
                if (!cancelled && listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
        // The listener is attached before load, so a fast load result is not missed.
        ad.load();
    }

    @Override
    public void show() {
        if (!cancelled && ad != null) {
            ad.show();
        }
    }

    @Override
    public void cancel() {
        // Only sets the flag. The ad keeps loading, but its events are dropped and show does
        // nothing.
        cancelled = true;
    }

    @Override
    public String getDes() {
        // Before create there is no ad, so this and getPkg return null.
        return ad != null ? ad.getDes() : null;
    }

    @Override
    public String getPkg() {
        return ad != null ? ad.getPkgName() : null;
    }
}
