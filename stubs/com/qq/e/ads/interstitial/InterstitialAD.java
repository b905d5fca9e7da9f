/*
 * Stand-in: the older GDT ad SDK's interstitial (com.qq.e.ads.interstitial.InterstitialAD), which no registry
 * serves. loadAD asks the ad server's stand-in for an ad (onADReceive, or onNoAD with its code); show shows it
 * full screen (onADOpened, onADExposure); its close button or closePopupWindow ends it (onADClosed).
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;

import com.qq.e.comm.AdLoader;

import org.json.JSONObject;

public class InterstitialAD {
    private final Activity activity;
    private final String appId;
    private final String posId;
    private InterstitialADListener listener;
    private JSONObject ad;
    private Dialog dialog;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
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
                listener.onNoAD(code);
            }
        });
    }

    public void show() {
        if (ad == null) {
            return;
        }
        dialog = AdLoader.show(activity, ad, new Runnable() {
            @Override
            public void run() {
                listener.onADClosed();
            }
        });
        ad = null;
        listener.onADOpened();
        listener.onADExposure();
    }

    public void closePopupWindow() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
