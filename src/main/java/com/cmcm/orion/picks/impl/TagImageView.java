/*
 * An `ImageView` that shows a default drawable and replaces it with an image fetched through
 * `FileCacheLoader`. `setImageUrl` records the requested URL, shows the default and requests the
 * file. Decoding runs on a `TaskScheduler` task, and `setDrawable` posts the result back to the UI
 * thread. The result is applied only while the URL still matches the latest request, ignoring
 * case. A failed load or decode falls back to the default image.
 */
package com.cmcm.orion.picks.impl;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cmcm.orion.adsdk.AdError;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.AdRequestCallback;
import com.cmcm.orion.picks.impl.cache.FileCacheLoader;
import com.cmcm.orion.utils.TaskScheduler;

public class TagImageView extends ImageView {
    private volatile String mUrl;
    /**
     * Shown while an image loads and whenever loading or decoding fails.
     */
    private int mDefaultImageResource = R.drawable.osad_icon_bg;

    public TagImageView(Context context) {
        this(context, null);
    }

    public TagImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagImageView(Context context,
                        @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        showDefaultImageView();
    }

    /**
     * Ids of zero or less are ignored, keeping the current default.
     */
    public void setDefaultImageResource(int defaultImageResource){
        if (defaultImageResource > 0) {
            mDefaultImageResource = defaultImageResource;
            showDefaultImageView();
        }
    }

    private void showDefaultImageView() {
        if (mDefaultImageResource != 0) {
            setImageResource(mDefaultImageResource);
        }
    }
    
    public void setImageUrl(final String url) {
        // mUrl holds the latest request. A result that arrives late is compared against it, on
        // load and again when it is set, so an older URL's file or failure does not replace a
        // newer one.
        this.mUrl = url;
        showDefaultImageView();
        FileCacheLoader.loadFile(getContext(), mUrl, false, new AdRequestCallback() {
            @Override
            public void onComplete(String url, final String path, boolean isMemoryCache) {
                // Late results for an older URL are dropped here, before any decoding starts.
                if (mUrl.equalsIgnoreCase(url)) {
                    TaskScheduler.execute(new Runnable() {
                        public final void run() {
                            Drawable drawable = null;
                            try {
                                // A decode error leaves `drawable` null, which `setDrawable` turns
                                // into the default image.
                                drawable = BitmapDrawable.createFromPath(path);
                            } catch (Throwable e) {
                            }
                            setDrawable(url, drawable);
                        }
                    });
                }
            }

            @Override
            public void onFailed(String errorMsg, AdError adError) {
                // A failure is passed as a null drawable, so the same URL check and default
                // fallback apply.
                setDrawable(url, null);
            }
        });

    }

    private void setDrawable(final String url, final Drawable drawable) {
        TaskScheduler.postOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The URL is checked again on the UI thread, because a newer request may have
                // arrived while decoding ran.
                if (mUrl == null || !mUrl.equalsIgnoreCase(url)) {
                    return;
                }
                try {
                    setImageDrawable(drawable);
                } catch (Exception e) {
                    showDefaultImageView();
                    return;
                }
                if (drawable == null) {
                    showDefaultImageView();
                }
            }
        });
    }
}
