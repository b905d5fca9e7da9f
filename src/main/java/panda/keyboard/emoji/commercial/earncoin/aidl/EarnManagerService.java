/*
 * Bound service whose binder answers the IEarnManager calls from EarnManagerClient by passing each
 * one to the EarnTaskManager singleton. The asynchronous loads and doTask adapt the manager's
 * LoadCallback to the remote ICallBack and pass on only success or the error code. The client
 * therefore reads the loaded data afterwards with the synchronous getters. Getters and setters
 * return or apply the manager's values directly, and onBind hands the same binder to every client.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import java.util.List;

import panda.keyboard.emoji.commercial.earncoin.server.LoadCallback;

/**
 * Earn 服务端
 *
 */
public class EarnManagerService extends Service {

    /**
     * There is one stub per service object. Its methods run on binder threads when called from
     * another process, and on the caller's thread when client and service share a process.
     */
    private IEarnManager.Stub binder = new IEarnManager.Stub() {

        @Override
        public void loadUserInfo(final ICallBack callBack) throws RemoteException {
            // Loads with the service's application context. The loaded UserInfo is dropped here
            // and only the signal crosses the binder; a null callback is allowed.
            EarnTaskManager.getInstance().loadUserInfo(getApplicationContext(), new LoadCallback<UserInfo>() {
                @Override
                public void onLoadSuccess(UserInfo userInfo) {
                    try {
                        if (callBack != null) {
                            callBack.onLoadSuccess();
                        }
                    } catch (RemoteException e) {
                        // A RemoteException here means the client's callback binder can no longer
                        // be reached; it is logged and the result is lost.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadError(int errCode) {
                    try {
                        if (callBack != null) {
                            callBack.onLoadError(errCode);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void loadNotice(final ICallBack callBack) throws RemoteException {
            // Adapts the callback the same way as loadUserInfo. The notice list is not sent; the
            // client fetches it with getNotices.
            EarnTaskManager.getInstance().loadNotice(getApplicationContext(), new LoadCallback<List<String>>() {
                @Override
                public void onLoadSuccess(List<String> notices) {
                    try {
                        if (callBack != null) {
                            callBack.onLoadSuccess();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadError(int errCode) {
                    try {
                        if (callBack != null) {
                            callBack.onLoadError(errCode);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void loadEarnTasks(final ICallBack callBack) throws RemoteException {
            // Follows the same pattern; the client reads the tasks afterwards through
            // getEarnTasks.
            EarnTaskManager.getInstance().loadEarnTasks(getApplicationContext(), new LoadCallback<List<EarnTask>>() {
                @Override
                public void onLoadSuccess(List<EarnTask> earnTasks) {
                    try {
                        if (callBack != null) {
                            callBack.onLoadSuccess();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadError(int errCode) {
                    try {
                        if (callBack != null) {
                            callBack.onLoadError(errCode);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public boolean checkTask(EarnTask task) throws RemoteException {
            return EarnTaskManager.getInstance().checkTask(task);
        }

        @Override
        public void doTask(String des, String pkg, int category, boolean timeout, final ICallBack callBack) throws RemoteException {
            // Passes des, pkg, category and timeout through unchanged. The completed EarnTask is
            // not returned, so the client calls getDoEarnTask to read its coins.
            EarnTaskManager.getInstance().doTask(getApplicationContext(), des, pkg, category, timeout, new LoadCallback<EarnTask>() {
                @Override
                public void onLoadSuccess(EarnTask earnTask) {
                    try {
                        if (callBack != null) {
                            callBack.onLoadSuccess();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadError(int errCode) {
                    try {
                        if (callBack != null) {
                            callBack.onLoadError(errCode);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public LotteryInfo getLotteryInfo() throws RemoteException {
            // Objects returned through this interface are marshalled back to the client, so as
            // AIDL requires their types are Parcelable.
            return EarnTaskManager.getInstance().getLotteryInfo();
        }

        @Override
        public void updateEarnTask(EarnTask earnTask) throws RemoteException {
            EarnTaskManager.getInstance().updateEarnTask(earnTask);
        }

        @Override
        public boolean checkTaskByCategory(int category) throws RemoteException {
            return EarnTaskManager.getInstance().checkTaskByCategory(category);
        }

        @Override
        public UserInfo getUserInfo() throws RemoteException {
            return EarnTaskManager.getInstance().getUserInfo();
        }

        @Override
        public List<String> getNotices() throws RemoteException {
            return EarnTaskManager.getInstance().getNotices();
        }

        @Override
        public List<EarnTask> getEarnTasks() throws RemoteException {
            return EarnTaskManager.getInstance().getEarnTasks();
        }

        @Override
        public EarnTask getDoEarnTask() throws RemoteException {
            return EarnTaskManager.getInstance().getDoEarnTask();
        }

        @Override
        public void setUserInfoDirty(boolean value) {
            EarnTaskManager.getInstance().setUserInfoDirty(value);
        }

        @Override
        public boolean isUserInfoDirty() {
            return EarnTaskManager.getInstance().isUserInfoDirty();
        }

        @Override
        public boolean isGetNewGiftBag() {
            return EarnTaskManager.getInstance().isGetNewGiftBag();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder whatever the intent, so all clients share
        // EarnTaskManager's state.
        return binder;
    }
}
