/*
 * Copies the download fields out of an Ad once, at construction, so later changes to that ad's
 * JSON do not reach it. Keys missing from the ad's JSON arrive here as empty strings or 0, not
 * null. Serializable lets the whole object travel inside a message.
 */
package com.cmcm.orion.picks.internal;

import com.cmcm.orion.picks.internal.loader.Ad;

import java.io.Serializable;

/** An ad as a message to the download service carries it (under "ad"): what its download needs. */
public class AdInfo implements Serializable {
    private final String mPackageName;
    private final String mTitle;
    private final String mDownloadUrl;
    private final int mResType;
    private final String mDes;

    public AdInfo(Ad ad) {
        mPackageName = ad.getPkg();
        mTitle = ad.getTitle();
        mDownloadUrl = ad.getPkgUrl();
        mResType = ad.getResType();
        mDes = ad.getDes();
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public int getResType() {
        return mResType;
    }

    public String getDes() {
        return mDes;
    }
}
