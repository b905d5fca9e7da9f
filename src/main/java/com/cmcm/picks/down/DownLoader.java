package com.cmcm.picks.down;

import com.cmcm.orion.picks.down.DownloadTaskManager;
import com.cmcm.picks.down.inter.DownloadTask;
import com.cmcm.picks.loader.AppInfo;

import java.io.File;

/**
 * 应用内下载实现者
 */
public class DownLoader implements IDownLoader {

    @Override
    public void startDown(AppInfo any, String posid, String title, boolean isAutoInstall) {
        DownloadTask task = new DownloadTask();
        // App ID and notify ID are both the hash of package plus URL, so two apps do not share
        // them. They must match DownLoadHelper.getAppID.
        task.setAppID((any.getPkg() + any.getUrl()).hashCode());
        task.setAppName(title);
        task.setPkgName(any.getPkg());
        task.setDownloadUrl(any.getUrl());
        task.setNotifyID((any.getPkg() + any.getUrl()).hashCode());
        task.setIsShowNotifyProcess(true);
        task.setIsAutoInstall(isAutoInstall);
        task.setPosid(posid);
        DownloadTaskManager.getInstance().addTask(task);
    }

    @Override
    public File isDowned(AppInfo any, String posid) {
        // Builds the same task as startDown only to ask DownloadTaskManager whether its APK file exists.
        DownloadTask task = new DownloadTask();
        task.setAppID((any.getPkg() + any.getUrl()).hashCode());
        task.setAppName(any.getTitle());
        task.setPkgName(any.getPkg());
        task.setDownloadUrl(any.getUrl());
        task.setNotifyID((any.getPkg() + any.getUrl()).hashCode());
        task.setIsShowNotifyProcess(true);
        task.setIsAutoInstall(true);
        task.setPosid(posid);
        return DownloadTaskManager.getInstance().isApkFileExist(task);
    }

    @Override
    public void stopDown(AppInfo any) {
        if (any != null) {
            // Cancels by the same ID plus the package. A null argument does nothing.
            int appID = (any.getPkg() + any.getUrl()).hashCode();
            DownloadTaskManager.getInstance().cancelTask(appID, any.getPkg());
        }
    }

    @Override
    public void clear() {
        DownloadTaskManager.getInstance().clearNotifications();
    }
}
