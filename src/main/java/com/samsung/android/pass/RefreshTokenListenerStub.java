/*
 * Receiving side of RefreshTokenListener. onTransact checks the descriptor token on call codes,
 * answers INTERFACE_TRANSACTION with that descriptor, and turns code 1 into onFinished, reading
 * realm and interval in the order the proxy wrote them. asInterface returns an in-process listener
 * directly or wraps the binder in a RefreshTokenListenerProxy.
 */
package com.samsung.android.pass;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RefreshTokenListenerStub extends Binder implements RefreshTokenListener {

    /**
     * This code and the descriptor string must both match what RefreshTokenListenerProxy sends.
     */
    static final int TRANSACTION_onFinished = 1;

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
            data.enforceInterface("com.samsung.android.pass.IRefreshTokenListener");
        }
        if (code == android.os.IBinder.INTERFACE_TRANSACTION) {
            reply.writeString("com.samsung.android.pass.IRefreshTokenListener");
            return true;
        }

        switch (code) {
            case TRANSACTION_onFinished: {
                // Nothing is written to reply, which fits the one-way send from the proxy; it
                // supplies no reply parcel.
                onFinished(data.readString(), data.readLong());
                return true;
            }
        }
        // Any other code falls through to Binder.onTransact.
        return super.onTransact(code, data, reply, flags);
    }

    public static RefreshTokenListener asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.samsung.android.pass.IRefreshTokenListener");
        if (iin != null && iin instanceof RefreshTokenListener) {
            return ((RefreshTokenListener) iin);
        }
        RefreshTokenListenerProxy proxy = new RefreshTokenListenerProxy();
        proxy.remote = obj;
        return proxy;
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }

}
