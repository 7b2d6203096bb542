package com.samsung.android.pass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This is the receiving side of IPassCallback. Its single code and its one string must match
 * PassCallbackProxy.
 */
public abstract class PassCallbackStub extends Binder implements PassCallback {

    static final String DESCRIPTOR = "com.samsung.android.pass.IPassCallback";

    static final int TRANSACTION_onResult = 1;

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface(DESCRIPTOR);
        }
        if (code == android.os.IBinder.INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }

        switch (code) {
            case TRANSACTION_onResult: {
                onResult(data.readString());
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    public static PassCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // Callbacks in the same process are returned directly; all others are wrapped in a proxy.
        if (iin != null && iin instanceof PassCallback) {
            return ((PassCallback) iin);
        }
        PassCallbackProxy proxy = new PassCallbackProxy();
        proxy.remote = obj;
        return proxy;
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

}
