/*
 * Stand-in: the Cocos2d-x engine's Java helper. Its key/value settings live in SharedPreferences, as the
 * engine keeps them; work for the GL thread runs on one thread of its own.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Context sContext;
    private static Handler sGLHandler;

    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        if (sGLHandler == null) {
            HandlerThread thread = new HandlerThread("GLThread");
            thread.start();
            sGLHandler = new Handler(thread.getLooper());
        }
    }

    /** The helper's start for a page that is not the engine's activity (the web pages). */
    public static void initByService(Context context) {
        init(context);
    }

    private static SharedPreferences prefs() {
        Context context = sContext != null ? sContext : Cocos2dxActivity.getContext();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void runOnGLThread(Runnable runnable) {
        if (sGLHandler == null) {
            init(Cocos2dxActivity.getContext());
        }
        sGLHandler.post(runnable);
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLongForKey(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void setLongForKey(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
