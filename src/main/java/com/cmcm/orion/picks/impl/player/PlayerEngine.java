/*
 * Wraps one MediaPlayer at a time and keeps two states apart: mState is what the player has
 * reached, and mTargetState is what callers want. setDataSource releases any old player, wires its
 * listeners and prepares asynchronously. Once the player is prepared, apply() moves it toward the
 * target, both then and on every setTargetState call. A seek or surface asked for early is kept
 * until the player can use it. Progress ticks run on a main-looper Handler and stop by themselves
 * once the state leaves PLAYING.
 */
package com.cmcm.orion.picks.impl.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.cmcm.orion.picks.AdRequestCallback;

import java.io.IOException;

/**
 * A MediaPlayer driven by a target state: the player prepares its file, then plays, pauses or
 * stays as the target says, whenever it is ready. The state listener hears each state it reaches,
 * the progress listener the position every 200 ms while it plays. The video plays with or without
 * a surface (the sound plays on).
 */
public class PlayerEngine {
    /**
     * The order of these values matters. Checks use mState >= STATE_PREPARED, so PREPARED,
     * PLAYING, HOST_PAUSED, COMPLETED and PAUSED count as a ready player, while ERROR, IDLE and
     * PREPARING do not.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    /** Paused because the host went away (screen off); the viewer's pause is STATE_PAUSED. */
    public static final int STATE_HOST_PAUSED = 4;
    public static final int STATE_COMPLETED = 5;
    public static final int STATE_PAUSED = 6;

    private static final int PROGRESS_INTERVAL_MS = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private int mState = STATE_IDLE;
    private int mTargetState = STATE_IDLE;
    private boolean mAutoPlay;
    private int mDuration;
    private boolean mSupportAudio = true;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;
    /**
     * A position asked for before the player could seek, or after completion; apply() uses it and
     * clears it when playback starts.
     */
    private int mSeekTo;
    private Surface mSurface;
    private AdRequestCallback mStateListener;
    private AdRequestCallback mProgressListener;
    private MediaPlayer.OnErrorListener mErrorListener;

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            // Pausing needs no explicit cancel: the next tick sees a state other than PLAYING and
            // does not post again.
            if (mState == STATE_PLAYING) {
                if (mProgressListener != null) {
                    mProgressListener.onProgress(getCurrentPosition(), getDuration());
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public PlayerEngine(Context context) {
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    /** The expected length (ms), used until the file gives its own. */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        int duration = mState >= STATE_PREPARED ? mPlayer.getDuration() : 0;
        // Before prepare, or when the player reports 0 or less, the value given to setDuration
        // (for example 15000) is returned instead.
        return duration > 0 ? duration : mDuration;
    }

    public void setDataSource(String path) throws IOException {
        // release() resets mState to IDLE but keeps mTargetState, so a target set earlier still
        // applies once the new file is prepared.
        release();
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(STATE_PREPARED);
                // Autoplay only fills an unset target, so a pause requested while preparing is not
                // overridden.
                if (mAutoPlay && mTargetState == STATE_IDLE) {
                    mTargetState = STATE_PLAYING;
                }
                apply();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The target becomes COMPLETED too, so a later apply() does not restart the video
                // until a caller asks for PLAYING again.
                mTargetState = STATE_COMPLETED;
                setState(STATE_COMPLETED);
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                // Returning false, which is also what happens with no listener, lets MediaPlayer
                // go on to call the completion listener.
                return mErrorListener != null && mErrorListener.onError(mp, what, extra);
            }
        });
        mPlayer.setDataSource(path);
        if (mSurface != null) {
            mPlayer.setSurface(mSurface);
        }
        applyVolume();
        setState(STATE_PREPARING);
        mPlayer.prepareAsync();
    }

    public void setTargetState(int state) {
        mTargetState = state;
        apply();
    }

    public int getTargetState() {
        return mTargetState;
    }

    /** Brings the prepared player to the target state. */
    private void apply() {
        if (mPlayer == null || mState < STATE_PREPARED) {
            return;
        }
        if (mTargetState == STATE_PLAYING && mState != STATE_PLAYING) {
            // After completion the player is rewound to mSeekTo, which is 0 unless a seek was
            // stored, so play restarts from the beginning. For example, seekTo(5000) while
            // preparing starts playback at 5000 ms.
            if (mSeekTo > 0 || mState == STATE_COMPLETED) {
                mPlayer.seekTo(mSeekTo);
                mSeekTo = 0;
            }
            mPlayer.start();
            setState(STATE_PLAYING);
            mHandler.post(mProgress);
        } else if ((mTargetState == STATE_PAUSED || mTargetState == STATE_HOST_PAUSED) && mState == STATE_PLAYING) {
            mPlayer.pause();
            setState(mTargetState);
        }
    }

    private void setState(int state) {
        mState = state;
        if (mStateListener != null) {
            mStateListener.onStateChanged(state);
        }
    }

    public void seekTo(int position) {
        // While preparing, after an error or after completion, the seek is stored rather than
        // sent, and apply() sends it on the next start.
        if (mPlayer != null && mState >= STATE_PREPARED && mState != STATE_COMPLETED) {
            mPlayer.seekTo(position);
        } else {
            mSeekTo = position;
        }
    }

    public int getCurrentPosition() {
        if (mState == STATE_COMPLETED) {
            // Reports the full length after completion, so progress reads as finished.
            return getDuration();
        }
        return mPlayer != null && mState >= STATE_PREPARED ? mPlayer.getCurrentPosition() : 0;
    }

    public void setSupportAudio(boolean supportAudio) {
        mSupportAudio = supportAudio;
        applyVolume();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        applyVolume();
    }

    private void applyVolume() {
        if (mPlayer != null) {
            // Muting sets a zero volume but keeps the stored volumes, which come back when audio
            // is allowed again.
            mPlayer.setVolume(mSupportAudio ? mLeftVolume : 0f, mSupportAudio ? mRightVolume : 0f);
        }
    }

    public void setStateListener(AdRequestCallback listener) {
        mStateListener = listener;
    }

    public void setProgressListener(AdRequestCallback listener) {
        mProgressListener = listener;
    }

    public void setErrorListener(MediaPlayer.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
    }

    /** Frees the player; the engine is idle again. */
    public void release() {
        mHandler.removeCallbacks(mProgress);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Set directly rather than through setState, so the state listener does not hear this
        // IDLE.
        mState = STATE_IDLE;
    }
}
