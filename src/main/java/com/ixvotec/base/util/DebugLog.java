package com.ixvotec.base.util;

import android.util.Log;

/**
 * The debug log of the game's Java side.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
