package panda.keyboard.emoji.commercial.earncoin.server;

import android.app.Activity;

/**
 * A reward video ad as the earn tasks use it: an {@link AdDelegate} creates, shows or cancels one
 * ad and reports its course to an {@link AdListener}.
 */
public class OrionAd {

    public interface AdListener {
        void onAdShow();

        void onFinished();

        void onSkip();

        void onViewShowFail(String message);

        void onAdLoadFailed(int errorCode);

        void onAdLoaded();
    }

    /**
     * One reward video. create loads it for a placement tag and tells the listener when it is
     * loaded; the description and package of the ad go to the server with the task it earns.
     */
    public abstract static class AdDelegate {
        protected AdListener listener;

        public void setListener(AdListener listener) {
            this.listener = listener;
        }

        public abstract void create(Activity activity, String tag);

        public abstract void show();

        public abstract void cancel();

        public abstract String getDes();

        public abstract String getPkg();
    }
}
