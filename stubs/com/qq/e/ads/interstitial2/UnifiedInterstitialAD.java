/*
 * Stand-in: the GDT ad SDK's unified interstitial (com.qq.e.ads.interstitial2.UnifiedInterstitialAD), which no
 * registry serves. loadAD asks the ad server's stand-in for an ad (onADReceive, or onNoAD with "no ad"); show
 * shows the loaded ad full screen (onADOpened, onADExposure) and its close button ends it (onADClosed).
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;

import com.qq.e.comm.AdLoader;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private JSONObject ad;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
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
                listener.onADReceive();
            }

            @Override
            public void onNoAd(int code, String msg) {
                listener.onNoAD(new AdError(code, msg));
            }
        });
    }

    public void show() {
        if (ad == null) {
            return;
        }
        JSONObject showing = ad;
        ad = null;
        AdLoader.show(activity, showing, new Runnable() {
            @Override
            public void run() {
                listener.onADClosed();
            }
        });
        listener.onADOpened();
        listener.onADExposure();
    }
}
