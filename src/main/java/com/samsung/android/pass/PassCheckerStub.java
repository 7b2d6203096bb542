package com.samsung.android.pass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is the receiving side of IPassChecker. Its single code and its read order must match
 * the proxy below.
 */
public abstract class PassCheckerStub extends Binder implements PassChecker {

    static final String DESCRIPTOR = "com.samsung.android.pass.IPassChecker";

    static final int TRANSACTION_hasPermission = 1;

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        if (code == IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        switch (code) {
            case TRANSACTION_hasPermission: {
                String result = hasPermission(data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    public static PassChecker asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // Binders in the same process are returned directly; all others are wrapped in a proxy.
        if (iin != null && iin instanceof PassChecker) {
            return ((PassChecker) iin);
        }
        Proxy proxy = new Proxy();
        proxy.remote = obj;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    static final class Proxy implements PassChecker {
        IBinder remote;

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public String hasPermission(String packageName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeString(packageName);
            remote.transact(TRANSACTION_hasPermission, _data, _reply, 0);
            _reply.readException();
            return _reply.readString();
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        }
    }
}
