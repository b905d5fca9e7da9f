/*
 * Lets the older video player report playback through its own method names while the tracking
 * itself stays in the SDK's AdController. Every report method forwards to trackPlayEvent with one
 * AdState and the player's position and length. Alongside that, the class keeps flags the player
 * sets on it. Only the mute flag feeds back into reporting: it decides whether a volume change is
 * worth a MUTE or UNMUTE event.
 */
package com.cmcm.picks.vastvideo;

import android.content.Context;

import com.cmcm.orion.picks.impl.AdController;
import com.cmcm.orion.picks.impl.VastModel;

/**
 * The older player's tracker: the SDK's AdController under the older player's names, with the
 * screen's state (showing, paused, muted) beside it.
 */
public class VastAdController extends AdController {
    private boolean mShowing;
    private boolean mPaused;
    /**
     * Starts true, so the player counts as muted until onVolumeChanged says otherwise, and the
     * first unmute reports UNMUTE.
     */
    private boolean mMuted = true;
    private boolean mNeedReportResume;

    public VastAdController(VastModel model) {
        super(model);
    }

    public VastModel getVastModel() {
        return getAdItem();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void setShowing(boolean showing) {
        mShowing = showing;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void setPaused(boolean paused) {
        mPaused = paused;
    }

    public void setNeedReportResume(boolean needReportResume) {
        mNeedReportResume = needReportResume;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void reportShow(int position, int length) {
        trackPlayEvent(AdState.IMPRESSION, position, length);
    }

    /**
     * Takes length before position, as the quartile and midpoint reports do, while the other
     * reports take position first; trackPlayEvent always receives position, then length.
     */
    public void reportStart(int length, int position) {
        trackPlayEvent(AdState.START, position, length);
    }

    public void reportCreativeView(int position, int length) {
        trackPlayEvent(AdState.CREATE_VIEW, position, length);
    }

    public void reportPause(int position, int length) {
        trackPlayEvent(AdState.PAUSE, position, length);
    }

    public void reportResume(int position, int length) {
        trackPlayEvent(AdState.RESUME, position, length);
    }

    public void reportClick(int position, int length) {
        trackPlayEvent(AdState.CLICK_TRACKING, position, length);
    }

    public void reportFirstQuartile(int length, int position) {
        trackPlayEvent(AdState.FIRST_QUARTILE, position, length);
    }

    public void reportMidpoint(int length, int position) {
        trackPlayEvent(AdState.MIDPOINT, position, length);
    }

    public void reportThirdQuartile(int length, int position) {
        trackPlayEvent(AdState.THIRD_QUARTILE, position, length);
    }

    public void reportComplete(boolean finished, int length, boolean fullScreen) {
        // The position sent is the length itself, so completion is always tracked at the end of
        // the video, whatever the player's position.
        trackPlayEvent(AdState.COMPLETE, length, length);
    }

    /** The video could not play (VAST error 405). */
    public void reportError() {
        reportError(getVastModel(), 405);
    }

    public void onVolumeChanged(boolean muted, boolean needReport, int length, int position) {
        // Reports only when asked to and when the state really changes; for example, with the
        // stored state true, (false, true, ...) sends UNMUTE and a repeat of that call sends
        // nothing, while the stored state is updated either way.
        if (needReport && muted != mMuted) {
            trackPlayEvent(muted ? AdState.MUTE : AdState.UNMUTE, position, length);
        }
        mMuted = muted;
    }

    public void clickAd(Context context) {
        handleClick(context);
    }
}
