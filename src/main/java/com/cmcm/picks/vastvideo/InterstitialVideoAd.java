/*
 * Launches the full-screen player for a loaded VAST ad, handing a fresh VastAdController and an
 * optional progress listener to IncentiveVideoPlayActivity through its static setters.
 */
package com.cmcm.picks.vastvideo;

import android.content.Context;
import android.content.Intent;

public class InterstitialVideoAd extends VastAd {

    public InterstitialVideoAd(Context context, String mSlotId) {
        super(context, mSlotId);
    }

    /**
     * The listener is kept in a static field of the activity, so it covers later shows as well.
     */
    public void setShowVideoListener(VastVideoProgressListener videoProgressListener) {
        IncentiveVideoPlayActivity.setProgressListener(videoProgressListener);
    }

    /**
     * Builds a controller starting at position 0 and sets it on the activity before starting it;
     * the new-task flag allows a non-activity context. Returns true whenever canShow() passes,
     * whether or not a context was set.
     */
    public boolean show() {
        if (canShow()) {
            if (context != null) {
                VastAdController adController = new VastAdController(getVastModel());
                adController.setPlayPosition(0);
                Intent intent = new Intent(context, IncentiveVideoPlayActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IncentiveVideoPlayActivity.setAdController(adController);
                context.startActivity(intent);
                recordShow();
            }
            return true;
        }
        return false;
    }
}
