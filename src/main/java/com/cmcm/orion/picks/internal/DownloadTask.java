/*
 * Runs one download as a small state machine. Status and progress are guarded by the task's own
 * monitor, while the byte transfer runs on a TaskScheduler thread. Each start, resume or retry
 * bumps mRun and hands its value to the worker. The worker compares it on every progress step and
 * again before keeping the file, so a pause or delete that bumps mRun makes an old worker drop out
 * without touching status. Bytes go into the cache's part file, which is renamed to the cache's
 * APK file once complete. Every status change passes through setStatus.
 */
package com.cmcm.orion.picks.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.cmcm.orion.adsdk.OrionSdk;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.api.IDownloadCallback;
import com.cmcm.orion.picks.down.DownloadedApkCache;
import com.cmcm.orion.picks.down.install.ApkInstaller;
import com.cmcm.orion.utils.Logger;
import com.cmcm.orion.utils.TaskScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One app's download over HTTP into the SDK's APK folder (DownloadedApkCache). A partial file is
 * continued with a Range request. The listener, keyed by the package, hears each status and whole
 * percent (onDownloadProgress, on the main thread), the finished APK (success), and is asked after
 * each block whether to pause (ctrlDownloadPause). Unless silent, a notification shows the progress.
 * The finished APK goes to the installer unless auto-install is off.
 */
public class DownloadTask {
    /**
     * Held in mStatus and passed as the third argument of onDownloadProgress.
     */
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_DOWNLOADING = 4;
    public static final int STATUS_WAITING = 5;
    public static final int STATUS_INSTALLED = 6;

    private static final String TAG = "DownloadTask";
    private static final String CHANNEL = "orion_download";

    private final AppDownloadInfo mInfo;
    private final String mPosid;
    private final String mNotifyTitle;
    private final IDownloadCallback mListener;
    /** One transfer at a time writes the partial file. */
    private final Object mFileLock = new Object();
    private int mStatus;
    private int mProgress;
    /** Counts the transfers started; a pause or a delete moves it on, which stops the running one. */
    private int mRun;
    private int mNotifyId;
    private boolean mPausedByUser;
    private boolean mSilent = true;
    private boolean mAutoInstall = true;
    private boolean mInvalid;

    /** The task starts from what is on disk: a whole APK is finished, a partial one paused. */
    public DownloadTask(AppDownloadInfo info, String posid, String notifyTitle, IDownloadCallback listener) {
        mInfo = info;
        mPosid = posid;
        mNotifyTitle = notifyTitle;
        mListener = listener;
        // Derived from package plus address, so a new task for the same ad gets the same
        // notification id unless setNotifyId replaces it.
        mNotifyId = (info.getPkg() + info.getUrl()).hashCode();
        if (cache().find(info, posid) != null) {
            mStatus = STATUS_FINISHED;
            mProgress = 100;
        } else {
            // File.length() is 0 for an absent file, so only a part file holding bytes makes the
            // task paused and ready to resume.
            mStatus = cache().partFile(info).length() > 0 ? STATUS_PAUSED : STATUS_WAITING;
        }
    }

    private static DownloadedApkCache cache() {
        return DownloadedApkCache.getInstance(OrionSdk.getContext());
    }

    public String getPkg() {
        return mInfo.getPkg();
    }

