package com.cmcm.orion.picks.internal.loader;

import android.content.Context;

import com.cmcm.orion.adsdk.AdEnvironment;

import java.util.TimeZone;

/** How often the SDK's ads, and its score ads, have been shown, against what their settings allow. */
public class AdShowLimiter {
    /**
     * Whether the SDK's ads have been shown as often as its settings allow ("max_shown_count" in
     * "orion_sdk_config", no limit when unset, against "shown_count").
     */
    public static boolean isLimited(Context context) {
        SharedPrefs prefs = new SharedPrefs(context, "orion_sdk_config");
        int max = prefs.getInt("max_shown_count", 0);
        return max > 0 && prefs.getInt("shown_count", 0) >= max;
    }

    /**
     * Score ads: how often they were opened today ("score_shown_count" of the day "score_shown_day"
     * in "orion_sdk_config"), and how often a day they may be ("score_max_shown_count", 5 when
     * unset). The count is kept for all posids together.
     */
    public static synchronized void addShownCount(long now) {
        SharedPrefs prefs = scorePrefs();
        prefs.putInt("score_shown_count", getShownCount(now) + 1);
        prefs.putLong("score_shown_day", day(now));
    }

    public static int getShownCount(long now) {
        SharedPrefs prefs = scorePrefs();
        return prefs.getLong("score_shown_day", -1) == day(now) ? prefs.getInt("score_shown_count", 0) : 0;
    }

    public static int getMaxShownCount() {
        return scorePrefs().getInt("score_max_shown_count", 5);
    }

    public static int getPosidShownCount(String posid, long now) {
        return getShownCount(now);
    }

    public static int getPosidMaxShownCount(String posid) {
        return getMaxShownCount();
    }

    private static long day(long time) {
        return (time + TimeZone.getDefault().getOffset(time)) / 86400000L;
    }

    private static SharedPrefs scorePrefs() {
        return new SharedPrefs(AdEnvironment.getContext(), "orion_sdk_config");
    }
}
