package panda.keyboard.emoji.commercial.earncoin.server;

/**
 * Told when a reward ad could not be loaded and when the ad, or what followed it, closed.
 */
public interface AdCallback {
    void onAdFailedToLoad(int errorCode);

    void onAdClosed();
}
