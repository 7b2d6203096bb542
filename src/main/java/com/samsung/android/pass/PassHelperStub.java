package com.samsung.android.pass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is the receiving side of IPassHelper. Its single code and its read order must match
 * the proxy below.
 */
public abstract class PassHelperStub extends Binder implements IPassHelper {

    static final String DESCRIPTOR = "com.samsung.android.pass.IPassHelper";

    static final int TRANSACTION_setHashedPassword = 1;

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
            case TRANSACTION_setHashedPassword: {
                boolean result = setHashedPassword(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    public static IPassHelper asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // Binders in the same process are returned directly; all others are wrapped in a proxy.
        if (iin != null && iin instanceof IPassHelper) {
            return ((IPassHelper) iin);
        }
        Proxy proxy = new Proxy();
        proxy.remote = obj;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    static final class Proxy implements IPassHelper {
        IBinder remote;

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public boolean setHashedPassword(byte[] hashedPassword) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeByteArray(hashedPassword);
            remote.transact(TRANSACTION_setHashedPassword, _data, _reply, 0);
            _reply.readException();
            return _reply.readInt() != 0;
        } finally {
            _reply.recycle();
            _data.recycle();
        }
        }
    }
}
