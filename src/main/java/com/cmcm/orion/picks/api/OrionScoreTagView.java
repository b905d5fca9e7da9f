/*
 * Shows a small reward icon for score ads that keeps bouncing around inside the view it is
 * attached to. createTagView returns a view only when all its checks pass: both arguments are
 * non-null, OrionScoreUtil's shown-count limit has not been reached, the ad has an open tracking
 * URL, the device runs above API 18, and the reward type is 2, 4 or 10. attachToView adds the icon
 * to a ViewGroup unless a child tagged "OrionScore" is already there, and then starts a 15 ms loop
 * that moves it with velocities that flip at the edges.
 */
package com.cmcm.orion.picks.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.down.DownloadHelper;
import com.cmcm.orion.picks.impl.TagImageView;
import com.cmcm.orion.picks.internal.loader.AdItem;

public class OrionScoreTagView extends TagImageView {

    /**
     * All four constants point to the same drawable, so every reward type shows the same default
     * image.
     */
    private static final int IMAGE_SCORE = R.drawable.icon_reward;
    private static final int IMAGE_LOTTERY = R.drawable.icon_reward;
    private static final int IMAGE_RED_PACKET = R.drawable.icon_reward;
    private static final int IMAGE_GAME = R.drawable.icon_reward;

    /**
     * Position in pixels, starting at the parent's top-left corner and moving 3 px across and 5 px
     * down on each tick.
     */
    private int mPositionX = 0;
    private int mPositionY = 0;

    private int mVectorX = 3;
    private int mVectorY = 5;

    public OrionScoreTagView(Context context) {
        super(context);
    }

    public static OrionScoreTagView createTagView(Context context, AdItem ad) {
        if (ad == null || context == null) {
            return null;
        }

        if (OrionScoreUtil.isReachMaxShownCount()) {
            Log.d("OrionScore", "createTagView: score ad can only show 5 times");
            return null;
        }

        if (TextUtils.isEmpty(ad.getOpenTrackingUrl())) {
            Log.d("OrionScore", "createTagView: open tracking url == null");
            return null;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.d("OrionScore", "handleScoreAdClick: filter devices under version 4.3");
            return null;
        }

        OrionScoreTagView view = null;
        // Each accepted type gets a 40 dp square with the icon URL from ScoreUserData; any other
        // type falls through and null is returned.
        switch (ad.getRewardType()) {
            case 2:
                view = new OrionScoreTagView(context);
                view.setDefaultImageResource(IMAGE_LOTTERY);
                view.setImageUrl(ScoreUserData.getInstance().getAdIconUrl());
                view.setLayoutParams(new ViewGroup.LayoutParams(DownloadHelper.dpToPx(40.0F, context),
                        DownloadHelper.dpToPx(40.0F, context)));
                break;
            case 4:
                view = new OrionScoreTagView(context);
                view.setDefaultImageResource(IMAGE_GAME);
                view.setImageUrl(ScoreUserData.getInstance().getAdIconUrl());
                view.setLayoutParams(new ViewGroup.LayoutParams(DownloadHelper.dpToPx(40.0F, context),
                        DownloadHelper.dpToPx(40.0F, context)));
                break;
            case 10:
                view = new OrionScoreTagView(context);
                view.setDefaultImageResource(IMAGE_SCORE);
                view.setImageUrl(ScoreUserData.getInstance().getAdIconUrl());
                view.setLayoutParams(new ViewGroup.LayoutParams(DownloadHelper.dpToPx(40.0F, context),
                        DownloadHelper.dpToPx(40.0F, context)));
                break;
        }
        return view;
    }

    /**
     * Only a ViewGroup is accepted, and only its direct children are checked for the "OrionScore"
     * tag, so repeated calls on the same parent add the icon at most once.
     */
    public void attachToView(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            boolean found = false;
            if (childCount > 0) {
                for (int i = 0; i < childCount; ++i) {
                    View child = ((ViewGroup) view).getChildAt(i);
                    Object tag = child.getTag();
                    if (tag != null && tag instanceof String && "OrionScore".equals(tag)) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                setTag("OrionScore");
                ((ViewGroup) view).addView(this);
                updatePosition(view, this);
            }
        }

    }

    /**
     * Each run flips a velocity when the position is below 0 or past the parent size minus the
     * icon size, then moves and posts the next run. For example, with a 300 px parent and a 40 px
     * icon, X reaches 261, which is above 260, so it flips and the next position is 258. Below API
     * 11 the run neither moves the icon nor posts again.
     */
    private void updatePosition(final View rootView, final View view) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (mPositionX < 0 || mPositionX > (rootView.getWidth() - view.getWidth())) {
                        mVectorX = -mVectorX;
                    }
                    mPositionX += mVectorX;

                    if (mPositionY < 0 || mPositionY > rootView.getHeight() - view.getHeight()) {
                        mVectorY = -mVectorY;
                    }
                    mPositionY += mVectorY;

                    view.setX(mPositionX);
                    view.setY(mPositionY);
                    updatePosition(rootView, view);
                }
            }
        }, 15);
    }

}
