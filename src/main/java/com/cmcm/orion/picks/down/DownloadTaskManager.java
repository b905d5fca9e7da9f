package com.cmcm.orion.picks.down;

import android.app.NotificationManager;
import android.content.Context;

import com.cmcm.orion.adsdk.OrionSdk;
import com.cmcm.orion.picks.DownloadHandleCallback;
import com.cmcm.orion.picks.api.IDownloadCallback;
import com.cmcm.orion.picks.internal.AppDownloadInfo;
import com.cmcm.orion.picks.internal.DownloadTask;
import com.cmcm.picks.down.inter.DownLoaderListener;
import com.cmcm.picks.down.logic.basic.DownloadProgressListener;
import com.cmcm.picks.loader.MarketStorage;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app downloads of this process, one task per package, and who hears them: the callback set for
 * the package, the host's request callback (told of each download taken and each deleted), and the
 * older stack's listeners. Its members under the older stack's names take the older types.
 */
public class DownloadTaskManager {
    private static DownloadTaskManager sInstance;
    private static DownloadHandleCallback sRequestCallback;

    private final Map<String, DownloadTask> mTasks = new ConcurrentHashMap<>();
    private final Map<String, IDownloadCallback> mCallbacks = new ConcurrentHashMap<>();
    /** The older stack's app ids, by package, for its progress listener. */
    private final Map<String, Integer> mAppIds = new ConcurrentHashMap<>();
    private DownLoaderListener mDownLoaderListener;
    private DownloadProgressListener mProgressListener;

    private DownloadTaskManager() {
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadTaskManager();
        }
        return sInstance;
    }

    public static void setRequestCallback(DownloadHandleCallback callback) {
        sRequestCallback = callback;
    }

    public void setCallback(String pkg, IDownloadCallback callback) {
        if (callback == null) {
            mCallbacks.remove(pkg);
        } else {
            mCallbacks.put(pkg, callback);
        }
    }

    public DownloadTask getTask(String pkg) {
        return pkg == null ? null : mTasks.get(pkg);
    }

    public void putTask(String pkg, DownloadTask task) {
        mTasks.put(pkg, task);
        if (sRequestCallback != null) {
            sRequestCallback.handleDownload();
        }
    }

    /** Stops the package's download, takes it out of the older stack's queue and deletes its files. */
    public void removeTask(String pkg) {
        MarketStorage.getInstance().removeAd(pkg);
        DownloadTask task = mTasks.remove(pkg);
        if (task != null) {
            task.delete();
            if (sRequestCallback != null) {
                sRequestCallback.cancelDownload();
            }
        }
    }

    public IDownloadCallback getTaskListener() {
        return mTaskListener;
    }

    /** The package was installed: its task, or else the listeners, learn it. */
    public void onInstalled(String pkg) {
        DownloadTask task = getTask(pkg);
        if (task != null) {
            task.onInstalled();
        } else {
            mTaskListener.onDownloadProgress(pkg, 100, DownloadTask.STATUS_INSTALLED);
        }
    }

    private final IDownloadCallback mTaskListener = new IDownloadCallback() {
        @Override
        public void success(String pkg, String apkPath) {
            IDownloadCallback callback = mCallbacks.get(pkg);
            if (callback != null) {
                callback.success(pkg, apkPath);
            }
        }

        @Override
        public boolean ctrlDownloadPause(String pkg) {
            IDownloadCallback callback = mCallbacks.get(pkg);
            return callback != null && callback.ctrlDownloadPause(pkg);
        }

        @Override
        public void onDownloadProgress(String pkg, int progress, int status) {
            IDownloadCallback callback = mCallbacks.get(pkg);
            if (callback != null) {
                callback.onDownloadProgress(pkg, progress, status);
            }
            // The older stack's state: 0 while the download runs, else the task's status.
            Integer appId = mAppIds.get(pkg);
            if (appId != null && mProgressListener != null) {
                mProgressListener.onProgress(appId, status == DownloadTask.STATUS_DOWNLOADING ? 0 : status, progress, pkg);
            }
            if (mDownLoaderListener != null && status == DownloadTask.STATUS_FINISHED) {
                mDownLoaderListener.downLoadComplete(pkg);
            } else if (mDownLoaderListener != null && status == DownloadTask.STATUS_INSTALLED) {
                mDownLoaderListener.installComplete(pkg);
            }
        }
    };

    // ---- the older stack's members ----

    /**
     * Starts the download the request describes, or carries on the package's task by its status; a
     * task that the user paused waits for the user.
     */
    public void addTask(com.cmcm.picks.down.inter.DownloadTask request) {
        String pkg = request.getPkgName();
        mAppIds.put(pkg, request.getAppID());
        DownloadTask task = getTask(pkg);
        if (task == null || task.isInvalid()) {
            task = new DownloadTask(toInfo(request), request.getPosid(), request.getAppName(), mTaskListener);
            task.setNotifyId(request.getNotifyID());
            task.setSilent(!request.isShowNotifyProcess());
            task.setAutoInstall(request.isAutoInstall());
            putTask(pkg, task);
        } else if (task.isPausedByUser()) {
            return;
        }
        int status = task.getStatus();
        if (status == DownloadTask.STATUS_WAITING) {
            task.start();
        } else if (status == DownloadTask.STATUS_PAUSED || status == DownloadTask.STATUS_FAILED) {
            task.resume();
        } else if (status == DownloadTask.STATUS_FINISHED) {
            task.retry();
        }
    }

    public File isApkFileExist(com.cmcm.picks.down.inter.DownloadTask request) {
        return DownloadedApkCache.getInstance(OrionSdk.getContext()).find(toInfo(request), request.getPosid());
    }

    public void cancelTask(int appId, String pkg) {
        DownloadTask task = getTask(pkg);
        if (task != null) {
            task.pause();
        }
    }

    public void clearNotifications() {
        NotificationManager manager = (NotificationManager) OrionSdk.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (DownloadTask task : mTasks.values()) {
            manager.cancel(task.getNotifyId());
        }
    }

    public void setDownLoaderListener(DownLoaderListener listener) {
        mDownLoaderListener = listener;
    }

    public void setDownloadProgressCallBack(DownloadProgressListener listener) {
        mProgressListener = listener;
    }

    private static AppDownloadInfo toInfo(com.cmcm.picks.down.inter.DownloadTask request) {
        return new AppDownloadInfo(request.getAppName(), request.getPkgName(), request.getDownloadUrl(), 0, null, null, 0,
                null, null);
    }
}
