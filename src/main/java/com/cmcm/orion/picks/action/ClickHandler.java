package com.cmcm.orion.picks.action;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.AdDownHelper;
import com.cmcm.orion.picks.api.IDownloadCallback;
import com.cmcm.orion.picks.internal.AdReporter;
import com.cmcm.orion.picks.internal.loader.AdItem;

import java.util.Map;

/**
 * What a tap on an ad does, through AdDownHelper: an installed app opens (through its deep link
 * when it has one), else the ad's page opens in the browser or in the SDK's own web page, or the app
 * is downloaded. The click is reported there; then its tracking address is called and the caller
 * told through onHandleDialogPositive.
 */
public class ClickHandler {
    public static void handleClick(Context context, String posid, AdItem ad, String media, Map<String, String> extras,
                                   String action, AdRequestCallback callback, IDownloadCallback downloadCallback) {
        if (context == null || ad == null) {
            return;
        }
        AdDownHelper.openOrDownloadAdNoDialog(context, posid, ad, media, extras, action, downloadCallback);
        if (!TextUtils.isEmpty(ad.getClickTrackingUrl())) {
            AdReporter.get(ad.getClickTrackingUrl());
        }
        if (callback != null) {
            callback.onHandleDialogPositive();
        }
    }
}
