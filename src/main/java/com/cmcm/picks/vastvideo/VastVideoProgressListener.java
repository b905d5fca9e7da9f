package com.cmcm.picks.vastvideo;

/** What the older video player tells its host: the show, a failed show, a click and the end. */
public interface VastVideoProgressListener {
    void onVastVideoShowFail(String message);

    void onVastVideoShow();

    void onVastVideoClick();

    void onVastVideoComplete();
}
