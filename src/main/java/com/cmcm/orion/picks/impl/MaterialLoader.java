package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.BrandVideoCardAd;
import com.cmcm.orion.picks.impl.cache.FileCacheLoader;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.utils.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads what a video ad shows: parses the VAST in the ad's html, then fetches its video, its
 * companion images and the ad's icon into the file cache. The callback hears, on the main thread,
 * onSuccess with the cached files by address, or onFailed with the VAST error code (100 the
 * document, 401 the video); images that do not come are left out.
 */
public class MaterialLoader {
    public static final int ERROR_VAST = 100;
    public static final int ERROR_MEDIA = 401;

    public static void load(BrandVideoCardAd cardAd, Context context, AdItem ad, final AdRequestCallback callback) {
        final VastModel model;
        try {
            model = VastModel.parse(ad);
        } catch (Exception e) {
            TaskScheduler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailed(new AdError(ERROR_VAST, "no VAST video in the ad"));
                }
            });
            return;
        }
        List<String> urls = new ArrayList<>();
        urls.add(model.getVideoUrl());
        for (VastModel.Image image : model.getImages()) {
            urls.addAll(image.getUrls());
        }
        if (!TextUtils.isEmpty(model.getIconUrl())) {
            urls.add(model.getIconUrl());
        }
        fetch(context, urls, 0, new HashMap<String, String>(), model, callback);
    }

    private static void fetch(final Context context, final List<String> urls, final int index,
                              final HashMap<String, String> materials, final VastModel model,
                              final AdRequestCallback callback) {
        if (index == urls.size()) {
            callback.onSuccess(materials, model);
            return;
        }
        FileCacheLoader.load(context, urls.get(index), false, new AdRequestCallback() {
            @Override
            public void onComplete(String url, String path, boolean fromCache) {
                materials.put(url, path);
                fetch(context, urls, index + 1, materials, model, callback);
            }

            @Override
            public void onFailed(String url, AdError adError) {
                if (index == 0) {
                    AdController.reportError(model, ERROR_MEDIA);
                    callback.onFailed(new AdError(ERROR_MEDIA, "cannot fetch the video " + url));
                } else {
                    fetch(context, urls, index + 1, materials, model, callback);
                }
            }
        });
    }
}
