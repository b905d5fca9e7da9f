/*
 * Defines a two-method Binder callback that reports a load outcome, success or an int error code,
 * across processes in the standard AIDL shape. A receiver subclasses Stub, whose onTransact
 * unpacks incoming transactions and calls its own methods. A sender turns an IBinder into an
 * ICallBack with asInterface, getting the Stub itself in the same process or a Proxy that packs
 * each call into Parcels. Both sides must agree on DESCRIPTOR, the transaction codes and the
 * argument order.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallBack extends IInterface {
    public abstract void onLoadSuccess() throws RemoteException;

    public abstract void onLoadError(int errorCode) throws RemoteException;

    public abstract static class Stub extends Binder implements ICallBack {
        /**
         * Interface token written by Proxy and checked by enforceInterface; a mismatch makes the
         * receiver reject the call instead of dispatching it.
         */
        private static final java.lang.String DESCRIPTOR = "panda.keyboard.emoji.commercial.earncoin.aidl.ICallBack";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and map one-to-one to the two methods; changing
         * either value breaks senders built against the other.
         */
        static final int TRANSACTION_onLoadSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onLoadError = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public Stub(){
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // return it directly when sender and receiver share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICallBack asInterface(IBinder binder) {
            // A null binder yields a null callback rather than a Proxy.
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // Local hit returns the object itself so calls skip parceling; otherwise the remote
            // binder is wrapped in a Proxy.
            if (iInterface != null && iInterface instanceof ICallBack) {
                return (ICallBack) iInterface;
            }

            return new ICallBack.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // INTERFACE_TRANSACTION is the system's descriptor query, answered without a
                    // token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onLoadSuccess: {
                    data.enforceInterface(DESCRIPTOR);

                    this.onLoadSuccess();

                    // writeNoException marks a normal return so the Proxy's readException finds
                    // nothing to rethrow.
                    reply.writeNoException();

                    return true;
                }
                case TRANSACTION_onLoadError: {
                    data.enforceInterface(DESCRIPTOR);

                    // The error code is read right after the token, matching Proxy writing it
                    // right after writeInterfaceToken.
                    int errorCode = data.readInt();

                    this.onLoadError(errorCode);

                    reply.writeNoException();

                    return true;
                }
            }

            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICallBack {
            private IBinder binder;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onLoadSuccess() throws RemoteException {
                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // Flag 0 makes the call synchronous: transact blocks until the receiver
                    // returns, and readException then rethrows any exception the receiver
                    // reported.
                    binder.transact(TRANSACTION_onLoadSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both pooled Parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onLoadError(int errorCode) throws RemoteException {
                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);

                    // Same synchronous pattern as onLoadSuccess, with errorCode as the only
                    // payload after the token.
                    binder.transact(TRANSACTION_onLoadError, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

        }
    }
}
