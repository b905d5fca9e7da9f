package com.ixvotec.policy.gdpr;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Where the consent dialog applies, and the player's consent.
 */
public class GdprUtils {

    public static final String PREFS_NAME = "gdpr_policy";

    public static final String KEY_AGREED = "gdpr_agreed";

    /** The European Economic Area, the United Kingdom and Switzerland. */
    private static final Set<String> GDPR_COUNTRIES = new HashSet<String>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
            "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH"));

    /** Debug logs are on when the gdpr tag is set loggable (setprop log.tag.gdpr DEBUG). */
    public static boolean isDebug() {
        return Log.isLoggable(GdprLog.TAG, Log.DEBUG);
    }

    private static String country(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale == null ? "" : locale.getCountry().toUpperCase(Locale.US);
    }

    public static boolean checkIsGDPREnforcedCountry(Context context) {
        return GDPR_COUNTRIES.contains(country(context));
    }

    public static boolean checkIsCN(Context context) {
        return "CN".equals(country(context));
    }

    public static void setGDPRAgreed(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
    }
}
