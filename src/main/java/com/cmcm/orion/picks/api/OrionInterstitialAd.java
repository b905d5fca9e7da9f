/*
 * Serves an interstitial built on a native ad request. loadAd either reuses a held ad that is
 * still available or creates a new OrionNativeAd asking for 10 ads. When one arrives, cover and
 * icon caching is started on the TaskScheduler before success is reported to the
 * InterstitialAdListener. showAd passes the held ad, the listener and the show seconds to
 * PicksInterstitialActivity and then drops the ad, so loadAd must run again before the next show.
 * Any load failure also clears the held ad, so isReady turns false.
 */
package com.cmcm.orion.picks.api;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.orion.picks.impl.PicksInterstitialActivity;
import com.cmcm.orion.picks.impl.cache.FileCacheLoader;
import com.cmcm.orion.utils.Logger;
import com.cmcm.orion.utils.TaskScheduler;

public class OrionInterstitialAd {

    private static final String TAG = "OrionInterstitialAd";

    /**
     * Placement id passed to every OrionNativeAd this class creates.
     */
    private String mPosId;
    /**
     * The ad currently held; null before the first load, after showAd and after any failure, and
     * isReady and showAd both depend on it.
     */
    private OrionNativeAd mOrionNativeAd;

    private Context mContext;

    private InterstitialAdListener mInterstitialAdListener;

    /**
     * Seconds passed to the interstitial activity. It stays 0 until setShowTimeMillis gets a
     * positive value, which always becomes SHOW_TIME_SECONDS, e.g. 5000 gives 3 and 1 also gives
     * 3.
     */
    private int mShowSeconds;
    private static final int SHOW_TIME_SECONDS = 3;

    public OrionInterstitialAd(Context context, String posid){
        mContext = context;
        mPosId = posid;
    }

    public void loadAd() {
        Logger.info(TAG, mPosId + " loadAd");

        // A held ad that still reports available is reused without a network request; otherwise a
        // fresh OrionNativeAd is made, since one instance may only be loaded once.
        if (mOrionNativeAd != null && mOrionNativeAd.isAvailable()) {
            notifyOnLoaded();
        } else {
            OrionNativeAd nativeAd = new OrionNativeAd(mPosId);
            nativeAd.setRequestAdNum(10);
            nativeAd.setListener(new OrionNativeAd.OrionNativeListener() {
                @Override
                public void onAdLoaded(final OrionNativeAd ad) {
                    mOrionNativeAd = ad;
                    if (mOrionNativeAd != null) {
                        TaskScheduler.prepare();
                        // The image step runs through TaskScheduler.post and reports loaded only
                        // if the ad has a non-empty cover image URL; otherwise it reports -1,
                        // which also clears mOrionNativeAd.
                        TaskScheduler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (loadNativeInterstitialImage()) {
                                    notifyOnLoaded();
                                } else {
                                    notifyOnLoadFailed(-1);
                                }
                            }
                        });
                    } else {
                        // Calls this listener's own onFailed, so a null ad ends in
                        // notifyOnLoadFailed(-1).
                        onFailed(-1);
                    }
                }

                @Override
                public void onFailed(int code) {
                    notifyOnLoadFailed(code);
                }

            });
            nativeAd.load();
        }
    }

    private void notifyOnLoaded() {
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onAdLoaded();
        }
    }

    private void notifyOnLoadFailed(int code) {
        // Clearing here makes isReady false and turns showAd into a no-op until a later load
        // succeeds.
        mOrionNativeAd = null;
        if (mInterstitialAdListener != null) {
            mInterstitialAdListener.onAdLoadFailed(code);
        }
    }

    public void setInterstitialOverClickEnable(boolean enable) {
    }

    /**
     * Only the sign of millis matters; its size is ignored.
     */
    public void setShowTimeMillis(int millis) {
        // any positive duration uses the fixed show time
        if (millis > 0) {
            mShowSeconds = SHOW_TIME_SECONDS;
        } else {
            mShowSeconds = 0;
        }
    }

    public boolean isReady() {
        return !(mOrionNativeAd == null
                || !mOrionNativeAd.isAvailable());
    }

    public void showAd() {
        if (mOrionNativeAd != null) {
            PicksInterstitialActivity.launch(mContext, mOrionNativeAd, mInterstitialAdListener, mShowSeconds);
            // Dropping the reference after launch means a second showAd does nothing until the
            // next successful load.
            mOrionNativeAd = null;
        }

    }

    /**
     * The result depends only on the cover URL being non-empty, not on what either load call does;
     * the icon load is started even when the icon URL is empty.
     */
    public boolean loadNativeInterstitialImage() {
        boolean result;

        Logger.info("ORIONADSDK", "loadNativeInterstitial");

        if (mOrionNativeAd != null
                && !TextUtils.isEmpty(mOrionNativeAd.getCoverImageUrl())) {
            FileCacheLoader.load(mContext, mOrionNativeAd.getCoverImageUrl(),
                    false, null);
            FileCacheLoader.load(mContext, mOrionNativeAd.getIconUrl(),
                    false, null);

            result = true;
        } else {
            result = false;
            Logger.info("ORIONADSDK", "interstitial ad  cover image is null");
        }

        return result;
    }


    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.mInterstitialAdListener = interstitialAdListener;
    }

}
