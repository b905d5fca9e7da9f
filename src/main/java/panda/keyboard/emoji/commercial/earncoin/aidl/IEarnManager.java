/*
 * Defines the binder calls of the earn service and, in Stub, both sides of the wire. On the
 * service side, onTransact unpacks each call and runs the matching method; on the client side,
 * Proxy packs each call and reads the reply. The two sides stay in step only through the
 * transaction codes and the order in which values are written and read. A change to one method's
 * arguments or result must therefore be made in both onTransact and Proxy. The load calls and
 * doTask send an ICallBack binder and return no value. Nullable Parcelables go through
 * writeParcelable and readParcelable on both sides.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the earn service: loads of user info, notices and tasks (answered through
 * an {@link ICallBack}), tasks, the last lottery result and the service's flags.
 */
public interface IEarnManager extends IInterface {
    void loadUserInfo(ICallBack callBack) throws RemoteException;

    void loadNotice(ICallBack callBack) throws RemoteException;

    void loadEarnTasks(ICallBack callBack) throws RemoteException;

    /**
     * The task crosses as a parcel, so the service works on its own copy.
     */
    boolean checkTask(EarnTask task) throws RemoteException;

    void doTask(String des, String pkg, int category, boolean timeout, ICallBack callBack) throws RemoteException;

    LotteryInfo getLotteryInfo() throws RemoteException;

    void updateEarnTask(EarnTask earnTask) throws RemoteException;

    boolean checkTaskByCategory(int category) throws RemoteException;

    UserInfo getUserInfo() throws RemoteException;

    List<String> getNotices() throws RemoteException;

    List<EarnTask> getEarnTasks() throws RemoteException;

    EarnTask getDoEarnTask() throws RemoteException;

    void setUserInfoDirty(boolean value) throws RemoteException;

    boolean isUserInfoDirty() throws RemoteException;

    boolean isGetNewGiftBag() throws RemoteException;

    public abstract static class Stub extends Binder implements IEarnManager {
        /**
         * Every Proxy call writes this token first and onTransact checks it, so both processes
         * must use the same string; asInterface also looks up the local object by it.
         */
        private static final String DESCRIPTOR = "panda.keyboard.emoji.commercial.earncoin.aidl.IEarnManager";

        // Codes are positional offsets from FIRST_CALL_TRANSACTION, in the order declared above.
        static final int TRANSACTION_loadUserInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_loadNotice = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_loadEarnTasks = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_checkTask = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_doTask = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getLotteryInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_updateEarnTask = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_checkTaskByCategory = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getUserInfo = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getNotices = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getEarnTasks = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getDoEarnTask = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setUserInfoDirty = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_isUserInfoDirty = IBinder.FIRST_CALL_TRANSACTION + 13;
        /**
         * The highest code. onTransact uses it as the upper bound and handles it in the default
         * case, so a new method needs a code above it and a widened range check.
         */
        static final int TRANSACTION_isGetNewGiftBag = IBinder.FIRST_CALL_TRANSACTION + 14;

