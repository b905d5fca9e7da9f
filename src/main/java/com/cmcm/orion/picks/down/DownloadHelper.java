/*
 * Stateless static helpers. The report methods all funnel into one method that copies the extras,
 * adds the code and time, and hands them to AdReporter. The video size methods share one metadata
 * reader that answers 0 on any failure. The background check compares the app's own process
 * importance with the foreground level.
 */
package com.cmcm.orion.picks.down;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.cmcm.orion.adsdk.report.AdEventType;
import com.cmcm.orion.picks.internal.AdReporter;
import com.cmcm.orion.picks.internal.loader.Ad;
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
            // BigInteger drops leading zero bytes, so the %032x padding keeps the length at 32,
            // e.g. a digest starting 0x0a still begins "0a".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, which becomes 5 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static void report(String event, Ad ad, String posId, int code, long time, Map<String, String> extras) {
        Map<String, String> params = extras == null ? new HashMap<String, String>() : new HashMap<>(extras);
        // Put after the copy, so code and time replace any same-named keys in extras.
        params.put("code", String.valueOf(code));
        params.put("time", String.valueOf(time));
        AdReporter.report(event, ad, posId, null, params);
    }

    public static void reportEvent(AdEventType event, AdItem ad, String posId, int code, long time, Map<String, String> extras) {
        report(event.name(), ad, posId, code, time, extras);
    }

    /** A brand video event of an ad (its code and time). */
    public static void report(com.cmcm.orion.adsdk.AdEventType.Event event, Ad ad, String posId, int code, long time,
                              Map<String, String> extras) {
        // The brand video event is reported under its constant's name through the common report
        // method.
        report(event.name(), ad, posId, code, time, extras);
    }

    /** The picture in a file; null when there is none. */
    public static Bitmap decodeBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static int getVideoWidth(String path) {
        return videoMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
    }

    public static int getVideoHeight(String path) {
        return videoMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
    }

    private static int videoMetadata(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(key);
            // A missing key gives 0; a non-numeric value makes parseInt throw, and a bad path
            // makes setDataSource throw, and both reach the catch below.
            return value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Release runs on every path, and any error from it is ignored so it cannot replace
            // the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Whether none of the app's screens is in front. */
    public static boolean isInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                // Only the process named after the package counts, so the app's other processes
                // are never checked.
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Also false when the manager or the process list is missing, or no process matches.
        return false;
    }
}
