/*
 * Routes ad clicks and download controls to per-package download tasks held by
 * DownloadTaskManager. A click goes through startDownload, which may first ask the user to confirm
 * in a dialog, then to openOrDownloadAdNoDialog. That method opens an installed app or deep link,
 * opens a browser or an in-app web page, or else creates or restarts a DownloadTask through
 * startRequest. Tasks and progress callbacks are keyed by the ad's package name, so the pause,
 * resume, status, progress and delete calls all look up the same entry. The download service must
 * be initialized before a request starts, and both fetchDownloadRequest and the click path
 * initialize it on demand.
 */
package com.cmcm.orion.picks.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.orion.adsdk.OrionSdk;
import com.cmcm.orion.adsdk.ReportConstants;
import com.cmcm.orion.picks.DownloadHandleCallback;
import com.cmcm.orion.picks.down.DownloadServiceManager;
import com.cmcm.orion.picks.down.DownloadTaskManager;
import com.cmcm.orion.picks.down.DownloadedApkCache;
import com.cmcm.orion.picks.internal.AdContextWrapper;
import com.cmcm.orion.picks.internal.AdReporter;
import com.cmcm.orion.picks.internal.AppDownloadInfo;
import com.cmcm.orion.picks.internal.DownloadTask;
import com.cmcm.orion.picks.internal.loader.Ad;
import com.cmcm.orion.picks.webview.MarketAppWebActivity;
import com.cmcm.orion.utils.PackageUtils;
import com.cmcm.orion.utils.internal.DownloadDialogHelper;

import java.util.HashMap;
import java.util.Map;

public class AdDownHelper {

    /**
     * Key under which the package name goes into the extra data of the download-start report sent
     * by startRequest.
     */
    public static final String KEY_PKG_NAME = "ad_pkg_name";

    /**
     * 必要时初始化下载服务，并注册处理下载请求的回调
     */
    public static void fetchDownloadRequest(final Context context, final DownloadHandleCallback callback) {
        // Initializes the service only once, so repeated calls just re-register the callback.
        if(!DownloadServiceManager.getInstance().isInitialized()){
            DownloadServiceManager.getInstance().init(context);
        }
        // The returned instance is unused; only the call itself matters before the static setter
        // runs.
        DownloadTaskManager.getInstance();
        DownloadTaskManager.setRequestCallback(callback);
    }


    /**
     * Same as the full overload, with no callback to notify once the click has been handled.
     */
    public static void startDownload(Context context, String posId, Ad ad, String reportActionType, IDownloadCallback callback) {
        startDownload(context, posId, ad, reportActionType, callback, null);
    }

    public static void startDownload(final Context context, final String posId, final Ad ad, final String reportActionType, final IDownloadCallback callback, final DownloadHandleCallback dialogHandleCallBack) {
        // Missing input is ignored silently, and no callback is invoked.
        if (null == posId || null == ad || context == null) {
            return;
        }
        // The dialog is considered only for mt type 0x8 or 0x200, and is dropped when the package
        // is already installed, because the click will then just open the app.
        boolean needShowDialog = (ad.getMtType() == 0x8 || ad.getMtType() == 0x200);
        if (needShowDialog && PackageUtils.isInstalled(OrionSdk.getContext(), ad.getPkg())) {
            needShowDialog = false;
        }

        if (needShowDialog) {
            // If the cache already holds a downloaded APK for this app and position, the dialog is
            // skipped. The lookup key is built from the same ad fields that startRequest uses.
            needShowDialog = DownloadedApkCache.getInstance(context.getApplicationContext()).find(new AppDownloadInfo(ad.getTitle(), ad.getPkg(), ad.getPkgUrl(), ad.getResType(), ad.getDes(), ad.getPkgSize(), ad
                    .getRewardType(), ad.getOpenTrackingUrl(), ad.getPicUrl()), posId) == null;
        }
        if (needShowDialog) {
            // The dialog uses the SDK context, not the caller's. The download only proceeds if the
            // user confirms, and on cancel dialogHandleCallBack is never told.
            DownloadDialogHelper.showDownloadDialog(OrionSdk.getContext(), new DownloadHandleCallback() {

                @Override
                public final void handleDownload() {
                    openOrDownloadAdNoDialog(context, posId, ad, null, null, reportActionType, callback);
                    if (dialogHandleCallBack != null) {
                        dialogHandleCallBack.onHandled();
                    }
                }

                @Override
                public final void cancelDownload() {
                }
            });
        } else {
            // Without a dialog the click is handled at once, and onHandled fires right after it.
            openOrDownloadAdNoDialog(context, posId, ad, null, null, reportActionType, callback);
            if (dialogHandleCallBack != null) {
                dialogHandleCallBack.onHandled();
            }
        }
    }



    /**
     * Installing takes the same path as downloading, dialog check included.
     */
    public static void startInstall(Context context, String posId, Ad ad, String reportActionType, IDownloadCallback callback) {
        startDownload(context, posId, ad, reportActionType, callback);
    }