        public Stub() {
            // Lets queryLocalInterface find this object in its own process, which is what makes
            // asInterface skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process this returns the local object, so no parceling happens. Otherwise it
         * wraps the binder in a Proxy. A null binder gives null.
         */
        public static IEarnManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof IEarnManager) {
                return (IEarnManager) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The framework's query for the descriptor comes without an interface token, so it is
            // answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's own handling.
            if (code < TRANSACTION_loadUserInfo || code > TRANSACTION_isGetNewGiftBag) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token isn't DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_loadUserInfo:
                    // The callback can be null, since Proxy writes a null binder for a null
                    // callBack.
                    loadUserInfo(ICallBack.Stub.asInterface(data.readStrongBinder()));
                    // Written before any result, because Proxy's readException reads the exception
                    // marker first.
                    reply.writeNoException();
                    break;
                case TRANSACTION_loadNotice:
                    loadNotice(ICallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_loadEarnTasks:
                    loadEarnTasks(ICallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case TRANSACTION_checkTask: {
                    // A fresh task built by EarnTask.CREATOR, or null when the client passed null.
                    boolean result = checkTask(readParcelable(data, EarnTask.CREATOR));
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_doTask: {
                    // Read in the exact order Proxy.doTask writes them: des, pkg, category,
                    // timeout as a 0/1 int, then the callback binder.
                    String des = data.readString();
                    String pkg = data.readString();
                    int category = data.readInt();
                    boolean timeout = data.readInt() != 0;
                    doTask(des, pkg, category, timeout, ICallBack.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getLotteryInfo:
                    LotteryInfo lotteryInfo = getLotteryInfo();
                    reply.writeNoException();
                    // A null result is written as a 0, so Proxy's readParcelable gives null back.
                    writeParcelable(reply, lotteryInfo);
                    break;
                case TRANSACTION_updateEarnTask:
                    updateEarnTask(readParcelable(data, EarnTask.CREATOR));
                    reply.writeNoException();
                    break;
                case TRANSACTION_checkTaskByCategory: {
                    boolean result = checkTaskByCategory(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_getUserInfo:
                    UserInfo userInfo = getUserInfo();
                    reply.writeNoException();
                    writeParcelable(reply, userInfo);
                    break;
                case TRANSACTION_getNotices:
                    List<String> notices = getNotices();
                    reply.writeNoException();
                    // A null list is written as -1, and createStringArrayList in Proxy turns that
                    // back into null.
                    reply.writeStringList(notices);
                    break;
                case TRANSACTION_getEarnTasks:
                    List<EarnTask> tasks = getEarnTasks();
                    reply.writeNoException();
                    // As with notices, a null list comes back as null from createTypedArrayList.
                    reply.writeTypedList(tasks);
                    break;
                case TRANSACTION_getDoEarnTask:
                    EarnTask task = getDoEarnTask();
                    reply.writeNoException();
                    writeParcelable(reply, task);
                    break;
                case TRANSACTION_setUserInfoDirty:
                    setUserInfoDirty(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case TRANSACTION_isUserInfoDirty: {
                    boolean result = isUserInfoDirty();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                // After the range check, only TRANSACTION_isGetNewGiftBag reaches here.
                default: {
                    boolean result = isGetNewGiftBag();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
            }
            // Tells Binder the call was handled.
            return true;
        }

        /** A nullable Parcelable: a 0 for null, else a 1 and its fields. */
        static void writeParcelable(Parcel parcel, Parcelable value) {
            if (value == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 0);
            }
        }

        /**
         * Paired with writeParcelable: reads the 0/1 flag, then the fields only after a 1.
         */
        static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            return parcel.readInt() != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * The client side, used when asInterface finds no local object.
         */
        private static class Proxy implements IEarnManager {
            private final IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            /** Sends one call and hands back the reply, which the caller reads and recycles. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // On success the caller must recycle the reply; on failure it is recycled here
                // before the rethrow. data is always recycled in finally, so callers must not use
                // it after passing it in.
                Parcel reply = Parcel.obtain();
                try {
                    binder.transact(code, data, reply, 0);
                    // Rethrows any exception the service wrote to the reply instead of the
                    // no-exception marker.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every request starts with the token that onTransact's enforceInterface checks.
             */
            private static Parcel data() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * For calls whose reply holds only the exception marker.
             */
            private void callVoid(int code, Parcel data) throws RemoteException {
                call(code, data).recycle();
            }

            private boolean callBoolean(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            private <T> T callParcelable(int code, Parcelable.Creator<T> creator) throws RemoteException {
                // These getters send nothing but the token.
                Parcel reply = call(code, data());
                try {
                    return readParcelable(reply, creator);
                } finally {
                    reply.recycle();
                }
            }

            private Parcel withCallBack(ICallBack callBack) {
                Parcel data = data();
                // A null callBack is sent as a null binder.
                data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                return data;
            }

            @Override
            public void loadUserInfo(ICallBack callBack) throws RemoteException {
                callVoid(TRANSACTION_loadUserInfo, withCallBack(callBack));
            }

            @Override
            public void loadNotice(ICallBack callBack) throws RemoteException {
                callVoid(TRANSACTION_loadNotice, withCallBack(callBack));
            }

            @Override
            public void loadEarnTasks(ICallBack callBack) throws RemoteException {
                callVoid(TRANSACTION_loadEarnTasks, withCallBack(callBack));
            }

            @Override
            public boolean checkTask(EarnTask task) throws RemoteException {
                Parcel data = data();
                writeParcelable(data, task);
                return callBoolean(TRANSACTION_checkTask, data);
            }

            @Override
            public void doTask(String des, String pkg, int category, boolean timeout, ICallBack callBack) throws RemoteException {
                Parcel data = data();
                data.writeString(des);
                data.writeString(pkg);
                data.writeInt(category);
                data.writeInt(timeout ? 1 : 0);
                // Written last because onTransact reads the binder after the other arguments.
                data.writeStrongBinder(callBack != null ? callBack.asBinder() : null);
                callVoid(TRANSACTION_doTask, data);
            }

            @Override
            public LotteryInfo getLotteryInfo() throws RemoteException {
                return callParcelable(TRANSACTION_getLotteryInfo, LotteryInfo.CREATOR);
            }

            @Override
            public void updateEarnTask(EarnTask earnTask) throws RemoteException {
                Parcel data = data();
                writeParcelable(data, earnTask);
                callVoid(TRANSACTION_updateEarnTask, data);
            }

            @Override
            public boolean checkTaskByCategory(int category) throws RemoteException {
                Parcel data = data();
                data.writeInt(category);
                return callBoolean(TRANSACTION_checkTaskByCategory, data);
            }

            @Override
            public UserInfo getUserInfo() throws RemoteException {
                return callParcelable(TRANSACTION_getUserInfo, UserInfo.CREATOR);
            }

            @Override
            public List<String> getNotices() throws RemoteException {
                Parcel reply = call(TRANSACTION_getNotices, data());
                try {
                    // Null when the service wrote a null list.
                    return reply.createStringArrayList();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public List<EarnTask> getEarnTasks() throws RemoteException {
                Parcel reply = call(TRANSACTION_getEarnTasks, data());
                try {
                    return reply.createTypedArrayList(EarnTask.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public EarnTask getDoEarnTask() throws RemoteException {
                return callParcelable(TRANSACTION_getDoEarnTask, EarnTask.CREATOR);
            }

            @Override
            public void setUserInfoDirty(boolean value) throws RemoteException {
                Parcel data = data();
                data.writeInt(value ? 1 : 0);
                callVoid(TRANSACTION_setUserInfoDirty, data);
            }

            @Override
            public boolean isUserInfoDirty() throws RemoteException {
                return callBoolean(TRANSACTION_isUserInfoDirty, data());
            }

            @Override
            public boolean isGetNewGiftBag() throws RemoteException {
                return callBoolean(TRANSACTION_isGetNewGiftBag, data());
            }
        }
    }
}
