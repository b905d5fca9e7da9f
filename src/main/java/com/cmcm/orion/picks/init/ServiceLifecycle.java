package com.cmcm.orion.picks.init;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the download service is bound or started. A registered callback hears onLaunch each time
 * the service is started or bound, and at once when it already runs.
 */
public class ServiceLifecycle {
    private static final ServiceLifecycle sInstance = new ServiceLifecycle();
    private final List<LaunchCallback> mCallbacks = new ArrayList<>();
    private int mBound;
    private boolean mStarted;

    public static ServiceLifecycle getInstance() {
        return sInstance;
    }

    public synchronized void onServiceBind() {
        mBound++;
        launched();
    }

    public synchronized void onServiceUnbind() {
        if (mBound > 0) {
            mBound--;
        }
    }

    public synchronized void onServiceStart() {
        mStarted = true;
        launched();
    }

    public synchronized void register(LaunchCallback callback, Context context) {
        mCallbacks.add(callback);
        if (mStarted || mBound > 0) {
            callback.onLaunch();
        }
    }

    private void launched() {
        for (LaunchCallback callback : mCallbacks) {
            callback.onLaunch();
        }
    }
}
