package com.cmcm.picks.down;

import com.cmcm.picks.down.inter.DownloadMgr;
import com.cmcm.picks.down.inter.DownloadTask;
import com.cmcm.picks.loader.a;

import java.io.File;

/**
 * 应用内下载实现者
 */
public class DownLoader implements IDownLoader {

    @Override
    public void startDown(a any, String posid, String title, boolean isAutoInstall) {
        DownloadTask task = new DownloadTask();
        // App ID and notify ID are both the hash of package plus URL, so two apps do not share
        // them. They must match DownLoadHelper.getAppID.
        task.setAppID((any.c() + any.a()).hashCode());
        task.setAppName(title);
        task.setPkgName(any.c());
        task.setDownloadUrl(any.a());
        task.setNotifyID((any.c() + any.a()).hashCode());
        task.setIsShowNotifyProcess(true);
        task.setIsAutoInstall(isAutoInstall);
        task.setPosid(posid);
        DownloadMgr.getInstanse().addTask(task);
    }

    @Override
    public File isDowned(a any, String posid) {
        // Builds the same task as startDown only to ask DownloadMgr whether its APK file exists.
        DownloadTask task = new DownloadTask();
        task.setAppID((any.c() + any.a()).hashCode());
        task.setAppName(any.b());
        task.setPkgName(any.c());
        task.setDownloadUrl(any.a());
        task.setNotifyID((any.c() + any.a()).hashCode());
        task.setIsShowNotifyProcess(true);
        task.setIsAutoInstall(true);
        task.setPosid(posid);
        return DownloadMgr.getInstanse().isApkFileExist(task);
    }

    @Override
    public void stopDown(a any) {
        if (any != null) {
            // Cancels by the same ID plus the package. A null argument does nothing.
            int appID = (any.c() + any.a()).hashCode();
            DownloadMgr.getInstanse().cancelTask(appID, any.c());
        }
    }

    @Override
    public void clear() {
        DownloadMgr.getInstanse().clearNotifications();
    }
}
