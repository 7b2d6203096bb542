package com.samsung.android.pass;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class PassCallbackProxy implements PassCallback {

    public IBinder remote;

    public final IBinder asBinder() {
        return remote;
    }

    public final void onResult(String resultJson) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(PassCallbackStub.DESCRIPTOR);
            _data.writeString(resultJson);
            remote.transact(PassCallbackStub.TRANSACTION_onResult, _data, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
}
