package com.cmcm.orion.picks.down;

import android.content.Context;

import com.cmcm.orion.adsdk.report.AdEventType;
import com.cmcm.orion.picks.internal.AdReporter;
import com.cmcm.orion.picks.internal.loader.AdItem;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/** Small helpers of the SDK: hashes, screen units and event reports. */
public class DownloadHelper {
    /** The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp, Context context) {
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static void report(String event, AdItem ad, String posId, int code, long time, Map<String, String> extras) {
        Map<String, String> params = extras == null ? new HashMap<String, String>() : new HashMap<>(extras);
        params.put("code", String.valueOf(code));
        params.put("time", String.valueOf(time));
        AdReporter.report(event, ad, posId, null, params);
    }

    public static void reportEvent(AdEventType event, AdItem ad, String posId, int code, long time, Map<String, String> extras) {
        report(event.name(), ad, posId, code, time, extras);
    }
}
