/*
 * Shows a full-screen interstitial ad in its own activity. `launch` stores the ad, the listener
 * and the countdown length in static fields and then starts the activity; `onCreate` reads those
 * fields back. The layout is filled either with a banner view set through `setBannerView` or with
 * the native ad's icon, cover, title, body and button; with neither, the activity finishes at
 * once. A one-second timer hides the close button until the countdown reaches zero. A click sets
 * `adClicked`, so the activity closes when it is resumed, and `notifyDismissed` reports the
 * dismissal to the listener just once.
 */
package com.cmcm.orion.picks.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.InterstitialAdListener;
import com.cmcm.orion.picks.api.OrionNativeAd;
import com.cmcm.orion.picks.down.DownloadHelper;
import com.cmcm.orion.picks.impl.cache.FileCacheLoader;
import com.cmcm.orion.utils.Logger;
import com.cmcm.orion.utils.TaskScheduler;
import com.cmcm.orion.utils.internal.DownloadConfirmHelper;

import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

public class PicksInterstitialActivity extends Activity {

    /**
     * Set by the view click listener and by the ad's click callback; `onResume` reads it to close
     * the interstitial when the user returns after a click.
     */
    private volatile boolean adClicked;
    /**
     * The close button, `onResume` and `onDestroy` can all call `notifyDismissed`, so this flag
     * keeps `onAdDismissed` to a single call.
     */
    private volatile boolean dismissed;
    /**
     * Overwritten from `countdownSeconds` in `onCreate`, then decremented once per tick on the UI
     * thread.
     */
    private int remainingSeconds = 3;
    /**
     * Static so it can be handed over before the activity exists; when it is non-null it takes
     * priority over the native ad's own views, and `onDestroy` clears it.
     */
    private static View bannerView;
    private RelativeLayout bodyContainer;
    private ImageView iconView;
    private GifImageView coverImageView;
    private ImageView closeView;
    private AutoResizeTextView titleView;
    private AutoResizeTextView bodyView;
    private Button ctaButton;
    private RelativeLayout adContainer;
    /**
     * Taken from the last `launch` call; a value of zero or less skips the countdown, and the
     * close button shows immediately.
     */
    private static int countdownSeconds;
    private Timer countdownTimer;
    private TextView secondsView;
    /**
     * These statics are replaced on every `launch` and cleared in `onDestroy`, so only one
     * interstitial's ad and listener are held at a time.
     */
    private static InterstitialAdListener adListener = null;
    private static OrionNativeAd nativeAd = null;
    private AdClickListener clickListener = new AdClickListener();
    /**
     * A null context is logged and ignored before any static field changes.
     * `FLAG_ACTIVITY_NEW_TASK` lets a non-activity context, such as the application, start the
     * activity.
     */
    public static void launch(Context context,
                              OrionNativeAd nativeAd,
                              InterstitialAdListener adListener,
                              int countdownSeconds) {
        if (context == null) {
            Logger.error("PicksInterstitialActivity", "context should not be null");
            return;
        }

        // Stored before `startActivity` because `onCreate` reads these fields rather than intent
        // extras.
        PicksInterstitialActivity.countdownSeconds = countdownSeconds;
        PicksInterstitialActivity.nativeAd = nativeAd;
        PicksInterstitialActivity.adListener = adListener;
        Intent intent = new Intent(context, PicksInterstitialActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before `setContentView`, which Android enforces by
        // throwing otherwise.
        setTheme(R.style.cm_interstital);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.orion_picks_interstitial);
        remainingSeconds = countdownSeconds;

        bodyContainer = (RelativeLayout) findViewById(R.id.ll_orion_ad_body_inner);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        coverImageView = (GifImageView) findViewById(R.id.iv_coverimage);
        closeView = (ImageView) findViewById(R.id.iv_close);
        titleView = (AutoResizeTextView) findViewById(R.id.tv_title);
        bodyView = (AutoResizeTextView) findViewById(R.id.tv_des);
        ctaButton = (Button) findViewById(R.id.btn_calltoaction);
        adContainer = (RelativeLayout) findViewById(R.id.rl_parent);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                notifyDismissed();
            }
        });

        // With `countdownSeconds` 3, the label shows "3s" and the close button is hidden; ticks at
        // 1, 2 and 3 seconds show "2s", "1s" and then reach 0, which stops the timer and swaps the
        // label for the close button.
        if (remainingSeconds > 0) {
            secondsView = (TextView) findViewById(R.id.seconds_view);
            secondsView.setText(remainingSeconds + "s");
            closeView.setVisibility(View.GONE);
            startCountdown();
        }

        if (null != bannerView) {
            adContainer.removeAllViews();
            // The banner is sized to 320×480 dp, converted to pixels for this screen.
            adContainer.addView(bannerView, new ViewGroup.LayoutParams(DownloadHelper.dpToPx(320f, this),
                    DownloadHelper.dpToPx(480f, this)));
            registerAdView();
        } else if (null != nativeAd) {
            loadImage(this, iconView, nativeAd.getIconUrl());
            loadImage(this, coverImageView, nativeAd.getCoverImageUrl());
            titleView.setText(nativeAd.getTitle());
            bodyView.setText(nativeAd.getAdBody());
            String buttonText = nativeAd.getButtonTxt();
            // An empty or null button text falls back to the default string resource.
            ctaButton.setText(TextUtils.isEmpty(buttonText) ? getString(R.string.interstitial_default_button_text) : buttonText);
            registerAdView();
        } else {
            // With nothing to show, the activity closes; `onDestroy` then reports the dismissal.
            finish();
        }
        // Set after registerAdView, which gives every view of the ad its own click listener.
        iconView.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        bodyView.setOnClickListener(clickListener);
        ctaButton.setOnClickListener(clickListener);
    }

    /**
     * Synchronized, and it checks `countdownTimer`, so a second call cannot start a second timer.
     * The first tick comes after 1000 ms and then every 1000 ms; each tick posts to the UI thread,
     * so `remainingSeconds` and the views change only there.
     */
    private synchronized void startCountdown() {
        if (remainingSeconds > 0 && countdownTimer == null) {
            countdownTimer = new Timer("native interstitial time count", false);
            countdownTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public final void run() {
                    TaskScheduler.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            remainingSeconds -= 1;

                            if (secondsView != null) {
                                secondsView.setVisibility(View.VISIBLE);
                                secondsView.setText(String.format("%ds", remainingSeconds));
                            }

                            if (remainingSeconds <= 0) {
                                stopCountdown();
                                closeView.setVisibility(View.VISIBLE);
                                secondsView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }, 1000L, 1000L);

            if (null != secondsView) {
                secondsView.setVisibility(View.VISIBLE);
                secondsView.setText(String.format("%ds", remainingSeconds));
            }
        }
    }

    /**
     * Cancelling ends the timer's thread, and nulling the field lets `startCountdown` create a new
     * timer later.
     */
    private synchronized void stopCountdown() {
        if (null != countdownTimer) {
            countdownTimer.purge();
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Empty URLs and null views are skipped, leaving the view as the layout defined it. On success
     * the view is made visible: a URL ending in "gif" (case-sensitive) is streamed into the
     * `GifImageView`, and any other file is decoded as a bitmap. Errors are only logged, and a
     * failed load does nothing.
     */
    private void loadImage(Context context, final ImageView imageView, String url) {
        if (TextUtils.isEmpty(url) || null == imageView) {
            return;
        }
        FileCacheLoader.loadFile(context, url, false, new AdRequestCallback() {
            @Override
            public void onComplete(String url, String fileStore, boolean isMemoryCache) {
                try {
                    imageView.setVisibility(View.VISIBLE);
                    if (imageView instanceof GifImageView) {
                        if (url.endsWith("gif")) {
                            ((GifImageView) imageView).setGifImage(new FileInputStream(fileStore));
                        } else {
                            ((GifImageView) imageView).setGifImage(BitmapFactory.decodeFile(fileStore));
                        }

                    } else {
                        imageView.setImageBitmap(BitmapFactory.decodeFile(fileStore));
                    }
                } catch (Throwable e) {
                    Log.d("PicksInterstitialActivity", "onComplete: loadImage error = " + e.getMessage());
                }
            }

            @Override
            public void onFailed(String errorMsg, AdError adError) {
            }
        });

    }

    /**
     * Registers the whole `adContainer` with the ad and routes its impression to `onAdDisplayed`
     * and its click to `adClicked` plus `onAdClicked`.
     */
    private void registerAdView() {
        if (null != nativeAd) {
            final OrionNativeAd finalNativeAd = nativeAd;
            finalNativeAd.registerViewForInteraction(adContainer);
            finalNativeAd.setImpressionListener(new OrionNativeAd.OrionImpressionListener() {

                @Override
                public void onAdImpression() {
                    if (adListener != null) {
                        adListener.onAdDisplayed();
                    }
                }

                @Override
                public void onAdClick() {
                    adClicked = true;
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }
            });
        }
    }

    /**
     * Must be called before `launch` for the banner to be used; the reference is kept until the
     * activity is destroyed.
     */
    public static void setBannerView(View bannerView) {
        PicksInterstitialActivity.bannerView = bannerView;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reaching here after a click means the user came back from the ad's target, so the
        // interstitial hides its body and closes.
        if (adClicked) {
            if (null != bodyContainer) {
                bodyContainer.setVisibility(View.GONE);
            }
            finish();
            notifyDismissed();
        } else {
            // Forces portrait on every resume that did not follow a click.
            if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (nativeAd != null) {
                nativeAd.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (nativeAd != null) {
            nativeAd.onPause();
        }
    }

    /**
     * Clearing the statics ensures the next `launch` starts from its own values and nothing keeps
     * referencing this ad or view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        notifyDismissed();
        bannerView = null;
        nativeAd = null;
        adListener = null;
    }

    final void notifyDismissed() {
        if (!dismissed) {
            dismissed = true;
            if (null != adListener) {
                adListener.onAdDismissed();
            }
        }
    }

    /**
     * Marks the click first, so that `onResume` closes the activity, then hands the click to the
     * ad.
     */
    final class AdClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            adClicked = true;

            // onAdClicked comes from the ad's click callback once the click is handled.
            if (null != nativeAd) {
                // For ads whose `getMtType()` is 8, a confirmation dialog is shown first;
                // `handleClick` runs only if the user confirms, and cancelling does nothing.
                if (nativeAd.getMtType() == 8) {
                    DownloadConfirmHelper.showDownloadConfirm(PicksInterstitialActivity.this, new AdRequestCallback() {
                        @Override
                        public void handleDownload() {
                            nativeAd.handleClick();
                        }

                        @Override
                        public void cancelDownload() {
                        }
                    });
                } else {
                    nativeAd.handleClick();
                }
            }
        }
    }
}
