package com.cmcm.orion.picks.internal;

import com.cmcm.orion.adsdk.AdStatus;
import com.cmcm.orion.picks.internal.loader.AdItem;

import java.util.List;
import java.util.Map;

/** The ads the server sent for a request, or the code of why there are none. */
public class AdResponse {
    private final List<AdItem> mAds;
    private final int mErrorCode;

    public AdResponse(List<AdItem> ads, int errorCode) {
        mAds = ads;
        mErrorCode = errorCode;
    }

    public List<AdItem> getAds() {
        return mAds;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public static void reportAdLoaded(String posid, AdItem ad, Map<String, String> extras) {
        AdReporter.report("loaded", ad, posid, null, extras);
    }

    public static void reportEvent(String event, AdItem ad, String posid, String media, Map<String, String> extras) {
        AdReporter.report(event, ad, posid, media, extras);
    }

    /** Tells the server that the ad's status changed (an abandoned ad is not to be sent again). */
    public static void updateStatus(String posid, AdItem ad, AdStatus status) {
        AdReporter.report("status", ad, posid, null, java.util.Collections.singletonMap("status", status.name()));
    }
}
