/*
 * Debug-only logging helper: messages reach Logcat only when GdprUtils.isDebug() is true, tagged
 * "gdpr" by default.
 */
package com.ixvotec.policy.gdpr;

import android.util.Log;

public class GdprLog {

    public static final String TAG = "gdpr";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (GdprUtils.isDebug()) {
            Log.d(tag, msg);
        }
    }
}
