/*
 * Client-side proxy that binds to the earn service in the same package and forwards task,
 * user-info, notice and lottery calls to it over the IEarnManager interface. init must run once
 * with a Context before anything else; it keeps the application context, which ensureConnected
 * reuses to rebind after a disconnect. The getters are synchronous and return false or null while
 * the binder is not connected. The load and task calls instead wait in pendingRunnables until
 * onServiceConnected replays them. The ad and dialog helpers at the end chain an ad view, a doTask
 * call and reward dialogs, reporting each outcome through RewardSdk click events and the
 * AdCallback.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.ClickEvents;
import panda.keyboard.emoji.commercial.RewardSdk;
import panda.keyboard.emoji.commercial.earncoin.server.AdCallback;
import panda.keyboard.emoji.commercial.earncoin.server.OrionAd;
import panda.keyboard.emoji.commercial.earncoin.widget.CoinsDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.LoadingDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.ProgressDialog;
import panda.keyboard.emoji.commercial.earncoin.widget.WinCoinDialog;

/**
 * Earn 服务客户端
 *
 */
public class EarnManagerClient implements ServiceConnection {
    /**
     * Created lazily by getInstance with a check, a lock on the class and a second check, so
     * concurrent first callers end up sharing one object.
     */
    private static EarnManagerClient instance;

    /**
     * 单例模式,获取实例
     */
    public static EarnManagerClient getInstance() {
        if (instance == null) {
            synchronized (EarnManagerClient.class) {
                if (instance == null) {
                    instance = new EarnManagerClient();
                }
            }
        }
        return instance;
    }

    // 服务端绑定对象
    private IEarnManager earnManager = null;
    // 相关service正常时才有效
    private boolean connected = false;
    /**
     * Holds the application context from init rather than the caller's Activity, so the singleton
     * keeps no UI object alive. It stays null until init receives a non-null context, and until
     * then ensureConnected cannot bind.
     */
    private Context context;

