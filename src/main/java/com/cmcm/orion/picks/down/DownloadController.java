package com.cmcm.orion.picks.down;

import android.content.Context;
import android.os.Messenger;

import com.cmcm.orion.picks.internal.AdInfo;
import com.cmcm.orion.picks.internal.AppDownloadInfo;
import com.cmcm.orion.picks.internal.DownloadTask;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.picks.down.DownLoadHelper;
import com.cmcm.picks.loader.AppInfo;

import org.json.JSONObject;

import java.io.File;

/**
 * The download service's controller. The work is the older stack's DownLoadHelper (the queue of the
 * service's downloads, their replies to its clients, the download and install reports); this class
 * hands it the service's ads (AdInfo) and the SDK's (AdItem), and deletes downloads.
 */
public class DownloadController {
    private static final DownloadController sInstance = new DownloadController();

    /** One controller per process, working in the SDK's context. */
    public static DownloadController getInstance(Context context) {
        return sInstance;
    }

    private static DownLoadHelper helper() {
        return DownLoadHelper.getInstance();
    }

    private static AppInfo toDownload(AdItem ad) {
        return new AppInfo(ad.getTitle(), ad.getPkg(), ad.getPkgUrl(), ad.getResType(), ad.getDes());
    }

    public static AdItem toAdItem(AdInfo info) {
        AdItem item = new AdItem(new JSONObject());
        item.setPkg(info.getPackageName());
        item.setTitle(info.getTitle());
        item.setPkgUrl(info.getDownloadUrl());
        item.setResType(info.getResType());
        item.setDes(info.getDes());
        return item;
    }

    public File getDownloadedFile(AdItem ad, String posid) {
        return helper().getDownedApkFile(toDownload(ad), posid);
    }

    public File findDownloadedFile(AdInfo info, String posid) {
        return getDownloadedFile(toAdItem(info), posid);
    }

    /** What is known of the app's download (a task of this process, or its APK), else null. */
    public AppDownloadInfo getDownloadInfo(AdItem ad, String posid) {
        if (DownloadTaskManager.getInstance().getTask(ad.getPkg()) != null || getDownloadedFile(ad, posid) != null) {
            return toDownload(ad);
        }
        return null;
    }

    public void refreshDownloads(boolean autoInstall, Context context, boolean needDownload) {
        helper().resumeAllDownLoadTask(autoInstall, context, needDownload);
    }

    /** The client that hears the replies of the downloads that no message of their own asked for. */
    public void setReplyTo(Messenger replyTo) {
        helper().setReplyTo(replyTo);
    }

    /** The install of the package's APK is to be reported. */
    public void addTask(String pkg, ReportModel task) {
        helper().addInstallReportTask(pkg, task);
    }

    public void startDownload(AdInfo info, String posid, boolean isDetail, boolean autoInstall, Messenger replyTo) {
        helper().down(toDownload(toAdItem(info)), posid, isDetail, autoInstall, replyTo);
    }

    /** A queued download of the package, started or continued now. */
    public void startByPackage(String pkg) {
        resume(pkg);
    }

    public void resume(String pkg) {
        DownloadTask task = DownloadTaskManager.getInstance().getTask(pkg);
        if (task != null) {
            task.setPausedByUser(false);
        }
        helper().resume(pkg);
    }

    /** Pauses the package's download, or with delete drops it from the queue and deletes its files. */
    public void stop(String pkg, boolean delete) {
        if (delete) {
            DownloadTaskManager.getInstance().removeTask(pkg);
            return;
        }
        DownloadTask task = DownloadTaskManager.getInstance().getTask(pkg);
        if (task != null) {
            task.setPausedByUser(true);
        }
        helper().pause(pkg);
    }
}
