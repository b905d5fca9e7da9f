/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message, or an exception
 * without one, into the text null.
 */
package com.ixvotec.util;

import android.util.Log;

public class LogUtil {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void printStackTrace(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
