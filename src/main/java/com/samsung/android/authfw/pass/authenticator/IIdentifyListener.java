package com.samsung.android.authfw.pass.authenticator;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface through which IntelligentScanManager reports an identification result.
 */
public interface IIdentifyListener extends IInterface {
    String DESCRIPTOR = "com.samsung.android.authfw.pass.authenticator.IIdentifyListener";

    void onIdentifyResult(Intent result) throws RemoteException;

    abstract class Stub extends Binder implements IIdentifyListener {
        static final int TRANSACTION_onIdentifyResult = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IIdentifyListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IIdentifyListener) {
                return (IIdentifyListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onIdentifyResult: {
                    data.enforceInterface(DESCRIPTOR);
                    onIdentifyResult(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static void writeIntent(Parcel parcel, Intent intent) {
            if (intent == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                intent.writeToParcel(parcel, 0);
            }
        }

        private static final class Proxy implements IIdentifyListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onIdentifyResult(Intent result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    writeIntent(data, result);
                    remote.transact(Stub.TRANSACTION_onIdentifyResult, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
