/*
 * Binder IPC contract for the single call process(intent, listener). The Stub runs in the service
 * and turns incoming transactions into process calls, while the Proxy runs in the client and turns
 * process calls into transactions. Both sides use the same order: interface token, a presence
 * flag, the Intent if present, then the listener binder. The call is one-way, so the result
 * reaches the caller only through the listener's onResult.
 */
package com.samsung.android.authfw.common.license;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicenseOperation extends IInterface {
    void process(Intent intent, ILicenseResponseListener listener)
            throws RemoteException;

    abstract class Stub extends Binder implements ILicenseOperation {
        private static final String DESCRIPTOR =
                "com.samsung.android.authfw.common.license.ILicenseOperation";
        /**
         * Transaction code shared by Proxy and onTransact; it equals
         * IBinder.FIRST_CALL_TRANSACTION, which is 1, and both sides must agree on it.
         */
        static final int TRANSACTION_process = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from the same process returns the local object, so
         * calls skip parceling; any other binder is wrapped in a Proxy.
         */
        public static ILicenseOperation asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ILicenseOperation) {
                return (ILicenseOperation) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean bResult;
            switch (code) {
                // Answers interface queries with the descriptor so the other side can check which
                // interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    bResult = true;
                    break;
                case TRANSACTION_process:
                    // Throws SecurityException when the caller's interface token does not match
                    // DESCRIPTOR, so a mismatched caller never reaches process.
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero flag means an Intent follows, and zero means the Proxy sent null.
                    Intent intent = (data.readInt() != 0) ? Intent.CREATOR.createFromParcel(data) : null;
                    ILicenseResponseListener listener = ILicenseResponseListener.Stub.asInterface(data.readStrongBinder());
                    process(intent, listener);
                    bResult = true;
                    break;
                default:
                    bResult = super.onTransact(code, data, reply, flags);
            }
            return bResult;
        }

        private static class Proxy implements ILicenseOperation {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void process(Intent intent, ILicenseResponseListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
                    // FLAG_ONEWAY with a null reply: transact returns without waiting for the
                    // service, and exceptions thrown by process on the service side do not come
                    // back to this caller.
                    mRemote.transact(TRANSACTION_process, data, null, FLAG_ONEWAY);
                } finally {
                    // Runs even if writing or transact throws, so the obtained Parcel always goes
                    // back to the pool.
                    data.recycle();
                }
            }
        }
    }
}
