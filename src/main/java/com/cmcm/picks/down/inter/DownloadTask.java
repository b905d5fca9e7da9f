/*
 * Plain holder for one download request. It keeps the app's id, name, package and download
 * address, the notification id, whether progress shows in the notification, whether the app
 * installs on its own when done, and the ad position the request came from. Every field keeps its
 * Java default (zero, false or null) until it is set.
 */
package com.cmcm.picks.down.inter;

/** A download as the older stack asks for it (DownloadTaskManager.addTask). */
public class DownloadTask {
    private int mAppID;
    private String mAppName;
    private String mPkgName;
    private String mDownloadUrl;
    private int mNotifyID;
    private boolean mIsShowNotifyProcess;
    private boolean mIsAutoInstall;
    private String mPosid;

    public int getAppID() {
        return mAppID;
    }

    public void setAppID(int appID) {
        mAppID = appID;
    }

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }

    public int getNotifyID() {
        return mNotifyID;
    }

    public void setNotifyID(int notifyID) {
        mNotifyID = notifyID;
    }

    public boolean isShowNotifyProcess() {
        return mIsShowNotifyProcess;
    }

    public void setIsShowNotifyProcess(boolean show) {
        mIsShowNotifyProcess = show;
    }

    public boolean isAutoInstall() {
        return mIsAutoInstall;
    }

    /**
     * The flag setters keep the "is" prefix (setIsAutoInstall), so bean tools that expect
     * setAutoInstall will not match them.
     */
    public void setIsAutoInstall(boolean autoInstall) {
        mIsAutoInstall = autoInstall;
    }

    public String getPosid() {
        return mPosid;
    }

    public void setPosid(String posid) {
        mPosid = posid;
    }
}