    public synchronized int getStatus() {
        return mStatus;
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public int getNotifyId() {
        return mNotifyId;
    }

    public void setNotifyId(int notifyId) {
        mNotifyId = notifyId;
    }

    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    public void setAutoInstall(boolean autoInstall) {
        mAutoInstall = autoInstall;
    }

    public synchronized void setPausedByUser(boolean pausedByUser) {
        mPausedByUser = pausedByUser;
    }

    public synchronized boolean isPausedByUser() {
        return mPausedByUser;
    }

    /** Deleted, or finished with its APK gone since: a new task takes its place. */
    public synchronized boolean isInvalid() {
        return mInvalid || (mStatus == STATUS_FINISHED && cache().find(mInfo, mPosid) == null);
    }

    /** Downloads from the first byte. */
    public synchronized void start() {
        transfer(false);
    }

    /** Continues the partial file. */
    public synchronized void resume() {
        transfer(true);
    }

    /** A finished download is handed on again while its APK is there; else the download goes on. */
    public synchronized void retry() {
        // Checks the cache at call time, so an APK that appeared since construction is handed on
        // without downloading.
        File apk = cache().find(mInfo, mPosid);
        if (apk != null) {
            finished(apk);
        } else {
            transfer(true);
        }
    }

    public synchronized void pause() {
        // Outside DOWNLOADING this does nothing. Bumping mRun makes the worker's next progress()
        // return false, and the bytes already written stay in the part file for resume.
        if (mStatus == STATUS_DOWNLOADING) {
            mRun++;
            setStatus(STATUS_PAUSED, mProgress);
        }
    }

    /** The app was installed. */
    public synchronized void onInstalled() {
        setStatus(STATUS_INSTALLED, 100);
    }

    /** Stops the task for good and deletes its files. */
    public synchronized void delete() {
        // mRun is bumped first so a running worker fails its next check and never renames the part
        // file.
        mRun++;
        mInvalid = true;
        cache().partFile(mInfo).delete();
        ApkInstaller.deleteApk(cache().find(mInfo, mPosid));
        notificationManager().cancel(mNotifyId);
    }

    private void transfer(final boolean keepPart) {
        // Keeps a second worker from starting while one runs, and keeps a deleted task dead.
        if (mStatus == STATUS_DOWNLOADING || mInvalid) {
            return;
        }
        // The token is taken under the monitor, before the worker is queued.
        final int run = ++mRun;
        // start() resets the shown percent to 0; resume keeps the last one.
        setStatus(STATUS_DOWNLOADING, keepPart ? mProgress : 0);
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                // A stopped worker may still be inside a read when a new one is queued; the lock
                // makes the new one wait until the old one has left the file.
                synchronized (mFileLock) {
                    download(run, keepPart);
                }
            }
        });
    }

    private void download(int run, boolean keepPart) {
        File part = cache().partFile(mInfo);
        if (!keepPart) {
            // Deleting the part file makes done 0 below, so no Range is sent.
            part.delete();
        }
        HttpURLConnection conn = null;
        try {
            long done = part.length();
            conn = (HttpURLConnection) new URL(mInfo.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (done > 0) {
                // For example, 300000 bytes on disk send "bytes=300000-".
                conn.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = conn.getResponseCode();
            // 416: the partial file already holds every byte.
            if (code != 416 || done == 0) {
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 despite the Range means the whole file is coming, so counting restarts
                    // and the stream below opens without append, overwriting the part file.
                    done = 0;
                }
                // For example, 300000 on disk plus a 700000-byte body gives 1000000. When the
                // length is unknown (-1) and nothing is on disk, total is -1 and every step
                // reports 0%.
                long total = done + conn.getContentLength();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part, done > 0)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        done += n;
                        // Asked after every block of up to 8192 bytes. pause() bumps mRun, so the
                        // progress() call just after returns false and the loop ends with the part
                        // file kept.
                        if (mListener != null && mListener.ctrlDownloadPause(getPkg())) {
                            pause();
                        }
                        // For example, 512000 of 1024000 bytes gives 50. Reaching the end of the
                        // stream leaves the loop normally.
                        if (!progress(run, total > 0 ? (int) (done * 100 / total) : 0)) {
                            return;
                        }
                    }
                }
            }
            // Held across the check and the rename, so a pause or delete cannot slip in between
            // them.
            synchronized (this) {
                if (run != mRun) {
                    return;
                }
                // fileFor names the final APK, and the part file is moved onto it.
                File apk = cache().fileFor(mInfo);
                if (!part.renameTo(apk)) {
                    throw new IOException("cannot keep " + apk);
                }
                finished(apk);
            }
        } catch (IOException e) {
            Logger.error(TAG, mInfo.getUrl() + ": " + e);
            synchronized (this) {
                // A stopped worker's error, such as one caused by delete removing its file, must
                // not overwrite the paused or deleted state.
                if (run == mRun) {
                    setStatus(STATUS_FAILED, mProgress);
                }
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** False once this transfer was stopped. */
    private synchronized boolean progress(int run, int progress) {
        if (run != mRun) {
            return false;
        }
        // Only a change of whole percent is reported, so a download sends at most about 101
        // progress calls.
        if (progress != mProgress) {
            setStatus(STATUS_DOWNLOADING, progress);
        }
        return true;
    }

    /**
     * Always called with the monitor held, from retry or from download. The listener and the
     * installer run later on the posted task.
     */
    private void finished(final File apk) {
        setStatus(STATUS_FINISHED, 100);
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.success(getPkg(), apk.getPath());
                }
                if (mAutoInstall) {
                    Context context = OrionSdk.getContext();
                    ApkInstaller.init(context);
                    ApkInstaller.installApk(apk, context);
                }
            }
        });
    }

    /**
     * Every caller holds the monitor. Status and progress are copied into finals so the posted
     * callback reports this change, not a later one.
     */
    private void setStatus(final int status, final int progress) {
        mStatus = status;
        mProgress = progress;
        // mSilent starts true, so no notification shows unless setSilent(false) was called.
        if (!mSilent) {
            showNotification();
        }
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDownloadProgress(getPkg(), progress, status);
                }
            }
        });
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) OrionSdk.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** While the download runs, its progress; then none. */
    private void showNotification() {
        NotificationManager manager = notificationManager();
        if (mStatus != STATUS_DOWNLOADING) {
            manager.cancel(mNotifyId);
            return;
        }
        Context context = OrionSdk.getContext();
        Notification.Builder builder;
        // From API 26 a notification must name a channel, so the low-importance channel is created
        // before the builder uses it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.orion_download_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Ongoing with a 0–100 determinate bar, the notification stays until a non-downloading
        // status cancels it.
        manager.notify(mNotifyId, builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(mNotifyTitle)
                .setProgress(100, mProgress, false)
                .setOngoing(true)
                .build());
    }
}
