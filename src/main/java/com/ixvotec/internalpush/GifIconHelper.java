package com.ixvotec.internalpush;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * The floating gift icon: an image over the activity's content, fetched from imgUrl; a tap opens clickUrl.
 */
public class GifIconHelper {
    private static final String TAG = "GifIconHelper";
    private static final String ICON_TAG = "gift_icon";

    /**
     * x is the icon's centre from the left edge and bottom its distance from the bottom edge, in pixels.
     */
    public static void showGifIcon(final Activity activity, int x, int bottom, int width, int height,
                                   String imgUrl, final String clickUrl) {
        hideGifIcon(activity);
        ImageView icon = new ImageView(activity);
        icon.setTag(ICON_TAG);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
                } catch (Exception e) {
                    Log.w(TAG, "cannot open " + clickUrl, e);
                }
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.LEFT | Gravity.BOTTOM);
        params.leftMargin = x - width / 2;
        params.bottomMargin = bottom;
        activity.addContentView(icon, params);
        loadImage(activity, icon, imgUrl);
    }

    /** Fetches the image at url on a worker thread and shows it in view. */
    static void loadImage(final Activity activity, final ImageView view, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "cannot fetch " + url, e);
                }
            }
        }).start();
    }

    public static void hideGifIcon(Activity activity) {
        removeView(activity, ICON_TAG);
    }

    /** Removes the view with the tag from the activity's content, if it is there. */
    static void removeView(Activity activity, String tag) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View view = content == null ? null : content.findViewWithTag(tag);
        if (view != null) {
            content.removeView(view);
        }
    }
}