    /**
     * 暂停下载
     */
    public static void pauseDownload(Ad ad, IDownloadCallback callback) {
        if (null == ad) {
            return;
        }
        // The callback is registered even when no task exists yet for this package.
        DownloadTaskManager.getInstance().setCallback(ad.getPkg(), callback);
        if (DownloadTaskManager.getInstance().getTask(ad.getPkg()) != null) {
            DownloadTask down = DownloadTaskManager.getInstance().getTask(ad.getPkg());
            // Marks the pause as requested by the user before pausing; resumeDownloadImp clears
            // this flag again.
            down.setPausedByUser(true);
            down.pause();
        }
    }


    public static void resumeDownload(final Ad ad, final IDownloadCallback callback) {
        if (null == ad) {
            return;
        }
        // Uses the same dialog rule as startDownload, but without the downloaded-APK cache check.
        boolean needShowDialog = (ad.getMtType() == 0x8 || ad.getMtType() == 0x200);
        if (needShowDialog && PackageUtils.isInstalled(OrionSdk.getContext(), ad.getPkg())) {
            needShowDialog = false;
        }
        if (needShowDialog) {
            DownloadDialogHelper.showDownloadDialog(OrionSdk.getContext(), new DownloadHandleCallback() {

                @Override
                public final void handleDownload() {

                    resumeDownloadImp(ad, callback);

                }

                @Override
                public final void cancelDownload() {
                }
            });
        } else {
            resumeDownloadImp(ad, callback);
        }
    }

    /**
     * Callers ensure ad is non-null. With no task, only the callback gets registered and nothing
     * resumes.
     */
    private static void resumeDownloadImp(Ad ad, IDownloadCallback callback) {
        DownloadTaskManager.getInstance().setCallback(ad.getPkg(), callback);
        if (DownloadTaskManager.getInstance().getTask(ad.getPkg()) != null) {
            DownloadTask down = DownloadTaskManager.getInstance().getTask(ad.getPkg());
            down.setPausedByUser(false);
            down.resume();
        }
    }

    /**
     * 下载内核实际状态，无下载任务时返回 5
     *
     * @param ad
     */
    public static int getStatus(Ad ad) {
        if (ad == null) {
            return 5;
        }
        if (DownloadTaskManager.getInstance().getTask(ad.getPkg()) != null) {
            return DownloadTaskManager.getInstance().getTask(ad.getPkg()).getStatus();
        }
        return 5;
    }

    /**
     * Returns 0 for a null ad or a missing task; otherwise it returns whatever progress the task
     * reports.
     */
    public static int getProgress(Ad ad) {
        if (ad == null) {
            return 0;
        }
        if (DownloadTaskManager.getInstance().getTask(ad.getPkg()) != null) {
            return DownloadTaskManager.getInstance().getTask(ad.getPkg()).getProgress();
        }
        return 0;
    }


    /**
     * Used to suppress repeat click reports and to gate the Ad overload of setProgressCallback.
     */
    private static boolean hasDownloadTask(Ad ad) {
        if (ad == null) {
            return false;
        }
        if (DownloadTaskManager.getInstance().getTask(ad.getPkg()) != null) {
            return true;
        }
        return false;
    }

    /**
     * 删除下载任务
     */
    public static void deleteDownloadRequest(String pkg) {
        if (null == pkg) {
            return;
        }
        DownloadTaskManager.getInstance().removeTask(pkg);

    }

    /**
     * Only context is null-checked, so ad must not be null. Branches are tried in order: deep link
     * into the installed app, plain app launch, browser, in-app web page, and finally a download.
     * For example, an installed app whose ad has no deep link is simply launched.
     */
    public static void openOrDownloadAdNoDialog(final Context context, final String posId, final Ad ad, final String medianame, Map<String, String> reportBulider, String action, final IDownloadCallback callback) {
        if (null != context) {
            boolean reportEvent = true;
            AdContextWrapper adContext = new AdContextWrapper(context);
            if (ad.isDeepLink() && PackageUtils.isInstalled(adContext, ad.getPkg())) {
                PackageUtils.openDeepLink(adContext, ad.getPkg(), ad.getDeepLink());
            } else if (PackageUtils.isInstalled(adContext, ad.getPkg())) {
                PackageUtils.openApp(adContext, ad.getPkg());
            } else if (ad.isOpenBrowser()) {
                PackageUtils.openInBrowser(adContext, ad.getPkgUrl(), "com.ijinshan.browser_fast");
            } else if (ad.isOpenInternal()) {
                // The page title falls back to the description when the title is empty.
                String adSubTitle = ad.getTitle();
                if (TextUtils.isEmpty(adSubTitle)) {
                    adSubTitle = ad.getDesc();
                }
                MarketAppWebActivity.start(adContext, ad.getPkgUrl(), adSubTitle);
            } else {
                // Reports the click only if no task existed before this click, so tapping an
                // ongoing download again sends no second report.
                reportEvent = !hasDownloadTask(ad);
                if (ad.getPkg() != null) {
                    // Takes the synchronous path when the service is ready. A null package skips
                    // the download but still reports the click.
                    if(DownloadServiceManager.getInstance().isInitialized()){
                        startRequest(adContext, ad, posId, callback);
                    }else{
                        // Polls on a background thread so the caller is not blocked while the
                        // service starts.
                        DownloadServiceManager.getInstance().init(context);
                        new Thread(new Runnable() {
                            @Override
                            public final void run() {

                                int index = 0;
                                // index counts 0 to 19, so there are at most 20 checks 50 ms
                                // apart, about one second in all.
                                while ((index++ < 20) && !DownloadServiceManager.getInstance().isInitialized()){
                                    try {
                                        Thread.sleep(50);
                                    } catch (Exception e) {
                                        Log.e(TAG, "stackerror:", e);
                                    }
                                }
                                // 等待下载服务初始化超时，放弃本次请求
                                if (!DownloadServiceManager.getInstance().isInitialized()) {
                                    return;
                                }
                                // Passes the raw context here, whereas the synchronous branch
                                // passes the wrapper.
                                startRequest(context, ad, posId, callback);
                            }
                        }).start();

                    }
                }
            }
            if (reportEvent) {
                // An empty action is reported as "click", "vast_click" is never reported, and any
                // other action is reported under its own name.
                if (TextUtils.isEmpty(action)) {
                    AdReporter.report("click", ad, posId, medianame, reportBulider);
                } else {
                    if (!"vast_click".equals(action)) {
                        AdReporter.report(action, ad, posId, medianame, reportBulider);
                    }
                }
            }

        }
    }

