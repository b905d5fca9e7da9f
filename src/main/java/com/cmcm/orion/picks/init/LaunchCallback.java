package com.cmcm.orion.picks.init;

/** Told each time the download service is started or bound. */
public interface LaunchCallback {
    void onLaunch();
}
