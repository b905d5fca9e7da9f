/*
 * Lazily starts one shared background HandlerThread and hands out its Handler, so posted work runs
 * in order off the caller's thread.
 */
package com.ixvotec.util.thread;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundThread extends HandlerThread {
    private static BackgroundThread instance;
    private static Handler handler;

    public BackgroundThread() {
        super("BackgroundThread", 0);
    }

    /**
     * Callers must hold the class lock so only one thread is made; start must precede getLooper,
     * which waits for the looper.
     */
    private static void ensureStarted() {
        if (instance == null) {
            instance = new BackgroundThread();
            instance.start();
            handler = new Handler(instance.getLooper());
        }
    }

    public static BackgroundThread get() {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            return instance;
        }
    }

    public static Handler getHandler() {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            return handler;
        }
    }

    public static void post(Runnable r) {
        postDelay(r, 0);
    }

    public static void postDelay(Runnable r, long delayTime) {
        synchronized (BackgroundThread.class) {
            ensureStarted();
            handler.postDelayed(r, delayTime);
        }
    }
}