    /**
     * 初始化, 绑定Service
     */
    public void init(Context context) {
        // 如果已经连接则不用再连接
        if (!connected
                // 必须要有有效的context
                && (context != null)) {
            this.context = context.getApplicationContext();
            Intent intent = new Intent();
            // The intent is made explicit by setting the package, so only a service in this app
            // that matches the action is bound. BIND_AUTO_CREATE creates the service if it is not
            // running.
            intent.setAction("android.service.aidl.EarnMangerService");
            intent.setPackage(context.getPackageName());
            // A failing bindService is ignored. connected then stays false, and later calls return
            // null or false, or queue their work.
            try {
                // 启动service
                context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Holds work waiting for a connection. It has its own lock because runOnConnect and
     * onServiceConnected can be called from different threads.
     */
    private final List<Runnable> pendingRunnables = new LinkedList<Runnable>();

    /**
     * While connected the runnable runs at once on the caller's thread; otherwise it waits for the
     * next onServiceConnected, also after the service died. This method does not start a bind.
     */
    public void runOnConnect(Runnable r) {
        if (connected) {
            r.run();
        } else synchronized (pendingRunnables) {
            pendingRunnables.add(r);
        }
    }

    /**
     * 服务连接成功
     */
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        synchronized (this) {
            // 记录下相关对象
            earnManager = IEarnManager.Stub.asInterface(service);
            // earnManager is assigned before connected becomes true, inside the same lock.
            connected = true;
        }
        final List<Runnable> runnables;
        synchronized (pendingRunnables) {
            // The queue is copied and cleared under the lock and then run outside it, so the
            // remote calls the runnables make never hold the lock that runOnConnect needs.
            runnables = new ArrayList<Runnable>(pendingRunnables);
            pendingRunnables.clear();
        }
        for (Runnable r : runnables) r.run();
    }

    /**
     * 服务挂掉了
     */
    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Only the flag is reset; earnManager still points at the dead binder. Callers check
        // connected before using it, and the next ensureConnected call rebinds through init.
        connected = false;
    }

    /**
     * 确保服务连接上了
     */
    private void ensureConnected() {
        // init does nothing while context is null, so this can only rebind after init has run
        // once. bindService is asynchronous, so on a fresh bind the caller's connected check right
        // after this usually still sees false.
        if (!connected) {
            init(context);
        }
    }

    /**
     * Adapts AIDL callbacks: each remote notification is reposted to the UI thread through
     * RewardSdk's environment, so success and error implementations may touch views.
     */
    public abstract static class ICallBackAdapter extends ICallBack.Stub {

        public abstract void success();

        public abstract void error(int errcode);

        @Override
        public void onLoadSuccess() throws RemoteException {
            RewardSdk.getRewardSDKEnv().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    success();
                }
            });
        }

        @Override
        public void onLoadError(final int errorCode) throws RemoteException {
            RewardSdk.getRewardSDKEnv().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    error(errorCode);
                }
            });
        }
    }

    /**
     * 加载完用户信息后回调
     */
    public void notifyUpdateUserInfo(final ICallBackAdapter iCallBack) {
        // Wraps the caller's callback. A successful load first sends the chang_task broadcast
        // through the application context and then forwards success. Errors are forwarded
        // unchanged, and a null callback is allowed.
        loadUserInfo(new ICallBackAdapter() {
            @Override
            public void success() {
                RewardSdk.getRewardSDKEnv().getApplicationContext().sendBroadcast(new Intent("panda.keyboard.emoji.commercial.chang_task"));

                if (iCallBack != null) {
                    iCallBack.success();
                }
            }

            @Override
            public void error(int errcode) {
                if (iCallBack != null) {
                    iCallBack.error(errcode);
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUpdateUserInfo() {
        // Gives the same result as getUserInfo, including null when the service is not connected.
        return getUserInfo();
    }

    public boolean isGetNewGiftBag() {
        // Returns false both when the answer is no and when the service is not connected or the
        // remote call fails.
        ensureConnected();
        boolean result = false;
        try {
            // 服务连接时才能调用
            if (connected) {
                result = earnManager.isGetNewGiftBag();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo(final ICallBackAdapter callBack) {
        // The runnable runs at once when connected and otherwise waits in pendingRunnables. Unlike
        // the synchronous getters, this method does not call ensureConnected, so queued work waits
        // until some other call binds.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    earnManager.loadUserInfo(callBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // This error(-1) runs directly on the thread that ran the runnable; it is not
                    // posted to the UI thread like the remote callbacks.
                    callBack.error(-1);
                }
            }
        };

        if (connected) {
            runnable.run();
        } else {
            runOnConnect(runnable);
        }
    }

    /**
     * 加载通知
     */
    public void loadNotice(final ICallBackAdapter callBack) {
        // Queues work the same way as loadUserInfo, but a RemoteException is only logged, so in
        // that case the callback is never invoked.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    earnManager.loadNotice(callBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        if (connected) {
            runnable.run();
        } else {
            runOnConnect(runnable);
        }
    }

    /**
     * 加载Earn Task数据
     */
    public void loadEarnTasks(final ICallBackAdapter callBack) {
        // Queues work like loadNotice; a RemoteException leaves the callback uncalled.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    earnManager.loadEarnTasks(callBack);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        if (connected) {
            runnable.run();
        } else {
            runOnConnect(runnable);
        }
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo() {
        // Makes a blocking binder call. A null result can mean not connected, a remote failure, or
        // null from the service.
        ensureConnected();
        UserInfo result = null;
        try {
            // 服务连接时才能调用
            if (connected) {
                result = earnManager.getUserInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取抽奖信息
     */
    public LotteryInfo getLotteryInfo() {
        ensureConnected();
        LotteryInfo result = null;
        try {
            // 服务连接时才能调用
            if (connected) {
                result = earnManager.getLotteryInfo();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取当前正在执行的任务
     */
    public EarnTask getDoEarnTask() {
        // The doTask success paths below read the coins of the task just done through this call.
        ensureConnected();
        EarnTask result = null;
        try {
            // 服务连接时才能调用
            if (connected) {
                result = earnManager.getDoEarnTask();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取赚金币任务
     */
    public List<EarnTask> getEarnTasks() {
        // 确保服务启动了
        ensureConnected();

        List<EarnTask> result = null;
        try {
            // 服务连接时才能调用
            if (connected) {
                result = earnManager.getEarnTasks();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取通知数据
     */
    public List<String> getNotices() {
        // 确保服务启动了
        ensureConnected();

        List<String> result = null;
        try {
            // 服务连接时才能调用
            if (connected) {
                result = earnManager.getNotices();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取Earn Task
     */
    public EarnTask getEarnTask(int category) {
        // 确保服务启动了
        ensureConnected();

        // Searches linearly over a fresh list from the service, and the first task with a matching
        // category wins. For example, with tasks of categories 3, 5, 5 and a category of 5, the
        // first 5 is returned. Null covers not connected, a null list, no match, or a
        // RemoteException.
        List<EarnTask> tasks = null;
        try {
            // 服务连接时才能调用
            if (connected) {
                tasks = earnManager.getEarnTasks();
            } else {
                return null;
            }

            // 获取Task list
            if (tasks == null) {
                return null;
            }

            // 循环获取对于task
            for (EarnTask task : tasks) {
                if (task.category == category) {
                    return task;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 更新对应 Earn Task
     */
    public void updateEarnTask(EarnTask task) {
        // 确保服务启动了
        ensureConnected();

        try {
            // 服务连接时才能调用
            if (connected) {
                earnManager.updateEarnTask(task);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 任务是否做完了
     */
    public boolean checkTask(EarnTask task) {
        // 确保服务启动了
        ensureConnected();

        boolean result = false;

        try {
            // 服务连接时才能调用
            if (connected) {
                result = earnManager.checkTask(task);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 任务是否做完了
     */
    public boolean checkTaskByCategory(int category) {
        // 确保服务启动了
        ensureConnected();

        boolean result = false;

        try {
            // 服务连接时才能调用
            if (connected) {
                result = earnManager.checkTaskByCategory(category);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Runs the task with no description or package and timeout false; the result comes back on the
     * UI thread through callBack.
     */
    public void doTask(int category, ICallBackAdapter callBack) {
        sendTask(null, null, category, false, callBack);
    }

    /**
     * 做任务
     */
    private void sendTask(String des, String pkg, int category, boolean timeout, ICallBackAdapter iCallBackAdapter) {
        // 确保服务启动了
        ensureConnected();

        try {
            // 服务连接时才能调用
            if (connected) {
                earnManager.doTask(des, pkg, category, timeout, iCallBackAdapter);
            } else {
                // Sent once the bind that ensureConnected started connects, so the callback runs.
                runOnConnect(new Runnable() {
                    @Override
                    public void run() {
                        // The retry goes through sendTask again instead of calling earnManager
                        // directly. If connected has turned false by then, it calls
                        // ensureConnected and queues itself again.
                        sendTask(des, pkg, category, timeout, iCallBackAdapter);
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the service is disconnected; the value is not kept for later.
     */
    public void setUserInfoDirty(boolean value) {
        // 确保服务启动了
        ensureConnected();

        try {
            // 服务连接时才能调用
            if (connected) {
                earnManager.setUserInfoDirty(value);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the service is not connected.
     */
    public boolean isUserInfoDirty() {
        // 确保服务启动了
        ensureConnected();

        boolean result = false;

        try {
            // 服务连接时才能调用
            if (connected) {
                result = earnManager.isUserInfoDirty();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Shows a loading dialog, loads the ad through adDelegate, and turns each ad outcome into
     * dialog, callback and click-event steps. A null or finishing activity skips everything except
     * listener.onAdClosed.
     */
    public void showOrionVideoAd(final Activity activity, String tag, final OrionAd.AdDelegate adDelegate, final int category, final boolean fromTaskList, final AdCallback listener) {
        if (activity != null && !activity.isFinishing()) {
            final LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 监听返回消息
                    boolean intercept = false;
                    // 只处理返回键的首次按下
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        // Back cancels the ad load and reports it as a load failure with code 0,
                        // followed by a close. Returning true consumes the key.
                        adDelegate.cancel();
                        dismissDialog(activity, loadingDialog);
                        intercept = true;

                        if (listener != null) {
                            listener.onAdFailedToLoad(0);
                            listener.onAdClosed();
                        }
                    }

                    return intercept;
                }
            });

            loadingDialog.show();

            // The listener is set before create starts the load.
            adDelegate.setListener(new OrionAd.AdListener() {
                @Override
                public void onAdShow() {
                    Log.d("EarnManagerClient", "onAdShow: ");

                    // class is 1 when the ad was started from the task list and 2 otherwise; every
                    // event below uses the same encoding.
                    RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_EARN_TASK_START, "task", "" + category,
                            "class", fromTaskList ? "1" : "2",
                            "clktime", System.currentTimeMillis() + "");
                }

                @Override
                public void onFinished() {
                    Log.d("EarnManagerClient", "onFinished: ");

                    dismissDialog(activity, loadingDialog);

                    // Only a finished view earns the reward: the task is sent with the des and pkg
                    // that the ad delegate supplies.
                    doTaskWithDialog(activity, category, fromTaskList, listener, adDelegate.getDes(), adDelegate.getPkg());
                }

                @Override
                public void onSkip() {
                    Log.d("EarnManagerClient", "onSkip: ");

                    dismissDialog(activity, loadingDialog);
                    if (listener != null) {
                        listener.onAdClosed();
                    }

                    // action 2 marks a skip. Ad failures below use 4, and task errors in
                    // doTaskWithDialog use 5. result 5 is sent for all of these outcomes, while a
                    // rewarded task sends 1.
                    RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_EARN_TASK_DONE, "action",  "2", "task", "" + category,
                            "class", fromTaskList ? "1" : "2",
                            "result", "5",
                            "clktime", System.currentTimeMillis() + "");
                }

                @Override
                public void onViewShowFail(String message) {
                    Log.d("EarnManagerClient", "onViewShowFail: ");

                    Toast.makeText(RewardSdk.getRewardSDKEnv().getApplicationContext(), R.string.ad_failed, Toast.LENGTH_LONG).show();

                    dismissDialog(activity, loadingDialog);
                    if (listener != null) {
                        listener.onAdClosed();
                    }

                    RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_EARN_TASK_DONE, "action",  "4", "task", "" + category,
                            "class", fromTaskList ? "1" : "2",
                            "result", "5",
                            "clktime", System.currentTimeMillis() + "");
                }

                @Override
                public void onAdLoadFailed(int errCode) {
                    Log.d("EarnManagerClient", "onAdLoadFailed: ");

                    Toast.makeText(RewardSdk.getRewardSDKEnv().getApplicationContext(), R.string.ad_failed, Toast.LENGTH_LONG).show();

                    dismissDialog(activity, loadingDialog);
                    if (listener != null) {
                        listener.onAdClosed();
                    }

                    RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_EARN_TASK_DONE, "action",  "4", "task", "" + category,
                            "class", fromTaskList ? "1" : "2",
                            "result", "5",
                            "clktime", System.currentTimeMillis() + "");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("EarnManagerClient", "onAdLoaded: ");

                    // The loading dialog is closed before the ad view is shown.
                    dismissDialog(activity, loadingDialog);
                    adDelegate.show();
                }
            });

            adDelegate.create(activity, tag);
        } else if (listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * Dismisses only while the activity is alive and the dialog is showing, because ad and task
     * callbacks can arrive after the activity has begun finishing.
     */
    private void dismissDialog(Activity activity, Dialog loadingDialog) {
        if (activity != null && !activity.isFinishing() &&
                loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends the lottery draw as category CATEGORY_WHEEL with timeout true. When disconnected it
     * queues and retries itself the same way sendTask does.
     */
    public void doLotteryTask(ICallBackAdapter iCallBackAdapter) {
        // 确保服务启动了
        ensureConnected();
        try {
            // 服务连接时才能调用
            if (connected) {
                earnManager.doTask(null, null, EarnTask.CATEGORY_WHEEL, true, iCallBackAdapter);
            } else {
                runOnConnect(new Runnable() {
                    @Override
                    public void run() {
                        doLotteryTask(iCallBackAdapter);
                    }
                });
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void doInstallThemeTask(final View view) {
        if (view == null) {
            return;
        }

        // The dialog is tied to the view's window token rather than an Activity. Exceptions from
        // show are swallowed, so the task is still sent.
        final ProgressDialog progressDialog = new ProgressDialog(view.getContext(), view.getWindowToken());
        try {
            progressDialog.show();
        } catch (Exception e) {

        }
        sendTask(null, null, EarnTask.CATEGORY_APPLY_THEME, false, new ICallBackAdapter() {
            @Override
            public void success() {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }

                CoinsDialog coinsDialog = new CoinsDialog(view.getContext(), view.getWindowToken());
                // Reads the coins and money of the task just done through a second, synchronous
                // service call. Without a task, the dialog shows its own default values.
                EarnTask earnTask = getInstance().getDoEarnTask();
                if (earnTask != null) {
                    coinsDialog.setCoins(earnTask.coins, earnTask.money);
                }
                coinsDialog.show();
            }

            @Override
            public void error(int errcode) {
                // On error no reward dialog appears; only the progress dialog is closed.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Sends the finished ad's task behind a progress dialog and shows WinCoinDialog on success. If
     * the activity is gone at entry, nothing is sent and listener is never called.
     */
    protected void doTaskWithDialog(final Activity activity, final int category, final boolean fromTaskList, final AdCallback listener, String des, String pkg) {
        if (activity != null && !activity.isFinishing()) {
            final ProgressDialog dialog = new ProgressDialog(activity, null);
            dialog.show();

            sendTask(des, pkg, category, false, new ICallBackAdapter() {
                @Override
                public void success() {
                    dismissDialog(activity, dialog);

                    // Checked again because the activity may have started finishing while the task
                    // was in flight. The completion event below is sent either way.
                    if (activity != null && !activity.isFinishing()) {
                        WinCoinDialog winCoinDialog = new WinCoinDialog(activity);

                        EarnTask earnTask = EarnManagerClient.this.getDoEarnTask();
                        if (earnTask != null) {
                            winCoinDialog.setWinCoinCount(earnTask.coins);

                            // The coins field is always sent as 0, and the coin field carries the
                            // task's amount.
                            RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_EARN_TASK_COINS_SHOW, "task", "" + category,
                                    "coins", "0", "coin", earnTask.coins + "");
                        }

                        // On success the AdCallback is handed to the win dialog instead of being
                        // called here, whereas the error path calls onAdClosed directly.
                        winCoinDialog.setListener(listener);
                        winCoinDialog.show();
                    }

                    RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_EARN_TASK_DONE, "action",  "1", "task", "" + category,
                            "class", fromTaskList ? "1" : "2",
                            "result", "1",
                            "clktime", System.currentTimeMillis() + "");
                }

                @Override
                public void error(int errcode) {
                    dismissDialog(activity, dialog);

                    if (listener != null) {
                        listener.onAdClosed();
                    }

                    RewardSdk.getRewardSDKEnv().onClick(false, ClickEvents.CMINPUT_EARN_TASK_DONE, "action",  "5", "task", "" + category,
                            "class", fromTaskList ? "1" : "2",
                            "result", "5",
                            "clktime", System.currentTimeMillis() + "");
                }
            });
        }
    }
}
