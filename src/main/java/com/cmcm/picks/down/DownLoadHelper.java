/*
 * Starts app downloads through an IDownLoader, forwards their progress to Messengers, and reports
 * download and install success. The helper is a lazily created singleton whose constructor takes
 * the downloader from DownLoaderHolder or falls back to DownLoader, then registers a progress
 * listener and a completion listener on DownloadTaskManager. Progress goes through onCallBack to
 * the Messenger stored for the app ID, or to mReplyTo. A finished download is handled on the UI
 * thread: its report model moves from mDownAds to mInstallAds, its MarketStorage entry is dropped,
 * and the next waiting app is resumed. Pause, resume and resumeAllDownLoadTask act on the
 * MarketStorage list inside a TaskScheduler.post callback.
 */
package com.cmcm.picks.down;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.orion.picks.down.DownloadTaskManager;
import com.cmcm.orion.picks.down.ReportModel;
import com.cmcm.orion.utils.TaskScheduler;
import com.cmcm.picks.down.inter.DownLoaderListener;
import com.cmcm.picks.down.logic.basic.DownloadProgressListener;
import com.cmcm.picks.init.DownLoaderHolder;
import com.cmcm.picks.init.DownloadRecord;
import com.cmcm.picks.init.PicksMob;
import com.cmcm.picks.loader.Ad;
import com.cmcm.picks.loader.AdFactory;
import com.cmcm.picks.loader.AppInfo;
import com.cmcm.picks.loader.MarketStorage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载辅助类，负责调度下载任务并上报下载与安装
 */
public class DownLoadHelper {
    /**
     * Report models keyed by package, waiting for a finished download. The map is created on first
     * use, and the first model for a package is kept until reportDown removes it.
     */
    private Map<String, ReportModel> mDownAds;

    /**
     * Models moved here by reportDown and removed by reportInstall. A later put for the same
     * package replaces the earlier model.
     */
    private Map<String, ReportModel> mInstallAds;

    /**
     * Auto-install flag of the last download started by resumeAllDownLoadTask. downLoadComplete
     * passes it on when it resumes the next waiting app; it is false until then.
     */
    private boolean mIsResumeAutoInstall = false;

    /**
     * Receives MarketStorage's list on the thread TaskScheduler.post runs on. The list may be null
     * or empty.
     */
    public static interface GetWaitAppsListener {
        void onQueryOver(List<Ad> apps);
    }

    private static volatile DownLoadHelper mInstance;

    private IDownLoader mDownLoader;

    /**
     * Double-checked locking on the volatile field. If the constructor throws
     * IllegalStateException, mInstance stays null and the next call tries again.
     */
    public static DownLoadHelper getInstance() {
        if (mInstance == null) {
            synchronized (DownLoadHelper.class) {
                if (mInstance == null) {
                    mInstance = new DownLoadHelper();
                }
            }
        }

        return mInstance;
    }

    private DownLoadHelper() {
        mDownLoader = DownLoaderHolder.getInstance().getDownLoader();
        // The downloader set through PicksMob is used; without one the SDK's own DownLoader is, and
        // only an SDK that has none throws.
        if (mDownLoader == null && !PicksMob.getInstance().hasInternalDownLoader()) {
            throw new IllegalStateException(
                    "Please use PicksMob.getInstance().setDownLoader(com.cmcm.picks.down.IDownLoader downloader) to set the downloader");
        }
        if (mDownLoader == null) {
            mDownLoader = new DownLoader();
        }

        // Both listeners are inner classes, so DownloadTaskManager's callbacks reach this
        // instance's report maps and messengers.
        DownloadTaskManager.getInstance().setDownLoaderListener(new MyDownLoaderListener());
        DownloadTaskManager.getInstance().setDownloadProgressCallBack(new MyDownloadProgress());
    }

    private class MyDownloadProgress implements DownloadProgressListener {
        @Override
        public void onProgress(final int appId, final int state, final int progress, final String pkgName) {
            onCallBack(appId, state, progress, pkgName);
        }

