/*
 * Client side of RefreshTokenListener. onFinished packs the descriptor token, realm and interval
 * into a parcel and sends it through remote, which must be set first;
 * RefreshTokenListenerStub.asInterface sets it.
 */
package com.samsung.android.pass;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RefreshTokenListenerProxy implements RefreshTokenListener {

    public IBinder remote;

    public final IBinder asBinder() {
        return remote;
    }

    public final void onFinished(String realm, long refreshInterval) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.samsung.android.pass.IRefreshTokenListener");
            _data.writeString(realm);
            _data.writeLong(refreshInterval);
            // FLAG_ONEWAY with a null reply parcel makes transact return without waiting for the
            // listener to run.
            remote.transact(RefreshTokenListenerStub.TRANSACTION_onFinished, _data, null, android.os.IBinder.FLAG_ONEWAY);
        } finally {
            _data.recycle();
        }
    }
}
