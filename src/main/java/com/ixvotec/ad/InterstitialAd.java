/*
 * Wraps the SDK's unified interstitial: onCreate builds the SDK object for the given Activity and
 * starts a load, SDK callbacks set the readiness flag, and closing the ad triggers the next load.
 * Loads are throttled to one request per 30 seconds unless a callback has reset the request time.
 */
package com.ixvotec.ad;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;

/**
 * Singleton interstitial. It keeps one AdListener and reports onInsertADShow when the ad opens and
 * onInsertADClose when it closes.
 */
public class InterstitialAd extends BaseAd {
    private String appId = "YOUR_APP_ID";
    private String posId = "7051506435519688";
    /**
     * Time of the last load request in ms; 0 lets a load go out at once, and every SDK load result
     * resets it to 0.
     */
    private long lastRequestTime = 0;
    private static WeakReference<Activity> activityRef;
    private UnifiedInterstitialAD interstitialAD;
    private boolean adReady = false;
    private AdListener callback;


    public static BaseAd getInstance() {
        return InstanceHolder.INSTANCE;
    }


     /**
      * Must run before prepare or show, which both dereference interstitialAD.
      */
     public void onCreate(Activity mainActivity) {
         activityRef = new WeakReference<Activity>(mainActivity);
          interstitialAD = new UnifiedInterstitialAD(mainActivity, appId, posId, adListener);
         // A new SDK object has nothing loaded yet, whatever the one before had.
         adReady = false;
         lastRequestTime = 0;
         prepare();
    }

     @Override
     public void prepare() {
         showLog("BaseAds prepare");
       // Loads only when nothing is ready and more than 30000 ms have passed: a request at 100000
       // ms blocks a call at 120000 ms, but one at 131000 ms goes out.
       if(!canShow()) {
           if(System.currentTimeMillis() - lastRequestTime > 30000){
               lastRequestTime = System.currentTimeMillis();
               interstitialAD.loadAD();
           }
       }
     }

     @Override
     public boolean canShow() {
         showLog("BaseAds canShow" + adReady);
         return adReady;
     }

     @Override
     public boolean show(Activity mainActivity) {
         showLog("BaseAds show");
        // Calls the SDK show without checking canShow and returns true either way, so callers
        // check canShow first.
        interstitialAD.show();
         return true;
     }

    public void setListener(AdListener listener) {
        this.callback = listener;
    }

    static final class InstanceHolder {

        public static final InterstitialAd INSTANCE = new InterstitialAd();
    }

    UnifiedInterstitialADListener adListener = new UnifiedInterstitialADListener() {
        @Override
        public void onADReceive() {
            // 广告成功加载后回调
            adReady = true;
            lastRequestTime = 0;
            showLog("UnifiedInterstitialADListener  onADReceive");
        }

        @Override
        public void onVideoCached() {
            showLog("UnifiedInterstitialADListener  onVideoCached");
        }

        @Override
        public void onNoAD(AdError error) {
            // 广告加载失败时回调
            adReady = false;
            // A failure clears the throttle, so the next prepare retries at once rather than after
            // 30 seconds.
            lastRequestTime = 0;
            showLog("UnifiedInterstitialADListener  onNoAD");
        }

        @Override
        public void onADOpened() {
            // 广告打开时回调
            if (callback != null)
                callback.onInsertADShow();
            showLog("UnifiedInterstitialADListener  onADOpened");
        }

        @Override
        public void onADExposure() {
            // 广告曝光时回调
            showLog("UnifiedInterstitialADListener  onADExposure");
        }
        @Override
        public void onADClicked() {
            // 广告点击时回调
            showLog("UnifiedInterstitialADListener  onADClicked");
        }

        @Override
        public void onADLeftApplication() {
            // 点击广告导致APP进入后台时回调
            showLog("UnifiedInterstitialADListener  onADLeftApplication");
        }

        @Override
        public void onADClosed() {
            // 插屏广告关闭时回调
            if (callback != null)
                callback.onInsertADClose();
            // The listener hears the close before the flag is cleared and a new load is requested
            // for the next show.
            adReady = false;
            lastRequestTime = 0;
            prepare();
            showLog("UnifiedInterstitialADListener  onADClosed");

        }
    };


}
