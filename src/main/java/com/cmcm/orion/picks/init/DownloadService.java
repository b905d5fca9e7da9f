/*
 * Runs APK downloads in the background as an Android service, which clients either start or bind
 * to. Bound clients send messages through a Messenger. Broadcasts cover connectivity changes and
 * start, resume and delete requests. Both paths become calls on the shared DownloadController
 * singleton, which gets each client's replyTo Messenger so progress can be sent back to it.
 * ServiceLifecycle is told about every bind, unbind and start. The receiver is registered in
 * onCreate and unregistered in onDestroy, so it lives exactly as long as the service instance.
 */
package com.cmcm.orion.picks.init;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cmcm.orion.adsdk.AdSdk;
import com.cmcm.orion.adsdk.R;
import com.cmcm.orion.picks.down.DownloadController;
import com.cmcm.orion.picks.down.ReportModel;
import com.cmcm.orion.picks.down.env.DownLoadApplication;
import com.cmcm.orion.picks.down.install.ApkInstaller;
import com.cmcm.orion.picks.down.logic.action.DownloadActions;
import com.cmcm.orion.picks.internal.AdInfo;
import com.cmcm.orion.picks.internal.ServiceConfig;
import com.cmcm.orion.picks.internal.loader.AdItem;
import com.cmcm.orion.picks.internal.loader.AdShowLimiter;
import com.cmcm.orion.utils.Logger;
import com.cmcm.orion.utils.NetworkUtil;
import com.cmcm.orion.utils.TaskScheduler;

import java.io.File;

public class DownloadService extends Service {
    /**
     * Intent extra read by onStartCommand; when it holds a non-empty value, the SDK is initialised
     * with it before the download refresh is scheduled.
     */
    public static String MID_KEY = "picks_mid";
    /**
     * 广播接收器。处理网络变化以及下载的开始、恢复、删除。
     */
    private ActionReceiver receiver;

    /**
     * Starts the service only when the stored start mode is positive; a null context or a mode of
     * 0 (or below) does nothing.
     */
    public static void startServiceIfNeeded(Context c) {
        if (c != null) {
            boolean fgAlive = ServiceConfig.getStartMode(c) > 0;
            if (fgAlive) {
                c.startService(new Intent(c, DownloadService.class));
            }
        }
    }

    /**
     * Each bind gets a new Messenger, but all of them wrap the same messageHandler, so messages
     * from every bound client are handled on one queue by one switch.
     */
    @Override
    public IBinder onBind(Intent intent) {
        ServiceLifecycle.getInstance().onServiceBind();
        return new Messenger(messageHandler).getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
    }


