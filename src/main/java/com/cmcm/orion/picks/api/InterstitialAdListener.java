/*
 * Callbacks of an interstitial ad's load, display, click and dismissal.
 */
package com.cmcm.orion.picks.api;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdLoadFailed(int code);

    void onAdDisplayed();

    void onAdClicked();

    void onAdDismissed();
}
