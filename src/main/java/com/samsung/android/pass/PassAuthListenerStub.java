package com.samsung.android.pass;

import android.os.Bundle;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is the receiving side of IPassAuthListener. Its single code and its read order must match
 * the proxy below.
 */
public abstract class PassAuthListenerStub extends Binder implements PassAuthListener {

    static final String DESCRIPTOR = "com.samsung.android.pass.IPassAuthListener";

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
                onFinished(data.readInt(), data.readString(), (data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null));
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    public static PassAuthListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // Binders in the same process are returned directly; all others are wrapped in a proxy.
        if (iin != null && iin instanceof PassAuthListener) {
            return ((PassAuthListener) iin);
        }
        Proxy proxy = new Proxy();
        proxy.remote = obj;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    static final class Proxy implements PassAuthListener {
        IBinder remote;

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void onFinished(int resultCode, String resultJson, Bundle bundle) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeInt(resultCode);
            _data.writeString(resultJson);
            if (bundle != null) {
                _data.writeInt(1);
                bundle.writeToParcel(_data, 0);
            } else {
                _data.writeInt(0);
            }
            // One way: no reply parcel, and the caller does not wait for the listener.
            remote.transact(TRANSACTION_onFinished, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
        }
    }
}
