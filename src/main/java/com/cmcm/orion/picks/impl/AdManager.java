package com.cmcm.orion.picks.impl;

import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.internal.AdLoadRequest;
import com.cmcm.orion.picks.internal.AdResponse;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The ads of each posid (the points wall's reward apps, the score ads): loaded from the ad server and kept. */
public class AdManager {
    private static final int AD_NUM = 20;
    private static AdManager sInstance;
    private final Map<String, List<AdItem>> mCache = new ConcurrentHashMap<>();

    public static synchronized AdManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdManager();
        }
        return sInstance;
    }

    /** Loads the posid's ads into the cache; the callback (if any) gets them on the main thread, null when none came. */
    public void loadAds(String posid, AdRequestCallback callback) {
        load(posid, false, callback);
    }

    public void preloadAd(String posid, AdRequestCallback callback) {
        load(posid, true, callback);
    }

    private void load(final String posid, boolean preload, final AdRequestCallback callback) {
        AdLoadRequest request = new AdLoadRequest(posid);
        request.setRequestNum(AD_NUM);
        if (preload) {
            request.setPreload();
        }
        request.setCallback(new AdRequestCallback() {
            @Override
            public void onAdLoaded(AdResponse response) {
                mCache.put(posid, new ArrayList<>(response.getAds()));
                deliver(response.getAds());
            }

            @Override
            public void onFailed(AdResponse response) {
                deliver(null);
            }

            private void deliver(final List<AdItem> ads) {
                if (callback != null) {
                    TaskScheduler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(posid, ads);
                        }
                    });
                }
            }
        });
        request.start();
    }

    /** The posid's kept ads that may still be shown, or null when there are none. */
    public List<AdItem> getCachedAds(String posid) {
        List<AdItem> cached = posid == null ? null : mCache.get(posid);
        List<AdItem> ads = new ArrayList<>();
        for (int i = 0; cached != null && i < cached.size(); i++) {
            if (cached.get(i).isAvailable()) {
                ads.add(cached.get(i));
            }
        }
        return ads.isEmpty() ? null : ads;
    }

    /** The first of the posid's kept ads that may still be shown, or null. */
    public AdItem getAd(String posid) {
        List<AdItem> ads = getCachedAds(posid);
        return ads == null ? null : ads.get(0);
    }
}
