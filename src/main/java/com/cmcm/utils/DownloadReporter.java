package com.cmcm.utils;

import com.cmcm.orion.picks.internal.AdReporter;
import com.cmcm.orion.picks.internal.loader.Ad;

import java.util.Collections;

/** AdReporter under the older stack's name, with its report of a download or install and its referrer. */
public class DownloadReporter extends AdReporter {
    public static void report(String event, Ad ad, String posid, String rf) {
        report(event, ad, posid, null, Collections.singletonMap("rf", rf));
    }
}
