/*
 * Shows a full-screen landing screen for a video ad whose data lives in a static AdController,
 * handed over through launch or setAdController before the activity is created. onCreate binds the
 * views, reports a view-created event when tracking data exists, records the start time, and
 * starts asynchronous loads of the best-fitting cover image and the icon. onResume then fills the
 * button, title, images and download details from the controller's ad item, decoding cached files
 * when a loaded bitmap is missing. Clicks on the cover, icon or call-to-action button go to the
 * controller and are reported with their source and time shown; close and back notify the static
 * brand listener. Both static fields are shared by every instance, so a new launch replaces the
 * controller of any screen already open.
 */
package com.cmcm.orion.picks.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.adsdk.AdEnvironment;
import com.cmcm.orion.adsdk.AdEventType;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.api.IncentiveVideoAd;
import com.cmcm.orion.picks.down.DownloadHelper;
import com.cmcm.orion.picks.impl.AdController.AdState;
import com.cmcm.orion.picks.impl.cache.FileCacheLoader;
import com.cmcm.orion.picks.internal.loader.Ad;
import com.cmcm.orion.utils.TaskScheduler;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class VideoAdDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Set by the cover load callback; onResume uses the bitmap while it is still reachable and
     * otherwise decodes the cover again from the cache.
     */
    WeakReference<Bitmap> coverBitmapRef;
    /**
     * Set by the icon load callback; when it is null or cleared, onResume puts the cover bitmap
     * into the icon view instead.
     */
    WeakReference<Bitmap> iconBitmapRef;
    /**
     * Static because the Intent carries no ad data; onCreate finishes at once when it is null.
     */
    private static AdController adData;
    private TextView titleView, downloadNumView;
    private ImageView closeButton, iconView, coverImageView;
    private RatingBar ratingBar;
    private ViewGroup appDownloadInfoLayout;
    private Button ctaButton;
    private FrameLayout iconLayout, titleLayout;
    /**
     * Set in onCreate; onClick subtracts it to report how long the screen was shown before a
     * click.
     */
    private long startTimeMillis;
    /**
     * Told onFinished when back or a close control is used; while it is null no exit event is
     * tracked.
     */
    private static IncentiveVideoAd.IncentiveBrandVideoAdListener brandVideoAdListener;
    private ImageView replayButton;
    
    /** Hands the controller over to a screen started by its caller (the older video player). */
    public static void setAdController(AdController adController) {
        adData = adController;
    }

    /**
     * Stored statically, so it applies to every later instance until it is replaced.
     */
    public static void setBrandVideoAdListener(IncentiveVideoAd.IncentiveBrandVideoAdListener l) {
        brandVideoAdListener = l;
    }

    /**
     * 启动VideoAdDetail落地页
     */
    public static boolean launch(final Context context, final AdController adController) {
        // Returns false without starting anything when either argument is null; otherwise the
        // controller is stored before startActivity, which onCreate depends on.
        if (context == null || adController == null) {
            return false;
        }
        adData = adController;
        Intent intent = new Intent(context,VideoAdDetailActivity.class);
        // NEW_TASK lets a context that is not an activity, such as the application context, start
        // the screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.orion_activity_video_detail);
        // Checked after setContentView, so a screen without a controller finishes before any view
        // is bound or listener set.
        if (adData == null) {
            finish();
            return;
        }
        replayButton = (ImageView)findViewById(R.id.orion_replay);
        replayButton.setVisibility(View.GONE);
        closeButton = (ImageView)findViewById(R.id.orion_close);
        titleView = (TextView)findViewById(R.id.orion_title);
        iconView = (ImageView)findViewById(R.id.orion_icon);
        coverImageView = (ImageView)findViewById(R.id.orion_cover_image);
        downloadNumView = (TextView)findViewById(R.id.orion_download_num);
        ctaButton = (Button)findViewById(R.id.orion_btn_calltoaction);
        ratingBar = (RatingBar)findViewById(R.id.orion_item_rating);
        appDownloadInfoLayout = (ViewGroup)findViewById(R.id.orion_app_download_info);
        iconLayout = (FrameLayout)findViewById(R.id.orion_icon_layout);
        titleLayout = (FrameLayout)findViewById(R.id.orion_title_layout);

        iconView.setOnClickListener(this);
        findViewById(R.id.orion_close_layout).setOnClickListener(this);
        closeButton.setOnClickListener(this);
        ctaButton.setOnClickListener(this);
        coverImageView.setOnClickListener(this);

        // The created-view event is reported only when the controller has tracking data.
        if (adData.getTrackingData() != null) {
            reportState(AdController.AdState.CREATE_VIEW);
        }
        startTimeMillis = System.currentTimeMillis();

        VastModel adItem = adData.getAdItem();
        if (adItem != null) {
            // 先拿到最接近比例的图片去显示

            List<VastModel.Image> list = adItem.getImages();
            if (list != null && list.size() > 0) {
                float stretch = Float.MAX_VALUE; // |model-width/height - view-width/height|
                VastModel.Image imageItem = null;
                for (VastModel.Image image : list) {
                    // Only images of at least 300x250 that carry an address are candidates. The
                    // one whose width/height is nearest 1.2 wins, and an exact 1.2 ends the
                    // search. For example, 640x480 (1.333, off by 0.133) beats 1280x720 (1.778,
                    // off by 0.578). A tie keeps the earlier image because the comparison is
                    // strict.
                    if (image.getWidth()>=300 && image.getHeight()>=250
                            && image.getUrls()!=null && image.getUrls().size()>0) {
                        float ratio = (float)image.getWidth() / image.getHeight();
                        if (ratio == 1.2f) {
                            imageItem = image;
                            break;
                        } else {
                            float tmp = Math.abs(ratio - 1.2f);
                            if (tmp < stretch) {
                                imageItem = image;
                                stretch = tmp;
                            }
                        }
                    }
                }

                // When no image passed the size and address test, nothing is selected and the
                // cover is left to onResume's cache fallback.
                if (imageItem != null) {
                    adData.setSelectedImage(imageItem);

                    List<String> imageList = imageItem.getUrls();
                    if (imageList != null && imageList.size() > 0 && !TextUtils.isEmpty(imageList.get(0))) {
                        // Loading is asynchronous. The callback shows the cover and keeps a
                        // reference for onResume.
                        FileCacheLoader.load(AdEnvironment.getContext(),
                                imageList.get(0), false, new AdRequestCallback() {

                                    @Override
                                    public void onFailed(String url, AdError error) {
                                        // A failed load leaves the view unchanged; the next
                                        // onResume decodes the cover from the cache instead.
                                        coverBitmapRef = null;
                                    }

                                    @Override
                                    public void onComplete(String url, String filePath, boolean fromCache) {
                                        // Any decoding failure, out-of-memory errors included, is
                                        // caught and ignored, leaving the previous image in place.
                                        try {
                                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                            if (bitmap != null) {
                                                coverBitmapRef = new WeakReference<Bitmap>(bitmap);
                                                coverImageView.setImageBitmap(bitmap);
                                            } else {
                                                coverBitmapRef = null;
                                            }
                                        } catch (Throwable e){
                                        }
                                    }
                                });
                    } else {
                        coverBitmapRef = null;
                    }
                }
            }

            // Same pattern as the cover: the icon loads asynchronously, is shown when it arrives,
            // and onResume picks it up if it is still reachable.
            if (!TextUtils.isEmpty(adItem.getIconUrl())) {
                FileCacheLoader.load(AdEnvironment.getContext(),
                        adItem.getIconUrl(), false, new AdRequestCallback() {

                            @Override
                            public void onFailed(String url, AdError error) {
                                iconBitmapRef = null;
                            }

                            @Override
                            public void onComplete(String url, String filePath, boolean fromCache) {
                                try {
                                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                                    if (bitmap != null) {
                                        iconBitmapRef = new WeakReference<Bitmap>(bitmap);
                                        iconView.setImageBitmap(bitmap);
                                    } else {
                                        iconBitmapRef = null;
                                    }
                                } catch (Throwable e){
                                }
                            }
                        });
            } else {
                iconBitmapRef = null;
            }
        }
    }

    /**
     * Does nothing when no controller is set.
     */
    private static void reportState(AdState state) {
        if (adData != null) {
            adData.trackEvent(state);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, possibly before the asynchronous
        // loads have finished, so images may come from the cache here.
        if (adData != null && adData.getAdItem() != null) {
            Bitmap bitmap = null;
            // When the callback has not delivered a bitmap or it was reclaimed, the cover is
            // decoded from the cached file of the item's image address; bitmap keeps it for the
            // icon fallback below.
            if (coverBitmapRef == null || coverBitmapRef.get() == null) {
                String icon = com.cmcm.orion.picks.impl.storage.CacheStorage.getFilePath(adData.getAdItem().getImageUrl(this));
                bitmap = DownloadHelper.decodeBitmap(icon);
                if (bitmap != null) {
                    coverImageView.setImageBitmap(bitmap);
                }
            } else {
                coverImageView.setImageBitmap(coverBitmapRef.get());
                bitmap = coverBitmapRef.get();
            }

            String call_to_action = adData.getAdItem().getButtonText();
            // Empty text or the literal string "null" leaves the button's layout text in place.
            if (!TextUtils.isEmpty(call_to_action) && !"null".equals(call_to_action.trim())) {
                ctaButton.setText(call_to_action);
            }
            
            String title = adData.getAdItem().getTitle();
            // Same test for the title; the description replaces it even when the description is
            // itself empty.
            if (TextUtils.isEmpty(title) || "null".equals(title.trim())) {
                title = adData.getAdItem().getDescription();
            }
            titleView.setText(title);
            // Without a loaded icon the cover bitmap, if any, is shown in the icon view.
            if (iconBitmapRef == null || iconBitmapRef.get() == null) {
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                }
            } else {
                iconView.setImageBitmap(iconBitmapRef.get());
            }

            VastModel adItem = adData.getAdItem();
            // Rating and download count appear only for download or deep-link ads; other ads hide
            // that area and, when the icon view has no image, let the title take the icon's room.
            if (adItem != null && adItem.getAdInfo() != null && (adItem.getAdInfo().isDownloadType() || adItem.getAdInfo().isDeepLink())) {
                float rating = (float)adItem.getRating();
                
                // A zero rating becomes a random value from 4 up to 5 and is written back to the
                // item, so later resumes show the same value.
                if (rating == 0) {
                    rating = 4+new Random().nextFloat()*1;
                    adItem.setRating(String.valueOf(rating));
                }
                
                // Ratings under 3 hide the area; INVISIBLE keeps its space in the layout.
                if (rating >= 3) {
                    ratingBar.setRating(rating);
                    appDownloadInfoLayout.setVisibility(View.VISIBLE);
                    String downloadNum = adItem.getDownloadNum();
                    if (TextUtils.isEmpty(downloadNum)) {
                        // nextInt(9999999) + 1000000 gives 1,000,000 to 10,999,998, for example
                        // 4,213,507 shown as "(4,213,507)" with the locale's grouping; it is
                        // stored on the item so later resumes reuse it.
                        int downnum = new Random().nextInt(9999999)+1000000;
                        downloadNum = "("+NumberFormat.getInstance().format(downnum)+")";
                        adItem.setDownloadNum(downloadNum);
                    }
                    downloadNumView.setText(downloadNum);
                } else {
                    appDownloadInfoLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                appDownloadInfoLayout.setVisibility(View.INVISIBLE);
                if (iconView.getDrawable() == null) {
                    iconLayout.setVisibility(View.GONE);
                    if (titleLayout != null) {
                        // Full width with weight 4 lets the title fill the row left by the hidden
                        // icon; these params take effect when the parent is a LinearLayout.
                        LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0f);
                        titleLayout.setLayoutParams(titleParam);
                    }
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back notifies the listener on a posted task but still passes the key to super, which
        // handles back as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (brandVideoAdListener != null) {
                TaskScheduler.post(new Runnable() {
                    @Override
                    public void run() {
                        // adData is read when the task runs, so the exit event uses the controller
                        // current at that moment.
                        adData.trackPlayEvent(AdState.EXIT_FULL_SCREEN, adData.getPlayPosition(), 0L);
                        brandVideoAdListener.onFinished();
                    }
                });
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onClick(View view) {
        int click_from = 1; // 1点击封面图，2点击Icon区域，3点击安装按钮
        int id = view.getId();
        // The close icon and its surrounding layout share the finish path; every other registered
        // view is a click target.
        if (id != R.id.orion_close && id != R.id.orion_close_layout) {
            // The cover keeps the default 1, the icon sets 2 and the button sets 3.
            if (id == R.id.orion_btn_calltoaction || id == R.id.orion_cover_image || id == R.id.orion_icon) {
                if (id == R.id.orion_btn_calltoaction) {
                    click_from = 3;
                } else if (id == R.id.orion_icon) {
                    click_from = 2;
                }
                // A click is handled and reported only when the ad has a non-empty package
                // address; otherwise it does nothing.
                if (adData.getAdItem() != null && adData.getAdItem().getAdInfo() != null && !TextUtils.isEmpty(adData.getAdItem().getAdInfo().getPkgUrl())) {
                    // 点击事件跟踪
                    adData.handleClick(this);
                    reportState(AdState.CLICK_TRACKING);

                    // 上报数据分析 - 点击上报
                    Ad adItem = adData.getAdItem().getAdInfo();
                    // For example, a button click 8,500 ms after onCreate is reported with show
                    // time 8500 and click_from "3".
                    long show_time_millis = System.currentTimeMillis() - startTimeMillis;
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("click_from", click_from+"");
                    DownloadHelper.report(AdEventType.Event.REPORT_CLICK, adItem, adItem.getPosid(), 0,
                            show_time_millis, hashMap);
                }
            }
        } else {
            // finish runs inside the same posted task, after the exit event and onFinished, which
            // are sent only when a listener is set.
            TaskScheduler.post(new Runnable() {
                @Override
                public void run() {
                    if (brandVideoAdListener != null) {
                        adData.trackPlayEvent(AdState.EXIT_FULL_SCREEN, adData.getPlayPosition(), 0L);
                        brandVideoAdListener.onFinished();
                    }
                    VideoAdDetailActivity.this.finish();
                }
            });
        }
    }
}
