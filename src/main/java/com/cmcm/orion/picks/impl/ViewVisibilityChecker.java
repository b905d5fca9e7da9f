package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.cmcm.orion.picks.api.OrionNativeAd;
import com.cmcm.orion.utils.TaskScheduler;

/**
 * Watches an ad's view on the main thread, once a second, and logs the impression once when at
 * least half of it is on screen. With {@code delay} it must be seen on two checks in a row.
 */
public class ViewVisibilityChecker {
    private static final long INTERVAL_MS = 1000;

    private final View mView;
    private final OrionNativeAd.ImpressionListener mListener;
    private final boolean mDelay;
    private boolean mRunning;
    private boolean mDone;
    private int mSeen;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mDone) {
                return;
            }
            mSeen = isHalfVisible() ? mSeen + 1 : 0;
            if (mSeen >= (mDelay ? 2 : 1)) {
                mDone = true;
                mListener.onLoggingImpression();
            } else {
                TaskScheduler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public ViewVisibilityChecker(Context context, View view, OrionNativeAd.ImpressionListener listener, boolean delay) {
        mView = view;
        mListener = listener;
        mDelay = delay;
    }

    private boolean isHalfVisible() {
        Rect rect = new Rect();
        if (!mView.isShown() || mView.getWindowToken() == null || !mView.getGlobalVisibleRect(rect)) {
            return false;
        }
        long area = (long) mView.getWidth() * mView.getHeight();
        return area > 0 && 2L * rect.width() * rect.height() >= area;
    }

    public void start() {
        resume();
    }

    public void resume() {
        if (!mRunning && !mDone) {
            mRunning = true;
            TaskScheduler.post(mCheck);
        }
    }

    public void pause() {
        mRunning = false;
    }

    public void stop(String reason) {
        mRunning = false;
        mDone = true;
    }
}
