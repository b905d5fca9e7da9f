/*
 * Sends background work to a fixed pool of three threads, and main-thread work to a Handler on the
 * main looper that is created on first use.
 */
package com.cmcm.orion.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's one task runner: work on a small pool of threads, callbacks on the main thread. */
public class TaskScheduler {
    private static final ExecutorService sPool = Executors.newFixedThreadPool(3);
    private static Handler sMainHandler;

    /** Makes sure the main-thread handler exists. */
    public static synchronized void prepare() {
        // Because creation is synchronized and lazy, any thread may post first;
        // Looper.getMainLooper works from background threads too.
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void execute(Runnable runnable) {
        sPool.execute(runnable);
    }

    public static void post(Runnable runnable) {
        prepare();
        sMainHandler.post(runnable);
    }

    public static void postOnUiThread(Runnable runnable) {
        post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        prepare();
        sMainHandler.postDelayed(runnable, delayMs);
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously, ahead of any messages
        // already queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