    /**
     * Always returns true. The callers here ignore the result.
     */
    private static boolean startRequest(Context context, Ad ad, String posid, IDownloadCallback callback) {
        final AppDownloadInfo downloadAppBean = new AppDownloadInfo(ad.getTitle(), ad.getPkg(), ad.getPkgUrl(), ad.getResType(), ad.getDes(), ad.getPkgSize(), ad.getRewardType(), ad.getOpenTrackingUrl(), ad
                .getPicUrl());
        // A null callback leaves any previously registered callback in place.
        if (callback != null) {
            DownloadTaskManager.getInstance().setCallback(ad.getPkg(), callback);
        }
        DownloadTask down = DownloadTaskManager.getInstance().getTask(ad.getPkg());
        // Reuses a valid existing task and picks the restart by status: finished calls retry,
        // waiting calls start, paused or failed calls resume. Any other status, such as a running
        // download, is left alone.
        if (down != null && !down.isInvalid()) {
            down = DownloadTaskManager.getInstance().getTask(ad.getPkg());
            int down_status = down.getStatus();
            if (down_status == DownloadTask.STATUS_FINISHED) {
                down.retry();
            } else if (down_status == DownloadTask.STATUS_WAITING) {
                down.start();
            } else if (down_status == DownloadTask.STATUS_PAUSED) {
                down.resume();
            } else if (down_status == DownloadTask.STATUS_FAILED) {
                down.resume();
            }
        } else {
            // This path handles both a missing task and an invalid one; the start event is
            // reported before the new task is built.
            Map<String, String> downloadExtraData = new HashMap<String, String>();
            downloadExtraData.put(KEY_PKG_NAME, ad.getPkg());
            OrionSdk.doDownloadApkReport(ReportConstants.DownloadEvent.DOWNLOAD_START, posid, null, System
                    .currentTimeMillis(), null, downloadExtraData);
            // The task is given the shared manager listener, so its progress reaches the callbacks
            // registered per package.
            down = new DownloadTask(downloadAppBean, posid, "准备下载 " + ad.getTitle(), DownloadTaskManager.getInstance().getTaskListener());
            // This task is explicitly not silent.
            down.setSilent(false);
            // The new task's initial status chooses how it starts, using the same mapping as for a
            // reused task.
            int down_status = down.getStatus();
            if (down_status == DownloadTask.STATUS_WAITING) {
                down.start();
            } else if (down_status == DownloadTask.STATUS_PAUSED) {
                down.resume();
            } else if (down_status == DownloadTask.STATUS_FAILED) {
                down.resume();
            } else if (down_status == DownloadTask.STATUS_FINISHED) {
                down.retry();
            }
            // Stored after starting, which replaces any invalid task kept under the same package.
            DownloadTaskManager.getInstance().putTask(ad.getPkg(), down);
        }
        return true;
    }

    /**
     * 设置下载进度监听回调
     */
    public static void setProgressCallback(DownloadTask downloadBaseInfo, IDownloadCallback callback) {
        // Unlike the Ad overload, this one registers the callback whether or not a task is stored
        // for the package.
        if (null == downloadBaseInfo) {
            return;
        }
        DownloadTaskManager.getInstance().setCallback(downloadBaseInfo.getPkg(), callback);
    }

    public static void setProgressCallback(Ad ad, IDownloadCallback callback) {
        if (null == ad) {
            return;
        }
        // Registers the callback only when a task already exists for the ad's package.
        if (hasDownloadTask(ad))
            DownloadTaskManager.getInstance().setCallback(ad.getPkg(), callback);

    }

    /**
     * Log tag for errors raised while the background thread waits for the service.
     */
    private static final String TAG = "AdDownHelper";
}
