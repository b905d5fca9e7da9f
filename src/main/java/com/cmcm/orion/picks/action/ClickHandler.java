package com.cmcm.orion.picks.action;

import android.content.Context;
import android.text.TextUtils;

import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.IDownloadCallback;
import com.cmcm.orion.picks.internal.AdReporter;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.picks.webview.MarketAppWebActivity;
import com.cmcm.orion.utils.Logger;
import com.cmcm.orion.utils.PackageUtils;

import java.util.Map;

/**
 * What a tap on an ad does: an installed app opens (through its deep link when it has one), else
 * the ad's page opens in the browser or in the SDK's own web page. The click is then reported, its
 * tracking address called, and the caller told through onHandleDialogPositive.
 */
public class ClickHandler {
    private static final String TAG = "ClickHandler";

    public static void handleClick(Context context, String posid, AdItem ad, String media, Map<String, String> extras,
                                   String action, AdRequestCallback callback, IDownloadCallback downloadCallback) {
        if (context == null || ad == null) {
            return;
        }
        if (ad.isDeepLink() && PackageUtils.isInstalled(context, ad.getPkg())) {
            PackageUtils.openDeepLink(context, ad.getPkg(), ad.getDeepLink());
        } else if (PackageUtils.isInstalled(context, ad.getPkg())) {
            PackageUtils.openApp(context, ad.getPkg());
        } else if (ad.isOpenBrowser()) {
            PackageUtils.openInBrowser(context, ad.getPkgUrl(), "com.ijinshan.browser_fast");
        } else if (ad.isOpenInternal()) {
            MarketAppWebActivity.start(context, ad.getPkgUrl(), TextUtils.isEmpty(ad.getTitle()) ? ad.getDesc() : ad.getTitle());
        } else {
            Logger.debug(TAG, "no target for mt_type " + ad.getMtType() + " of " + ad.getPkg());
        }
        AdReporter.report(TextUtils.isEmpty(action) ? "click" : action, ad, posid, media, extras);
        if (!TextUtils.isEmpty(ad.getClickTrackingUrl())) {
            AdReporter.get(ad.getClickTrackingUrl());
        }
        if (callback != null) {
            callback.onHandleDialogPositive();
        }
    }
}
