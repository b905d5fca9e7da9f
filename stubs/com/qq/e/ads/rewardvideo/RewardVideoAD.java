/*
 * Stand-in: the GDT ad SDK's reward video (com.qq.e.ads.rewardvideo.RewardVideoAD), which no registry serves.
 * loadAD asks the ad server's stand-in for an ad (onADLoad and onVideoCached, or onError with "no ad");
 * showAD shows it full screen (onADShow, onADExpose); the video "plays" for the ad's duration, after which
 * onReward and onVideoComplete come; the close button ends it with onADClose, whether or not it was watched.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.comm.AdLoader;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

public class RewardVideoAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private JSONObject ad;
    private boolean shown;
    private long expireTimestamp;

    public RewardVideoAD(Activity activity, String appId, String posId, RewardVideoADListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdLoader.load(appId, posId, new AdLoader.Callback() {
            @Override
            public void onLoaded(JSONObject loaded) {
                ad = loaded;
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + loaded.optLong("expire_ms");
                listener.onADLoad();
                listener.onVideoCached();
            }

            @Override
            public void onNoAd(int code, String msg) {
                listener.onError(new AdError(code, msg));
            }
        });
    }

    public void showAD() {
        if (ad == null || shown) {
            listener.onError(new AdError(4014, "no ad to show"));
            return;
        }
        shown = true;
        final Dialog dialog = AdLoader.show(activity, ad, new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);
                listener.onADClose();
            }
        });
        listener.onADShow();
        listener.onADExpose();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    listener.onReward();
                    listener.onVideoComplete();
                }
            }
        }, ad.optLong("duration_ms"));
    }

    public boolean hasShown() {
        return shown;
    }

    /** On the SystemClock.elapsedRealtime() clock. */
    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
