/*
 * Stand-in: the older GDT ad SDK's banner (com.qq.e.ads.banner.BannerView), which no registry serves. A view:
 * loadAD asks the ad server's stand-in for an ad and shows its title in the banner (onADReceiv, onADExposure),
 * or reports onNoAD with the server's code.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.BannerRollAnimation;
import com.qq.e.comm.AdLoader;

import org.json.JSONObject;

public class BannerView extends FrameLayout {
    private final String appId;
    private final String posId;
    private BannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    /** Seconds between refreshes; the stand-in shows one ad per loadAD. */
    public void setRefresh(int seconds) {
    }

    public void setRollAnimation(BannerRollAnimation animation) {
    }

    public void loadAD() {
        AdLoader.load(appId, posId, new AdLoader.Callback() {
            @Override
            public void onLoaded(JSONObject ad) {
                removeAllViews();
                TextView title = new TextView(getContext());
                title.setText(ad.optString("title"));
                title.setTextColor(Color.WHITE);
                title.setBackgroundColor(Color.rgb(0x20, 0x30, 0x60));
                addView(title);
                listener.onADReceiv();
                listener.onADExposure();
            }

            @Override
            public void onNoAd(int code, String msg) {
                listener.onNoAD(code);
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
