/*
 * Starts activities and services so that a missing handler or a refused start is logged instead of
 * thrown. It also reads device facts: installed packages, the screen size, an A/B bucket and a
 * build-derived ID. setLanguage changes process-wide state, both the default locale and the
 * application's resources.
 */
package com.ixvotec.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.ixvotec.game.LanguageManager;
import com.ixvotec.tile2.GameApp;
import com.ixvotec.util.device.DeviceUtils;

import java.util.Locale;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Starts activities and services for the game and answers the device questions that go with them.
 */
public class ActivityLauncher {
    private static final String TAG = "ActivityLauncher";

    public static String getAndroidID(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    public static boolean isHasPackage(String packageName) {
        return DeviceUtils.isApplicationExist(GameApp.mContext, packageName);
    }

    public static void doRateUs(Context context) {
        // Tries the store app's market link first and falls back to the web page when no activity
        // handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!startActivity(context, intent)) {
            startActivity(context, new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /** False when no activity takes the intent. */
    public static boolean startActivity(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no activity for " + intent);
            return false;
        }
    }

    public static void startService(Context context, Intent intent) {
        try {
            // Any runtime failure is logged and dropped, such as the IllegalStateException that
            // newer Android versions throw when a background app starts a service.
            context.startService(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot start " + intent, e);
        }
    }

    /** Switches the application's resources and the game's language table to the given language and country. */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context, String language, String country) {
        // A null country becomes the empty string, which gives a language-only locale.
        Locale locale = new Locale(language, country == null ? "" : country);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // Edits a copy of the live configuration, then writes it back with the current display
        // metrics.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        // The game's table gets the country as passed, which may still be null.
        LanguageManager.getInstance().init(context, language, country);
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize() {
        DisplayMetrics metrics = GameApp.mContext.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /** The device's A/B test bucket, 0-99, fixed by its Android ID. */
    public static int getABTestCode() {
        String androidId = getAndroidID(GameApp.mContext);
        CRC32 crc = new CRC32();
        crc.update(String.valueOf(androidId).getBytes());
        // CRC32 values are unsigned 32-bit, so the remainder is 0-99; for example, a checksum of
        // 1234567890 gives bucket 90. A null ID hashes the text "null", so it still maps to one
        // fixed bucket.
        return (int) (crc.getValue() % 100);
    }

    /** An ID made from the build's fields, the same for every install on one device model and build. */
    @SuppressWarnings("deprecation")
    public static String getUniquePseudoID(Context context) {
        // Nine digits: 35 followed by each field's length modulo 10; for example, a 7-letter board
        // name adds 7.
        String devIdShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10
                + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10;
        String serial = Build.FINGERPRINT;
        // Each int hash is widened to a long with its sign, so a negative hash fills the high 32
        // bits with ones.
        return new UUID(devIdShort.hashCode(), serial.hashCode()).toString();
    }
}
