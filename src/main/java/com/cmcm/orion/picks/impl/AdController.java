package com.cmcm.orion.picks.impl;

import android.content.Context;

import com.cmcm.orion.picks.action.ClickHandler;
import com.cmcm.orion.picks.internal.AdReporter;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Tracks one video ad as VAST asks: each state calls the document's addresses for its event
 * (the impression, start, the quartiles and complete once each), with [CONTENTPLAYHEAD] and
 * [ERRORCODE] filled in. It also keeps the play position and the end card's chosen image, and
 * handles a click on the ad.
 */
public class AdController {
    public enum AdState {
        CREATE_VIEW("creativeView"), IMPRESSION("impression"), START("start"), FIRST_QUARTILE("firstQuartile"),
        MIDPOINT("midpoint"), THIRD_QUARTILE("thirdQuartile"), COMPLETE("complete"), PAUSE("pause"),
        RESUME("resume"), MUTE("mute"), UNMUTE("unmute"), SKIP("skip"), CLICK_TRACKING("clickTracking"),
        EXIT_FULL_SCREEN("exitFullscreen");

        final String event;

        AdState(String event) {
            this.event = event;
        }
    }

    private static final Set<AdState> ONCE = EnumSet.of(AdState.IMPRESSION, AdState.START,
            AdState.FIRST_QUARTILE, AdState.MIDPOINT, AdState.THIRD_QUARTILE, AdState.COMPLETE);

    private final VastModel mModel;
    private final Set<AdState> mTracked = EnumSet.noneOf(AdState.class);
    private VastModel.Image mSelectedImage;
    private int mPlayPosition;

    public AdController(VastModel model) {
        mModel = model;
    }

    /** Calls the document's error addresses with the VAST error code. */
    public static void reportError(VastModel model, int code) {
        call(model.getTrackingUrls("error"), "[ERRORCODE]", String.valueOf(code));
    }

    private static void call(List<String> urls, String macro, String value) {
        if (urls != null) {
            for (String url : urls) {
                AdReporter.get(url.replace(macro, value));
            }
        }
    }

    /** The tracking addresses by event; null when the document has none. */
    public Map<String, List<String>> getTrackingData() {
        return mModel == null || mModel.getTracking().isEmpty() ? null : mModel.getTracking();
    }

    public void trackEvent(AdState state) {
        trackPlayEvent(state, mPlayPosition, 0L);
    }

    public synchronized void trackPlayEvent(AdState state, int position, long duration) {
        mPlayPosition = position;
        if (ONCE.contains(state) && !mTracked.add(state)) {
            return;
        }
        call(mModel.getTrackingUrls(state.event), "[CONTENTPLAYHEAD]", String.format(Locale.US, "%02d:%02d:%02d.%03d",
                position / 3600000, position / 60000 % 60, position / 1000 % 60, position % 1000));
    }

    public VastModel getAdItem() {
        return mModel;
    }

    public void setSelectedImage(VastModel.Image image) {
        mSelectedImage = image;
    }

    public VastModel.Image getSelectedImage() {
        return mSelectedImage;
    }

    public int getPlayPosition() {
        return mPlayPosition;
    }

    public void setPlayPosition(int position) {
        mPlayPosition = position;
    }

    /** Opens what the ad's click opens (its app, its page), reports the click and calls its tracking address. */
    public void handleClick(Context context) {
        ClickHandler.handleClick(context, mModel.getAdInfo().getPosid(), mModel.getAdInfo(), null, null,
                null, null, null);
    }
}
