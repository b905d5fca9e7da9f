package com.ixvotec.game.update.util;

import android.util.Log;

/** The update module's log, under one tag. */
public class Logger {

    private static final String TAG = "GameUpdate";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t.getMessage()), t);
    }
}
