/*
 * Static entry point for ads: both calls go through the lazily created AdFactory singleton, which
 * maps an integer ad type to a shared ad singleton and can attach a listener to it. Because each
 * ad keeps only one listener, the latest non-null callback passed in replaces any earlier one.
 */
package com.ixvotec.ad;

import android.app.Activity;

//广告外观，所有广告的创建都从这里进
public class AdFacade {
    public static Ad getAdInstance(Activity mainActivity, int adType, AdListener callback) {
        return AdFactory.getInstance().getAdInstance(mainActivity, adType, callback);
    }

    public static boolean isSomeoneReady(Activity mainActivity, int adType) {
        return AdFactory.getInstance().isSomeoneReady(mainActivity, adType);
    }

    public static class AdFactory {

        public final static int AD_PLATFORM_REPORT_ID = 6;
        private static AdFactory instance = null;
        
        //单例
        public static AdFactory getInstance() {
            // Double-checked locking: the outer test skips the lock once the instance exists, and
            // the inner test stops two threads that both passed the outer test from each creating
            // a factory.
            if (instance == null) {
                synchronized (AdFactory.class) {
                    if (instance == null) {
                        instance = new AdFactory();
                    }
                }
            }
            return instance;
        }

        private AdFactory() {
        }

        
        //根据广告类型，获取到广告实例
        public Ad getAdInstance(Activity mainActivity, int adType, AdListener callback) {
            Ad ad = null;
            // Type 1 gives the reward video and 2 the interstitial; any other value returns null,
            // so callers need a null check.
            switch (adType) {
                case 1: // 激励视频
                    ad = RewardVideoAd.getInstance();
                    break;
                case 2: // 插屏
                    ad = InterstitialAd.getInstance();
                    break;
                default:
                    break;
            }
            // A null callback leaves the ad's current listener in place, so a readiness lookup
            // does not detach whoever is listening.
            if (ad != null && callback != null) {
                try {
                    ad.setListener(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return ad;
        }

        public boolean isSomeoneReady(Activity mainActivity, int adType) {
            try {
                // canShow on the reward video also requests a reload when it is not ready, so this
                // check can send a network request.
                Ad ad = this.getAdInstance(mainActivity, adType, null);
                if (ad != null && ad.canShow()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

    }
}