        /**
         * All access to mMessengers is under its own lock. The Messenger is sent to outside the lock.
         */
        private void onCallBack(final int appId, final int state, final int progress, final String pkgName) {
            Messenger mgr = null;
            synchronized (mMessengers) {
                mgr = mMessengers.get(appId);
            }
            if (mgr == null) {
                mgr = mReplyTo;
            }
            if (mgr != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("state", state);
                bundle.putInt("progress", progress);
                bundle.putString("pkg", pkgName == null ? "" : pkgName);

                Message msg = Message.obtain();
                msg.what = 4;
                msg.setData(bundle);
                try {
                    mgr.send(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // State 0 counts as still running, and any other state ends the download. The
                // messenger entry is dropped, and DownloadRecord records success only for state 1.
                // For example, state 1 gives onDownloadEnded(id, true) and state 2 gives false.
                if (state != 0) {
                    synchronized (mMessengers) {
                        mMessengers.remove(appId);
                    }
                }
            }
            // Runs even when no Messenger was found, so DownloadRecord is updated for every
            // download that ends.
            if (state != 0) {
                DownloadRecord.getInstance().onDownloadEnded(appId, (1 == state));
            }
        }
    }

    public void clear() {
        if (mDownLoader != null) {
            mDownLoader.clear();
        }
    }

    private class MyDownLoaderListener implements DownLoaderListener {
        @Override
        public void downLoadComplete(final String pkg) {
            // The steps run in this order on the UI thread. The report is sent first, which moves
            // the model to the install list. Removing the market entry keeps resumeAllDownLoadTask
            // from picking this package again. The resume call has a null context, so it cancels
            // no notifications.
            TaskScheduler.postOnUiThread(new Runnable() {

                @Override
                public void run() {
                    reportDown(pkg);

                    MarketStorage.getInstance().removeAd(pkg);
                    resumeAllDownLoadTask(mIsResumeAutoInstall, null, true);
                }
            });

        }

        @Override
        public void installComplete(final String pkg) {
            // The install report is posted to the UI thread, the same thread that runs reportDown.
            TaskScheduler.postOnUiThread(new Runnable() {

                @Override
                public void run() {
                    reportInstall(pkg);
                }
            });

        }

    }

    /**
     * No Messenger is stored, so progress for this download goes to mReplyTo if one is set.
     */
    public void down(AppInfo any, String posid, boolean isDetail, boolean isAutoInstall) {
        down(any, posid, isDetail, isAutoInstall, null);
    }

    /**
     * Maps each app ID to its progress receiver, guarded by its own lock. onCallBack removes an
     * entry once a non-zero state arrives.
     */
    private final Map<Integer, Messenger> mMessengers = new HashMap<Integer, Messenger>();

    /** Hears the progress of the downloads that have no receiver of their own. */
    private volatile Messenger mReplyTo;

    public void setReplyTo(Messenger replyTo) {
        mReplyTo = replyTo;
    }

    public void down(final AppInfo any, String posid, boolean isDetail, boolean isAutoInstall, Messenger mgr) {

        int appID = getAppID(any);

        // An ID of 0 means the package or URL is missing, so no Messenger is stored.
        // onDownloadStarted is still called with 0.
        if (mgr != null && appID != 0) {
            synchronized (mMessengers) {
                mMessengers.put(appID, mgr);
            }
        }
        DownloadRecord.getInstance().onDownloadStarted(appID);

        Ad ad = createAd(any);
        // The Ad carries only the package, resource type and description. addDownLoadReportTask
        // keeps the first model per package.
        addDownLoadReportTask(any.getPkg(), new ReportModel("", ad, posid));

        // A detail download always auto-installs. It also stores a MarketStorage entry (package,
        // URL, title) under posid, so resumeAllDownLoadTask can find it later; the non-detail path
        // stores nothing.
        if (isDetail) {
            mDownLoader.startDown(any, posid, any.getTitle(), true);

            Ad marketAd = AdFactory.createAd(any.getPkg(), -1);
            marketAd.setPkgUrl(any.getUrl());
            marketAd.setTitle(any.getTitle());
            MarketStorage.getInstance().addAd(posid, marketAd);
        } else {
            mDownLoader.startDown(any, posid, any.getTitle(), isAutoInstall);
        }
    }

    private Ad createAd(AppInfo any) {
        Ad ad = new Ad();

        ad.setPkg(any.getPkg());
        ad.setResType(any.getResType());
        ad.setDes(any.getDes());

        return ad;
    }

    /**
     * The ID is the hash of package plus URL, so two apps do not share it. DownLoader and the
     * notification cancel use the same formula.
     */
    private int getAppID(AppInfo any) {
        if (any == null || TextUtils.isEmpty(any.getPkg()) || TextUtils.isEmpty(any.getUrl())) {
            return 0;
        }

        // Worked example: package "p" and URL "u" give "pu".hashCode() = 112*31 + 117 = 3589.
        return (any.getPkg() + any.getUrl()).hashCode();
    }

    /**
     * Walks the stored apps in list order. Unavailable entries are removed, with their
     * notification cancelled if a context is given. When isNeedDownLoad is true, available entries
     * whose APK already exists are removed, and the first one without an APK starts downloading
     * and ends the walk. So at most one download starts per call, and its completion calls this
     * again. When isNeedDownLoad is false, available entries are left as they are.
     */
    public void resumeAllDownLoadTask(final boolean isAutoInstall, final Context context, final boolean isNeedDownLoad) {
        getWaitDownApps(new GetWaitAppsListener() {

            @Override
            public void onQueryOver(List<Ad> apps) {
                if (apps == null || apps.size() <= 0) {
                    return;
                }

                for (Ad ad : apps) {
                    if (ad == null) {
                        continue;
                    }

                    if (ad.isAvailable()) {
                        final AppInfo any = new AppInfo(ad.getTitle(), ad.getPkg(),
                                ad.getPkgUrl(), ad.getResType(), ad.getDes());
                        if (isNeedDownLoad) {
                            File downedApk = getInstance().getDownedApkFile(any, ad.getPosid());
                            if (downedApk == null) {
                                Log.e("pei", "DownloadService  222");
                                // Marking the state of auto install.
                                mIsResumeAutoInstall = isAutoInstall;

                                // The isDetail flag is false here, so no new market entry is
                                // added. The existing entry stays until downLoadComplete removes
                                // it.
                                down(any, ad.getPosid(), false, isAutoInstall);
                                return;
                            } else {
                                // An existing APK file counts as already downloaded, so the entry
                                // is dropped and the walk goes on.
                                MarketStorage.getInstance().removeAd(ad.getPkg());
                            }
                        }
                    } else {
                        /**清理通知栏中的下载进度显示*/
                        if (context != null) {
                            // The notification ID uses the same formula as the task. A null
                            // context skips the cancel, but the entry is still removed.
                            NotificationManager nm = (NotificationManager) context
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            // This ID uses the same package-plus-URL hash as the task's
                            // notification.
                            nm.cancel((ad.getPkg() + ad.getPkgUrl()).hashCode());
                        }

                        MarketStorage.getInstance().removeAd(ad.getPkg());
                    }
                }
            }
        });
    }

    /**
     * The storage query runs inside TaskScheduler.post. A null listener means the result is discarded.
     */
    public void getWaitDownApps(final GetWaitAppsListener listener) {
        // The callback runs on the TaskScheduler thread, so pause, resume and
        // resumeAllDownLoadTask return before they act.
        TaskScheduler.post(new Runnable() {

            @Override
            public void run() {
                List<Ad> ads = MarketStorage.getInstance().getAds();
                if (listener != null) {
                    listener.onQueryOver(ads);
                }
            }
        });
    }

    public void pause(final String pkgName) {
        getWaitDownApps(new GetWaitAppsListener() {

            @Override
            public void onQueryOver(List<Ad> ads) {
                if (ads == null || ads.size() <= 0) {
                    return;
                }

                for (Ad ad : ads) {
                    if (ad == null) {
                        continue;
                    }

                    // Only the first entry matching the package is acted on.
                    if (ad.getPkg().equals(pkgName)) {
                        final AppInfo any = new AppInfo(ad.getTitle(), ad.getPkg(),
                                ad.getPkgUrl(), ad.getResType(), ad.getDes());
                        Log.e("pei", ad.getTitle() + " is pause");
                        // The download is cancelled by its package-plus-URL ID, but the storage
                        // entry is kept, so resume can still find it.
                        mDownLoader.stopDown(any);
                        break;
                    }
                }
            }
        });
    }

    public void resume(final String pkgName) {
        getWaitDownApps(new GetWaitAppsListener() {

            @Override
            public void onQueryOver(List<Ad> ads) {
                if (ads == null || ads.size() <= 0) {
                    return;
                }

                for (Ad ad : ads) {
                    if (ad == null) {
                        continue;
                    }

                    if (ad.getPkg().equals(pkgName)) {
                        final AppInfo any = new AppInfo(ad.getTitle(), ad.getPkg(),
                                ad.getPkgUrl(), ad.getResType(), ad.getDes());
                        Log.e("pei", ad.getTitle() + " is resume");
                        // The download restarts with an empty posid and auto install on. A report
                        // model is added only if none is still held for the package.
                        down(any, "", false, true);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Returns the IDownLoader's result directly. resumeAllDownLoadTask treats null as "no finished
     * APK".
     */
    public File getDownedApkFile(AppInfo any, String posid) {
        return mDownLoader.isDowned(any, posid);
    }

    public void addDownLoadReportTask(String pkg, ReportModel rModel) {
        if (mDownAds == null) {
            mDownAds = new HashMap<String, ReportModel>();
        }

        // A duplicate is ignored, so the posid of the first download is the one reported.
        if (!mDownAds.containsKey(pkg)) {
            mDownAds.put(pkg, rModel);
        }
    }

    public void addInstallReportTask(String pkg, ReportModel rModel) {
        if (mInstallAds == null) {
            mInstallAds = new HashMap<String, ReportModel>();
        }

        // Every call marks the package as awaiting install, which reportInstall later pairs with
        // onInstalled.
        DownloadRecord.getInstance().addAwaitedInstall(pkg);
        mInstallAds.put(pkg, rModel);
    }

    public void reportDown(String pkg) {
        if (mDownAds != null) {
            // The model is removed, so a second completion for the same package reports nothing.
            // An unavailable model is dropped without creating an install task.
            ReportModel model = mDownAds.remove(pkg);
            if (model != null && model.isAvailable()) {
                com.cmcm.utils.DownloadReporter.report("down_success", model.getAd(), model.getPosid(),
                        model.getRf());

                addInstallReportTask(pkg, model);
            }
        }
    }

    public void reportInstall(String pkg) {
        if (mInstallAds != null) {
            // The model is removed, so a repeated install callback neither reports again nor calls
            // onInstalled twice.
            ReportModel model = mInstallAds.remove(pkg);
            if (model != null) {
                if (model.isAvailable()) {
                    com.cmcm.utils.DownloadReporter.report("install_success", model.getAd(), model.getPosid(),
                            model.getRf());
                }

                // Runs for any found model, pairing the addAwaitedInstall(pkg) call made in
                // addInstallReportTask.
                DownloadRecord.getInstance().onInstalled(pkg);
            }
        }
    }
}
