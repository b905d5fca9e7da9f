/*
 * A started and bindable Android service that finds an app update and downloads its APK in the
 * background. onCreate schedules an alarm and registers a receiver for "control_service"
 * broadcasts and one for connectivity changes. Start commands, Wi-Fi or network events and the
 * start broadcast all lead to a download, mostly through checkAndDownload, which asks
 * UpdateChecker for update info when none is held and then downloads only on Wi-Fi. The
 * downloading flag and updateInfo field are shared by these paths. A finished file is checked for
 * size and MD5 and renamed, then installed or announced by a notification, while a bound client
 * can follow progress through DownloadListener.
 */
package com.ixvotec.game.update.download;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvotec.game.update.R;
import com.ixvotec.game.update.http.DownloadHandler;
import com.ixvotec.game.update.http.DownloadCallback;
import com.ixvotec.game.update.FileDownloader;
import com.ixvotec.game.update.alarm.UpdateAlarm;
import com.ixvotec.game.update.alarm.UpdateNetReceiver;
import com.ixvotec.game.update.UpdateChecker;
import com.ixvotec.game.update.report.StatsReporter;
import com.ixvotec.game.update.util.ApkFileUtils;
import com.ixvotec.game.update.util.Logger;
import com.ixvotec.game.update.util.SystemUtils;
import com.ixvotec.game.update.model.UpdateInfo;
import com.ixvotec.cache.DiskCache;
import com.ixvotec.util.Md5Util;
import com.ixvotec.util.thread.BackgroundThread;

import java.io.File;
import java.util.List;

public class UpdateService extends Service {

    /**
     * Defaults to true and start extras can override it; true means a silent download that never
     * installs, and it is skipped while the app is in the foreground.
     */
    private boolean isBackground = true;
    private DownloadHandler downloadHandler;
    private UpdateInfo updateInfo;
    private UpdateNetReceiver netReceiver;
    /**
     * Set just before a download begins and cleared on success, failure or stop; checkAndDownload
     * and the start broadcast do nothing while it is set.
     */
    private boolean downloading;
    private DownloadListener progressListener;
    /**
     * Passed to UpdateChecker and selects the value 3 rather than 1 in the success report.
     */
    private boolean isInitiative;

    /**
     * onFail fires on an oversize file, an MD5 mismatch, a failed rename or a network failure;
     * onSuccess fires only after an install is started.
     */
    public interface DownloadListener {
        void onProgress(long total, long current);

        void onFail();

        void onSuccess();
    }

    public static void startUpdateService(Context context) {
        startUpdateService(context, null);
    }

    /**
     * The bundle keys read back in onStartCommand are "is_background", "is_initiative" and
     * "tag_update_info".
     */
    public static void startUpdateService(Context context, Bundle bundle) {
        Intent intent = new Intent(context.getApplicationContext(), UpdateService.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startService(intent);
    }

    public static void bindUpdateService(Activity context, ServiceConnection connection) {
        context.bindService(new Intent(context, UpdateService.class), connection, Service.BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d("onCreate");

        // 更新检测
        UpdateAlarm.setUpdateServiceAlarm(this);

        registerReceivers();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Logger.d("onStart");

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing key gives true here and false for isInitiative, while a null intent or
                // null extras leaves all three fields at their previous values.
                isBackground = bundle.getBoolean("is_background", true);
                isInitiative = bundle.getBoolean("is_initiative");
                // Overwrites any held info, possibly with null, which makes checkAndDownload run a
                // fresh check.
                updateInfo = (UpdateInfo) bundle.getSerializable("tag_update_info");
            }
        }

        Logger.d("onStartCommand--" + isBackground + "---" + isInitiative);

        checkAndDownload();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return new DownloadBinder();
    }

    /**
     * Lets a bound client reach the service itself, so it can call download, stopDownload and
     * setOnProgressListener directly.
     */
    public class DownloadBinder extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.d("service onDestroy");

