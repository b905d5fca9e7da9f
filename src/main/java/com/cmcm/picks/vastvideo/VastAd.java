/*
 * Loads a VAST video ad in two steps: an AdLoadRequest for the slot, then MaterialLoader for the
 * first ad it returns. The second step yields the VastModel that canShow and recordShow rely on. A
 * failure in either step reaches the caller's onFailed, and a failed request is posted to the main
 * thread.
 */
package com.cmcm.picks.vastvideo;

import android.content.Context;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.impl.MaterialLoader;
import com.cmcm.orion.picks.impl.VastModel;
import com.cmcm.orion.picks.internal.AdLoadRequest;
import com.cmcm.orion.picks.internal.AdReporter;
import com.cmcm.orion.picks.internal.AdResponse;
import com.cmcm.orion.utils.TaskScheduler;

import java.util.HashMap;

/**
 * A VAST video ad of the older player: the first ad of its slot, loaded through the SDK's ad
 * request and material loader, shown once.
 */
public class VastAd {
    protected final Context context;
    private final String mSlotId;
    /**
     * Stays null until the materials load, and is set before the caller's onSuccess runs, so a
     * canShow call inside that callback already sees it.
     */
    private VastModel mVastModel;

    public VastAd(Context context, String slotId) {
        this.context = context;
        mSlotId = slotId;
    }

    /** Loads the ad and its video; the callback hears onSuccess(materials, model) or onFailed(error). */
    public void load(final AdRequestCallback callback) {
        AdLoadRequest request = new AdLoadRequest(mSlotId);
        request.setCallback(new AdRequestCallback() {
            @Override
            public void onAdLoaded(AdResponse response) {
                MaterialLoader.load(null, context, response.getAds().get(0), new AdRequestCallback() {
                    @Override
                    public void onSuccess(HashMap<String, String> materials, VastModel vastModel) {
                        mVastModel = vastModel;
                        callback.onSuccess(materials, vastModel);
                    }

                    @Override
                    public void onFailed(AdError adError) {
                        callback.onFailed(adError);
                    }
                });
            }

            @Override
            public void onFailed(final AdResponse response) {
                // The error is built on the main thread from the response's error code, with a
                // message that names the slot.
                TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(new AdError(response.getErrorCode(), "no ad for " + mSlotId));
                    }
                });
            }
        });
        request.start();
    }

    public boolean canShow() {
        // The ad can show only when it is loaded, has not been shown yet, and its ad info still
        // reports it as available.
        return mVastModel != null && !mVastModel.isShown() && mVastModel.getAdInfo().isAvailable();
    }

    public VastModel getVastModel() {
        return mVastModel;
    }

    /** Reports the show of the ad. */
    protected void recordShow() {
        // Call only after a successful load, because mVastModel is dereferenced without a check.
        AdReporter.report("view", mVastModel.getAdInfo(), mSlotId, null, null);
    }
}
