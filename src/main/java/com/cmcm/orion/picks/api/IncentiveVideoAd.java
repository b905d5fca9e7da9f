package com.cmcm.orion.picks.api;

import android.content.Context;
import android.view.View;

import com.cmcm.orion.picks.impl.IncentiveVideoPlayActivity;

/**
 * A reward video: a brand video card ad loaded for a position and shown full screen
 * (IncentiveVideoPlayActivity, then the end card VideoAdDetailActivity). The listener hears the
 * load, the show, a skip, the end (when the end card closes) and the failures.
 */
public class IncentiveVideoAd {
    public interface IncentiveBrandVideoAdListener {
        void onAdShow();

        void onFinished();

        void onSkip();

        void onViewShowFail(String message);

        void onAdLoadFailed(int errorCode);

        void onAdLoaded();
    }

    private final Context mContext;
    private final BrandVideoCardAd mAd;
    private IncentiveBrandVideoAdListener mListener;

    public IncentiveVideoAd(Context context, String posId) {
        mContext = context;
        // No listener of its own: the play screen sets the card's listener when it shows it.
        mAd = new BrandVideoCardAd(context, posId, null);
    }

    public void setIncentiveVideoAdListener(IncentiveBrandVideoAdListener listener) {
        mListener = listener;
    }

    /** After how many milliseconds of play the video may be skipped. */
    public void setDelayShowSkipMs(long delayMs) {
        mAd.setShowSkipDelayMS(delayMs);
    }

    /** Whether a skip asks the viewer first. */
    public void setShowSkipDialog(boolean show) {
        mAd.setShowSkipDialog(show);
    }

    public void load() {
        mAd.load(new BrandVideoCardAd.BrandVideoCardAdLoadListener() {
            @Override
            public void onLoadSuccess(View splashView, int appShowType) {
                if (mListener != null) {
                    mListener.onAdLoaded();
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (mListener != null) {
                    mListener.onAdLoadFailed(errorCode);
                }
            }
        });
    }

    public boolean canShow() {
        return mAd.canShow();
    }

    /** Opens the video full screen; false when no loaded ad can be shown. */
    public boolean show() {
        if (!canShow()) {
            if (mListener != null) {
                mListener.onViewShowFail("no ad to show");
            }
            return false;
        }
        IncentiveVideoPlayActivity.setAdListener(mListener);
        return IncentiveVideoPlayActivity.launch(mContext, mAd);
    }

    public String getDes() {
        return mAd.getDes();
    }

    public String getPkgName() {
        return mAd.getPkgName();
    }
}
