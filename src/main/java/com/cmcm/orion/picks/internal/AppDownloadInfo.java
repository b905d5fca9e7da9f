package com.cmcm.orion.picks.internal;

/**
 * What the download of an advertised app needs: its title, package, address, resource type and
 * description. The size, reward type, open-tracking and picture addresses that the ad hands in too
 * take no part in the download.
 */
public class AppDownloadInfo {
    private final String mTitle;
    private final String mPkg;
    private final String mUrl;
    private final int mResType;
    private final String mDes;

    public AppDownloadInfo(String title, String pkg, String url, int resType, String des, String pkgSize,
                           int rewardType, String openTrackingUrl, String picUrl) {
        mTitle = title;
        mPkg = pkg;
        mUrl = url;
        mResType = resType;
        mDes = des;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPkg() {
        return mPkg;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getResType() {
        return mResType;
    }

    public String getDes() {
        return mDes;
    }
}
