package com.cmcm.orion.picks.internal.loader;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** The ad positions whose shows are counted: an ad object registers its position when it is made. */
public class AdShowLimiter {
    private static final Set<String> sPosids = new CopyOnWriteArraySet<>();

    public static void register(String posid) {
        if (posid != null) {
            sPosids.add(posid);
        }
    }

    /**
     * Whether the SDK's ads have been shown as often as its settings allow ("max_shown_count" in
     * "orion_sdk_config", no limit when unset, against "shown_count").
     */
    public static boolean isLimited(Context context) {
        SharedPrefs prefs = new SharedPrefs(context, "orion_sdk_config");
        int max = prefs.getInt("max_shown_count", 0);
        return max > 0 && prefs.getInt("shown_count", 0) >= max;
    }
}
