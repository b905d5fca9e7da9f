/*
 * Full-screen activity that plays a brand video card ad handed over through a static field. launch
 * stores the ad and starts the activity; onCreate takes the ad, clears the field, attaches the
 * ad's view and sets its aspect ratio. Card ad events are relayed to a static incentive listener
 * through TaskScheduler. A skip finishes the activity, and a finished video opens
 * VideoAdDetailActivity with the ad's VAST agent before finishing. Lifecycle calls are forwarded
 * to the ad, and the back key is routed to its skip handling.
 */
package com.cmcm.orion.picks.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.api.BrandVideoCardAd;
import com.cmcm.orion.picks.api.IncentiveVideoAd;
import com.cmcm.orion.utils.Logger;
import com.cmcm.orion.utils.TaskScheduler;

/**
 * video play
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class IncentiveVideoPlayActivity extends Activity {

    private RelativeLayout rootView;
    private BrandVideoCardAd brandVideoCardAd;
    private AdController vastAgent;
    private VastModel vastModel;
    /**
     * Static, so it must be set through setAdListener before launch; once the video finishes it is
     * passed on to VideoAdDetailActivity.
     */
    private static IncentiveVideoAd.IncentiveBrandVideoAdListener adListener;

    private BrandVideoCardAd.BrandVideoCardAdListener cardAdListener = new BrandVideoCardAd.BrandVideoCardAdListener() {

        @Override
        public void onImpression() {
            if (adListener != null) {
                // Listener calls are posted through TaskScheduler rather than run inside the card
                // ad's callback.
                TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        adListener.onAdShow();
                    }
                });
            }
        }

        @Override
        public void onSkip() {
            // The skip report and the finish run in one posted task, so the listener hears of the
            // skip before the activity closes.
            TaskScheduler.post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onSkip();
                    }
                    IncentiveVideoPlayActivity.this.finish();
                }
            });
        }

        @Override
        public void onReplay() {

        }

        @Override
        public void onLearnMore(String clickURL) {
        }

        @Override
        public void onFinished() {
            // Without a VAST agent, a finished video leaves this activity open.
            if (vastAgent != null) {
                VideoAdDetailActivity.setBrandVideoAdListener(adListener);
                VideoAdDetailActivity.launch(IncentiveVideoPlayActivity.this, vastAgent);
                IncentiveVideoPlayActivity.this.finish();
            }
        }
    };
    /**
     * Hand-off slot between launch and onCreate; onCreate empties it, so each launch call feeds
     * one activity.
     */
    private static BrandVideoCardAd pendingAd;

    public static void setAdListener(IncentiveVideoAd.IncentiveBrandVideoAdListener listener) {
        adListener = listener;
    }

    public static boolean launch(Context context, final BrandVideoCardAd ad) {
        // Returns false and starts nothing when the context or the ad is null.
        boolean bRet = false;
        if (context != null && ad != null) {
            pendingAd = ad;
            Intent intent = new Intent(context, IncentiveVideoPlayActivity.class);
            // NEW_TASK lets launch start the activity from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            bRet = true;
        }
        return bRet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("IncentiveVideoPlayActivity", "video activity:onCreate");
        setContentView(R.layout.orion_activity_brand_incentive_video);
        // Any missing part reports "no cache ad" to the listener and closes the activity before
        // any view is set up.
        if (pendingAd == null || pendingAd.getVastModel() == null || pendingAd.getVastAgent() == null) {
            if (adListener != null) {
                TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        adListener.onViewShowFail("no cache ad");
                    }
                });
            }
            finish();
            return;
        }
        brandVideoCardAd = pendingAd;
        // Cleared at once, so a later onCreate without a new launch, such as a recreated activity,
        // fails the guard above.
        pendingAd = null;
        brandVideoCardAd.setContext(this);
        brandVideoCardAd.setSplashAdListener(cardAdListener);
        vastModel = brandVideoCardAd.getVastModel();
        vastAgent = brandVideoCardAd.getVastAgent();
        {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            rootView = (RelativeLayout) findViewById(R.id.full_screen_brand_root_view);
            // Emptied first so that only the ad's splash view sits in the root.
            rootView.removeAllViews();
            View view = brandVideoCardAd.getSplashView();
            rootView.addView(view);
            if (vastModel != null) {
                VastModel.Size size = vastModel.getVideoSize(this);
                if (size != null) {
                    int width = size.getWidth();
                    int height = size.getHeight();
                    // For a 1280x720 video this passes 1.778 to the ad.
                    brandVideoCardAd.setVideoAspectRatio((float) width / (float) height);
                } else {
                    // A missing video size is reported against the VAST model with code 403, and
                    // the ad keeps whatever ratio it already had.
                    AdController.reportError(vastModel, 403);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("IncentiveVideoPlayActivity", "video activity:onResume");
        if (brandVideoCardAd != null) {
            brandVideoCardAd.onResume();
            // Each resume also unmutes the ad.
            brandVideoCardAd.unmute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("IncentiveVideoPlayActivity", "video activity: onPause");
        if (brandVideoCardAd != null) {
            brandVideoCardAd.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log("IncentiveVideoPlayActivity", "video activity:onDestroy");
        if (brandVideoCardAd != null) {
            brandVideoCardAd.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to the ad's skip handling, and super is not called, so the default back
        // behavior is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (brandVideoCardAd != null) {
                brandVideoCardAd.onSkipClicked();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        Logger.log("IncentiveVideoPlayActivity", "video activity:finish");
        super.finish();
    }
}