        // Undoes both registrations made in registerReceivers during onCreate.
        if (controlReceiver != null) {
            unregisterReceiver(controlReceiver);
        }

        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
    }

    private void checkAndDownload() {
        if (!downloading) {
            if (updateInfo == null) {
                // The callback stores the result in the field before downloadWhenWifi reads it.
                UpdateChecker.checkUpdate(UpdateService.this, isBackground, isInitiative, null, new UpdateChecker.UpdateCheckListener() {
                    @Override
                    public void onUpdate(UpdateInfo updateInfo) {
                        UpdateService.this.updateInfo = updateInfo;
                        downloadWhenWifi();
                    }
                });
            } else {
                downloadWhenWifi();
            }
        }
    }

    /**
     * Without Wi-Fi nothing happens; in background mode with the app on top nothing happens;
     * otherwise background mode downloads without installing and foreground mode downloads and
     * installs.
     */
    private void downloadWhenWifi() {
        if (SystemUtils.isWifiAvailable(UpdateService.this)) {
            if (isBackground && isAppInForeground()) {
                // do nothing
                Logger.d("isBackground -- isAppTop---");

            } else if (isBackground) {
                download(updateInfo, false);
            } else {
                download(updateInfo, true);
            }
        }
    }

    /**
     * Each guard below returns quietly, so callers get no signal when nothing is started.
     */
    public void download(UpdateInfo info, final boolean isInstall) {

        Logger.d("download---" + isInstall);

        this.updateInfo = info;

        if (this.updateInfo == null || TextUtils.isEmpty(this.updateInfo.apkUrl)) {
            return;
        }

        // 小于等于当前版本号
        if (this.updateInfo.newVerCode <= SystemUtils.getVersionCode(this)) {
            Logger.d("newVerCode < local version");
            return;
        }

        // 已经有本地安装包
        if (UpdateChecker.checkLocalUpdate(this, this.updateInfo)) {
            Logger.d("local has apk");
            return;
        }

        // The path from the true variant receives the download; after the rename, the false
        // variant gives the path handed to install.
        String apkPath = ApkFileUtils.getApkPath(UpdateService.this, this.updateInfo, true);

        Logger.d("apkPath---" + apkPath);

        if (TextUtils.isEmpty(apkPath)) {
            // Only a user-driven install shows the storage error toast; a silent download just
            // stops.
            if (isInstall) {
                Toast.makeText(UpdateService.this,
                        getString(R.string.error_no_sd), Toast.LENGTH_SHORT).show();
            }
            return;
        }

        FileDownloader downloader = new FileDownloader();
        // Set before the request starts so triggers arriving meanwhile see a download in progress.
        downloading = true;
        downloadHandler = downloader.download(this.updateInfo.apkUrl, apkPath, true, new DownloadCallback<File>() {

            // Captured on the first progress callback and later used to reject an oversize file.
            boolean started = false;
            long totalCount = 0;

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public DownloadCallback<File> progress(boolean enabled, int progressIntervalMs) {
                return super.progress(enabled, progressIntervalMs);
            }

            @Override
            public void onLoading(long total, long current) {
                super.onLoading(total, current);

                // Multiplying first keeps precision: current 512 of total 2048 gives 51200 / 2048
                // = 25, where dividing first would give 0.
                int progress = (int) (100L * current / total);

                if (progressListener != null) {
                    progressListener.onProgress(total, current);
                }

                if (!started) {
                    started = true;
                    totalCount = total;
                    DiskCache cache = DiskCache.get(UpdateService.this);
                    if (cache != null && updateInfo != null) {
                        // With newVerName "2.1" the total is stored under the key
                        // "2.1:FILE_COUNT".
                        cache.put(updateInfo.newVerName + ":FILE_COUNT", total + "");
                    }
                }

                Logger.d("background service...progress...." + progress);
            }

            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);

                Logger.d("onSuccess download");

                // Cleared before verification, so a new download can start even if the checks
                // below reject this file.
                downloading = false;

                if (updateInfo != null) {
                    if (file != null && file.exists()) {
                        // A totalCount of 0 means no progress was seen, so the size check is
                        // skipped.
                        if (totalCount != 0 && file.length() > totalCount) {
                            // 如果文件长度大于该下载大小
                            ApkFileUtils.deleteLocalUpdate(UpdateService.this);
                            if (progressListener != null) progressListener.onFail();
                            return;
                        } else {
                            String md5 = Md5Util.fileToMD5(file.getPath());
                            // TextUtils.equals treats two nulls as equal.
                            if (TextUtils.equals(updateInfo.apkMD5, md5)) {
                                if (ApkFileUtils.renameTempFile(UpdateService.this, updateInfo)) {
                                    // Install requests always install; otherwise a notification is
                                    // shown only when the server asked to notify the user.
                                    if (isInstall) {
                                        String apkFilePh = ApkFileUtils.getApkPath(UpdateService.this, updateInfo, false);
                                        SystemUtils.install(UpdateService.this, apkFilePh);

                                        if (progressListener != null) {
                                            progressListener.onSuccess();
                                        }

                                    } else if (updateInfo.notifyUser) {
                                        showUpdateNotification();
                                    }
                                } else {
                                    ApkFileUtils.deleteLocalUpdate(UpdateService.this);
                                    if (progressListener != null) progressListener.onFail();
                                }
                            } else {
                                // The delete result is only logged.
                                Logger.d("md5 not equal" + file.delete());
                                if (progressListener != null) progressListener.onFail();
                            }
                        }
                    }

                    // 汇报
                    try {
                        if (updateInfo != null) {
                            StatsReporter.reportBackground(UpdateService.this,
                                    1, isInitiative ? 3 : 1, updateInfo.newVerCode, updateInfo.forceUpdate ? 1 : 2, 4);
                        }
                    } catch (Exception e) {
                        Logger.e(e);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // The listener is kept, so a later retry reports to the same client.
                downloading = false;
                if (progressListener != null) {
                    progressListener.onFail();
                }
                Logger.d("download onFailure---" + t.getMessage() + "errorNo---" + errorNo + "----" + strMsg);
            }
        });

    }

    /**
     * Unlike stopDown, this also drops the progress listener and resets the flag even when no
     * download handler exists.
     */
    public void stopDownload() {
        if (downloadHandler != null) {
            downloadHandler.stop();
            Logger.d("downHandler stop");
        }
        downloading = false;
        progressListener = null;
        downloadHandler = null;
    }

    /**
     * Keeps the progress listener and changes state only when a download handler exists; the
     * Wi-Fi-lost event and the stop broadcast use this.
     */
    public void stopDown() {
        if (this.downloadHandler != null) {
            this.downloadHandler.stop();
            this.downloading = false;
            this.downloadHandler = null;
            Logger.d("downHandler stop");
        }
    }

    private boolean isAppInForeground() {
        ActivityManager activityMgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = activityMgr.getRunningTasks(1);
        // Compares the package of the top activity in the most recent task with this app's
        // package.
        return info.size() > 0 && TextUtils.equals(
                SystemUtils.getPackageName(this),
                info.get(0).topActivity.getPackageName());
    }

    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("onReceive");

            // A missing extra yields -1, which matches neither branch and is ignored.
            int control = intent.getIntExtra("receive_action", -1);
            if (control == 10002) { // 停止下载

                stopDown();

            } else if (control == 10001 && !downloading) { // 开始下载
                // Forces background mode and passes false, so this download never installs on
                // completion.
                isBackground = true;
                download(updateInfo, false);
            }
        }
    };

    private void showUpdateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        // Opens that activity of this package with the extra "notification_update" set to true.
        intent.setComponent(new ComponentName(SystemUtils.getPackageName(this), "com.ixvotec.tile2.ui.AppActivity"));
        intent.putExtra("notification_update", true);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with request code
        // 1005.
        PendingIntent pi = PendingIntent.getActivity(UpdateService.this, 1005, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification();
        notification.tickerText = getString(R.string.app_name);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = R.drawable.update_logo;
        notification.when = System.currentTimeMillis();
        notification.contentIntent = pi;
        // Nothing is posted when either the title or the description is empty; tag
        // "uploadLoadSuccess" with id 101 makes a repeat replace the earlier notification.
        if (!TextUtils.isEmpty(updateInfo.notifyTitle) && !TextUtils.isEmpty(updateInfo.notifyDes)) {
            notification.setLatestEventInfo(UpdateService.this, Html.fromHtml(updateInfo.notifyTitle), Html.fromHtml(updateInfo.notifyDes), pi);
            manager.notify("uploadLoadSuccess", 101, notification);

            // The stats report runs off the main thread.
            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {

                    StatsReporter.whitetile2_upgrade(SystemUtils.getNetworkType(UpdateService.this), 2, 0, 0, updateInfo.newVerCode, 0, 50);
                }
            });
        }
    }

    private void registerReceivers() {
        // 注册控制下载BroadcastReceiver
        IntentFilter filter = new IntentFilter("control_service");
        registerReceiver(controlReceiver, filter);

        // 网络状态改变
        netReceiver = new UpdateNetReceiver(this);
        // Wi-Fi enabled and network connected retry checkAndDownload, Wi-Fi lost stops the
        // download, and the other events do nothing.
        netReceiver.setOnNetStatListener(new UpdateNetReceiver.NetStatListener() {
            @Override
            public void onWifiEnabled() {
                Logger.d("-----onWifiEnabled-");
                checkAndDownload();
            }

            @Override
            public void onWifiDisabled() {
                Logger.d("-----onWifiDisabled-");
                stopDown();
            }

            @Override
            public void onNetConnected() {
                Logger.d("-----onNetConnected-");
                checkAndDownload();
            }

            @Override
            public void onNetConnecting() {
                Logger.d("-----onNetConnecting-");
            }

            @Override
            public void onConnectingTimeOut() {

            }
        });
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Holds a single listener; a new call replaces the old one and null clears it.
     */
    public void setOnProgressListener(DownloadListener listener) {
        this.progressListener = listener;
    }
}
