/*
 * Wraps the SDK's reward video: onCreate builds the SDK object for the given Activity and requests
 * a load, SDK callbacks track readiness and whether the reward was earned, and each close or
 * failed readiness check requests another load. Requests are throttled to one per 30 seconds
 * unless a show, close or error has reset the request time.
 */
package com.ixvotec.ad;

import android.app.Activity;
import android.os.SystemClock;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;

/**
 * Singleton reward video. It keeps one AdListener, reports onVideoStarted when the ad shows, and when
 * it closes onVideoCompleted if the reward was earned, else onVideoCancel.
 */
public class RewardVideoAd extends BaseAd {
    private String appId = "YOUR_APP_ID";
    private String posId = "8051801475710606";
    private boolean adReady = false;
    private long lastRequestTime = 0;
    private RewardVideoAD rewardVideoAD;
    private AdListener callback;
    /**
     * Cleared when a playback starts and set by onReward, so the close callback reports the
     * outcome of that playback alone.
     */
    private boolean rewarded = false;
    private static WeakReference<Activity> activityRef;


    public static BaseAd getInstance() {
        return InstanceHolder.INSTANCE;
    }


     /**
      * Must run before canShow, prepare or show, which all use rewardVideoAD.
      */
     public void onCreate(Activity mainActivity) {
         activityRef = new WeakReference<Activity>(mainActivity);
        rewardVideoAD = new RewardVideoAD(mainActivity, appId, posId, rewardAdListener);
        // A new SDK object has nothing loaded yet, whatever the one before had.
        adReady = false;
        lastRequestTime = 0;
        prepare();
    }
     
     @Override
     public boolean canShow() {
         showLog("canshow" + adReady + rewardVideoAD.hasShown() + (SystemClock.elapsedRealtime() < rewardVideoAD.getExpireTimestamp() - 1000));
         // Not ready if no load finished, the loaded ad was already shown, or it expires within
         // 1000 ms; in any of these cases a reload is requested and false returned, so even a
         // readiness check can send a request.
         if(!adReady || rewardVideoAD.hasShown() || SystemClock.elapsedRealtime() >= rewardVideoAD.getExpireTimestamp() - 1000) {
             prepare();
             return false;
         }
         return true;
     }

    @Override
     public void prepare() {
         showLog("BaseAds prepare");
         // Unlike the interstitial this checks only the throttle, not readiness; onADLoad leaves
         // lastRequestTime set, so a failed canShow within 30000 ms of the last request does not
         // reload.
         if(System.currentTimeMillis() - lastRequestTime > 30000){
             loadAd();
         }
    }

     @Override
     public boolean show(Activity mainActivity) {
         showLog("BaseAds show");
        // show returns true even when canShow fails and nothing plays; that failed check still
        // requests a reload.
        if(canShow())
            rewardVideoAD.showAD();
         return true;
     }
     private void loadAd() {
        lastRequestTime = System.currentTimeMillis();
        rewardVideoAD.loadAD();
    }

    static final class InstanceHolder {

        public static final RewardVideoAd INSTANCE = new RewardVideoAd();
    }
    public void setListener(AdListener listener){
       this.callback = listener;
    }

    RewardVideoADListener rewardAdListener = new RewardVideoADListener() {

        @Override
        public void onADLoad() {
            // 广告加载成功
            adReady = true;
            showLog("RewardVideoADListener onADLoad");
        }

        @Override
        public void onVideoCached() {
            // 视频素材加载完成
            showLog("RewardVideoADListener onVideoCached");
        }

        @Override
        public void onADShow() {
            // 广告展示
            adReady = false;
            // Clearing readiness and the throttle here means a canShow during playback reloads at
            // once.
            lastRequestTime = 0;
            rewarded = false;
            if(callback != null)
                callback.onVideoStarted();
            showLog("RewardVideoADListener onADShow");
        }
        @Override
        public void onADExpose() {
            // 广告曝光
            showLog("RewardVideoADListener onADExpose");
        }

        /**
         * 激励视频触发激励
         */
        @Override
        public void onReward() {
            rewarded = true;
            showLog("RewardVideoADListener onReward");
        }

        @Override
        public void onADClick() {
            // 广告被点击
            showLog("RewardVideoADListener onADClick");
        }

        /**
        * 视频播放已结束
        */
        @Override
        public void onVideoComplete() {
            showLog("RewardVideoADListener onVideoComplete");
        }

        @Override
        public void onADClose() {
            // 广告关闭
            if(callback != null) {
                // A close reports completion only if onReward fired since the show; otherwise it
                // reports cancel.
                if (rewarded)
                    callback.onVideoCompleted();
                else
                    callback.onVideoCancel();
            }
            // Readiness and the throttle are reset after notifying, so the reload goes out at
            // once.
            adReady = false;
            lastRequestTime = 0;
            prepare();
            showLog("RewardVideoADListener onADClose");

        }

        @Override
        public void onError(com.qq.e.comm.util.AdError adError) {
            // 广告错误
            adReady = false;
            lastRequestTime = 0;
            showLog("RewardVideoADListener onError" + adError.getErrorMsg()+adError.getErrorCode());
        }

    };


}
