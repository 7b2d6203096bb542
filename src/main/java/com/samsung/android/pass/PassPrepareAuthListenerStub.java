package com.samsung.android.pass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is the receiving side of IPassPrepareAuthListener. Its single code and its read order must match
 * the proxy below.
 */
public abstract class PassPrepareAuthListenerStub extends Binder implements PassPrepareAuthListener {

    static final String DESCRIPTOR = "com.samsung.android.pass.IPassPrepareAuthListener";

    static final int TRANSACTION_onFinished = 1;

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
            case TRANSACTION_onFinished: {
                onFinished(data.readInt(), data.createByteArray(), data.readString());
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    public static PassPrepareAuthListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // Binders in the same process are returned directly; all others are wrapped in a proxy.
        if (iin != null && iin instanceof PassPrepareAuthListener) {
            return ((PassPrepareAuthListener) iin);
        }
        Proxy proxy = new Proxy();
        proxy.remote = obj;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    static final class Proxy implements PassPrepareAuthListener {
        IBinder remote;

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onFinished(int resultCode, byte[] rawJson, String transactionId) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(resultCode);
            _data.writeByteArray(rawJson);
            _data.writeString(transactionId);
            // One way: no reply parcel, and the caller does not wait for the listener.
            remote.transact(TRANSACTION_onFinished, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
        }
    }
}
