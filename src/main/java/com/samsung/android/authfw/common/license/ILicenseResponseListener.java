/*
 * Binder IPC contract for the callback onResult(intent), which the license service uses to send an
 * outcome back to the client. The Stub runs in the client and unpacks each transaction into an
 * onResult call. The Proxy, held by the service, writes the interface token, a presence flag and
 * the Intent, then sends one-way. Because the call is one-way, the service does not block on the
 * client.
 */
package com.samsung.android.authfw.common.license;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicenseResponseListener extends IInterface {
    void onResult(Intent intent) throws RemoteException;

    abstract class Stub extends android.os.Binder implements ILicenseResponseListener {
        private static final String DESCRIPTOR =
                "com.samsung.android.authfw.common.license.ILicenseResponseListener";
        /**
         * Code 1, the first code free for user transactions; Proxy and onTransact must both use
         * it.
         */
        static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A same-process binder returns the local listener directly, any other binder gets a
         * Proxy, and a null binder gives null.
         */
        public static ILicenseResponseListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ILicenseResponseListener) {
                return (ILicenseResponseListener) iInterface;
            }
            return new Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean bResult;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    bResult = true;
                    break;
                case TRANSACTION_onResult:
                    // Rejects a transaction whose interface token is not this listener's
                    // descriptor by throwing SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    // The flag written by Proxy.onResult tells whether an Intent follows; zero
                    // delivers null to onResult.
                    Intent intent = (data.readInt() != 0) ? Intent.CREATOR.createFromParcel(data) : null;
                    onResult(intent);
                    bResult = true;
                    break;
                default:
                    bResult = super.onTransact(code, data, reply, flags);
            }

            return bResult;
        }

        private static class Proxy implements ILicenseResponseListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onResult(Intent intent) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        data.writeInt(1);
                        intent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // One-way send with no reply Parcel, so the service goes on at once, and a
                    // failure inside the client's onResult is not reported back.
                    mRemote.transact(TRANSACTION_onResult, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
