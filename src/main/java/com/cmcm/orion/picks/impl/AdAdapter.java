/*
 * Adapts the points wall's reward apps to list rows. setData first destroys and drops the ads it
 * held, then wraps each AdItem in an OrionNativeAd that reports its downloads to the activity's
 * callback. markAdOpened records a package name and redraws, so that row's action reads opened.
 * getView fills a fresh or recycled row from the ad at its position and points the row's click at
 * that ad.
 */
package com.cmcm.orion.picks.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.api.OrionNativeAd;
import com.cmcm.orion.picks.api.OrionScoreAppsActivity;
import com.cmcm.orion.picks.internal.loader.AdItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The points wall's rows: each reward app with its icon, name, description and the points for
 * installing and opening it. A tap on a row goes to the activity's onAdClicked.
 */
public class AdAdapter extends BaseAdapter {
    private final OrionScoreAppsActivity mActivity;
    private final int mRankInstall;
    private final int mRankOpen;
    private final List<OrionNativeAd> mAds = new ArrayList<>();
    /**
     * Keyed by package name rather than by ad, and not cleared by release, so an app marked opened
     * stays opened after setData replaces the ads.
     */
    private final Set<String> mOpened = new HashSet<>();

    public AdAdapter(OrionScoreAppsActivity activity, int rankInstall, int rankOpen) {
        mActivity = activity;
        mRankInstall = rankInstall;
        mRankOpen = rankOpen;
    }

    /** Each app becomes a native ad whose downloads the activity hears. */
    public void setData(List<AdItem> items) {
        // Without this, a second setData would append to the old ads instead of replacing them; a
        // null list leaves the adapter empty.
        release();
        for (int i = 0; items != null && i < items.size(); i++) {
            OrionNativeAd ad = new OrionNativeAd(items.get(i).getPosid());
            ad.setRawAd(items.get(i));
            ad.setDownloadCallBack(mActivity.getDownloadCallBack());
            mAds.add(ad);
        }
    }

    public void markAdOpened(OrionNativeAd ad) {
        mOpened.add(ad.getPkg());
        notifyDataSetChanged();
    }

    public void release() {
        for (OrionNativeAd ad : mAds) {
            ad.destroy();
        }
        mAds.clear();
    }

    @Override
    public int getCount() {
        return mAds.size();
    }

    @Override
    public OrionNativeAd getItem(int position) {
        return mAds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every field below is set again, so nothing from
        // the row's previous ad stays on screen.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(R.layout.osa_app_item, parent, false);
        final OrionNativeAd ad = getItem(position);
        ((TagImageView) view.findViewById(R.id.osa_item_icon)).setImageUrl(ad.getIconUrl());
        ((TextView) view.findViewById(R.id.osa_item_title)).setText(ad.getTitle());
        ((TextView) view.findViewById(R.id.osa_item_desc)).setText(ad.getAdBody());
        ((TextView) view.findViewById(R.id.osa_item_reward)).setText(
                mActivity.getString(R.string.osad_reward, mRankInstall, mRankOpen));
        ((TextView) view.findViewById(R.id.osa_item_action)).setText(
                mOpened.contains(ad.getPkg()) ? R.string.osad_opened : R.string.osad_get);
        // A new listener on each bind captures this position's ad, so a recycled row clicks
        // through to the ad it now shows, not the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onAdClicked(ad);
            }
        });
        return view;
    }
}