    /**
     * Returning the superclass result keeps the default rebind behaviour; the lifecycle is
     * notified before that.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        ServiceLifecycle.getInstance().onServiceUnbind();
        return super.onUnbind(intent);
    }

    /**
     * The intent can be null here, because START_STICKY lets the system recreate the service and
     * call this again without the original intent; the null check skips SDK init in that case.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("bei", "onStartCommand");
        if (intent != null) {
            String mid = intent.getStringExtra(MID_KEY);
            if (!TextUtils.isEmpty(mid)) {
                AdSdk.applicationInit(getApplicationContext(), mid, "", false, true);
                Log.e("ApkDownCtrlActivity", "the mid =" + mid);
            }
        }
        //网络类型不是 1、2、5 时，延迟 1 秒刷新下载任务。
        int net = NetworkUtil.getNetworkType(this);
        if (net != 1 && net != 2 && net != 5) {
            // The refresh runs one second later on TaskScheduler rather than inline, with the same
            // flag values that the connectivity receiver passes when the network is available.
            TaskScheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownloadController.getInstance(DownloadService.this).refreshDownloads(true, DownloadService.this, true);
                }
            }, 1000);
        }
        ServiceLifecycle.getInstance().onServiceStart();
        // START_STICKY makes the system restart the service after it is killed; that restart is
        // the case in which the null intent checked above arrives.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // Kept in a field so that onDestroy can unregister the same instance; registering twice
        // without unregistering would leak the receiver.
        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(DownloadActions.ACTION_START);
        filter.addAction("download_resume");
        filter.addAction("download_delete");
        // Android 13 on asks whether the receiver takes other apps' broadcasts; these come from this app and the system.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // The lifecycle callback is registered only when AdShowLimiter reports no limit; its
        // onLaunch body is empty, so registration is its only effect.
        if (!AdShowLimiter.isLimited(this)) {
            ServiceLifecycle.getInstance().register(new LaunchCallback() {
                @Override
                public void onLaunch() {
                }
            }, getApplicationContext());
        }
        super.onCreate();
        // Download environment setup runs after super.onCreate, once per service instance.
        DownLoadApplication.getInstance().init(this, false);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Built with no Looper argument, so it handles messages on the thread that creates the service
     * instance; message.what selects the action, and the AdInfo arrives as the serializable "ad"
     * in the message data.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            Context c = DownloadService.this.getApplicationContext();
            switch (message.what) {
                // Stores the client's replyTo for later progress reports; a null replyTo is stored
                // as well and replaces whatever was set before.
                case 2:
                    Log.e("ApkDownCtrlActivity", "DownloadService::init replayto");
                    if (null != message.replyTo) {
                        Log.e("ApkDownCtrlActivity", "DownloadService::init replayto have messenger");
                    }
                    DownloadController.getInstance(c).setReplyTo(message.replyTo);
                    break;
                // Installs at once if the file for this ad and position was already downloaded,
                // then sends the client a what=4 reply with state 2 and progress 100; otherwise it
                // may show a toast and starts the download.
                case 3: {
                    try {
                        Bundle data = message.getData();
                        String pos = data.getString("posid");
                        final String toast = data.getString("toast");

                        // The cast and the later thirdParty calls throw if "ad" is missing or has
                        // the wrong type; the catch below logs the error and the message is
                        // dropped.
                        AdInfo thirdParty = (AdInfo) data.getSerializable("ad");
                        File f = DownloadController.getInstance(c).findDownloadedFile(thirdParty, pos);
                        if (f != null) {
                            String path = f.getPath();
                            Logger.debug("picks_download", "installapk:" + (path == null ? "" : path));
                            ApkInstaller.init(DownloadService.this.getApplicationContext());
                            ApkInstaller.install(f, DownloadService.this.getApplicationContext());
                            //通知调用方下载已完成
                            Log.e("ApkDownCtrlActivity", "MyDownloadProgress:: have Messenger ");
                            Bundle bd = new Bundle();
                            bd.putInt("state", 2);
                            bd.putInt("progress", 100);
                            String pkg = thirdParty.getPackageName();
                            bd.putString("pkg", pkg == null ? "" : pkg);
                            Message msg = Message
                                    .obtain();
                            msg.what = 4;
                            msg.setData(bd);
                            try {
                                // A failure to deliver the reply is ignored, so installation and
                                // task registration below still go ahead.
                                message.replyTo.send(msg);
                            } catch (Exception e) {
                            }
                            DownloadController.getInstance(c);
                            AdItem aI = DownloadController.toAdItem(thirdParty);
                            // The report task is keyed by package name, so a second install of the
                            // same package reuses that key in the controller.
                            ReportModel t = new ReportModel("", aI, pos);
                            DownloadController.getInstance(c).addTask(thirdParty.getPackageName(), t);
                        } else {
                            // The toast is shown only when the caller supplied text; if there is
                            // no connection, the network-error string is shown in its place.
                            if (!TextUtils.isEmpty(toast)) {
                                Logger.debug("picks_download", "toast:" + toast);
                                if (NetworkUtil.isConnected(c)) {
                                    Toast.makeText(c, toast, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(c, R.string.network_error, Toast.LENGTH_SHORT).show();
                                }
                            }
                            //start down loading.
                            Log.e("ApkDownCtrlActivity", "start_down:" + pos + ","
                                    + (thirdParty.getTitle() == null ? "" : thirdParty.getTitle())
                                    + "," + (thirdParty.getPackageName() == null ? "" : thirdParty.getPackageName()));
                            // Passing replyTo lets the controller send progress for this download
                            // directly to the requesting client.
                            DownloadController.getInstance(c).startDownload(thirdParty, pos, true, true, message.replyTo);

                        }

                    } catch (Exception e) {
                        Log.e("stacktrace_tag", "stackerror:", e);
                    }
                }
                break;
                // Start, resume (6) and pause (7) all require an "ad" with a non-empty package
                // name; otherwise the message is ignored.
                case 5:
                    try {
                        AdInfo adIn = (AdInfo) message.getData().getSerializable("ad");
                        if (null != adIn && !TextUtils.isEmpty(adIn.getPackageName())) {
                            DownloadController.getInstance(DownloadService.this).startByPackage(adIn.getPackageName());
                        }
                    } catch (Exception e) {
                        Log.e("stacktrace_tag", "stackerror:", e);
                    }

                    break;
                case 6:
                    try {
                        AdInfo adIn = (AdInfo) message.getData().getSerializable("ad");
                        if (null != adIn && !TextUtils.isEmpty(adIn.getPackageName())) {
                            DownloadController.getInstance(DownloadService.this).resume(adIn.getPackageName());
                        }
                    } catch (Exception e) {
                        Log.e("stacktrace_tag", "stackerror:", e);
                    }

                    break;

                case 7: {
                    try {
                        Log.e("ApkDownCtrlActivity", "DownloadService::HandleMessage::DownloadDefine.MSG_PAUSE");
                        AdInfo adIn = (AdInfo) message.getData().getSerializable("ad");
                        if (null != adIn && !TextUtils.isEmpty(adIn.getPackageName())) {
                            // The second argument is false here, while the delete broadcast passes
                            // true, so this path only pauses the task.
                            DownloadController.getInstance(DownloadService.this).stop(adIn.getPackageName(), false);
                        }
                    } catch (Exception e) {
                    }
                }
                break;
                default:
                    // Unknown codes fall through to Handler's default, which does nothing with
                    // them.
                    super.handleMessage(message);
                    break;
            }
        }
    };

    /**
     * Converts broadcasts into controller calls; apart from connectivity, each action acts only
     * when its package extra is non-empty.
     */
    final class ActionReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent i) {
            String action = i.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // The third refresh argument reports whether the network is available, so
                // downloads are refreshed on both connect and disconnect.
                if (NetworkUtil.isAvailable(context)) {
                    DownloadController.getInstance(DownloadService.this).refreshDownloads(true, context, true);
                } else {
                    DownloadController.getInstance(DownloadService.this).refreshDownloads(true, context, false);
                }

            } else if (DownloadActions.ACTION_START.equals(action)) {
                String pkg = i.getStringExtra(DownloadActions.EXTRA_START_PACKAGE);
                if (!TextUtils.isEmpty(pkg)) {
                    DownloadController.getInstance(DownloadService.this).startByPackage(pkg);
                }
            } else if ("download_resume".equals(action)) {
                String pkg = i.getStringExtra(DownloadActions.EXTRA_RESUME_PACKAGE);
                if (!TextUtils.isEmpty(pkg)) {
                    Log.e("pei", pkg + " is resume");
                    DownloadController.getInstance(DownloadService.this).resume(pkg);
                }
            } else if ("download_delete".equals(action)) {
                String pkgName = i.getStringExtra(DownloadActions.EXTRA_DELETE_PACKAGE);
                if (!TextUtils.isEmpty(pkgName)) {
                    // The true flag distinguishes delete from the pause sent by message 7, which
                    // passes false.
                    DownloadController.getInstance(DownloadService.this).stop(pkgName, true);
                }
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // When the user removes the app's task, every notification this app has posted is cleared
        // before the default handling runs.
        NotificationManager nm = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        super.onTaskRemoved(rootIntent);
    }
}
