package com.cmcm.orion.picks.internal;

import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.picks.internal.loader.Ad;
import com.cmcm.orion.utils.Logger;
import com.cmcm.orion.utils.NetworkUtils;
import com.cmcm.orion.utils.TaskScheduler;

import java.util.Map;

/** Sends one report (an ad's view, click or load, or a host event) to the report server, off the caller's thread. */
public class AdReporter {
    public static final String REPORT_URL = "http://orion.test/rp/";

    public static void report(String action, Ad ad, String posId, String media, Map<String, String> extras) {
        Uri.Builder url = Uri.parse(REPORT_URL).buildUpon().appendQueryParameter("ac", action);
        append(url, "mid", AdEnvironment.getMid());
        append(url, "posid", posId);
        append(url, "media", media);
        if (ad != null) {
            append(url, "pkg", ad.getPkg());
            append(url, "title", ad.getTitle());
        }
        if (extras != null) {
            for (Map.Entry<String, String> e : extras.entrySet()) {
                append(url, e.getKey(), e.getValue());
            }
        }
        get(url.build().toString());
    }

    /** Calls a tracking address of an ad, off the caller's thread. */
    public static void get(final String url) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                NetworkUtils.get(url, null);
                Logger.debug("AdReporter", url);
            }
        });
    }

    private static void append(Uri.Builder url, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            url.appendQueryParameter(key, value);
        }
    }
}
