package org.fidoalliance.aidl;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side UafResponseListener: sends the answer intent to the remote IUAFResponseListener.
 */
public final class UafResponseListenerProxy implements UafResponseListener {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onResult(Intent uafResponse) throws RemoteException {
        Parcel data_ = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data_.writeInterfaceToken(UafResponseListenerStub.DESCRIPTOR);
            if (uafResponse != null) {
                data_.writeInt(1);
                uafResponse.writeToParcel(data_, 0);
            } else {
                data_.writeInt(0);
            }
            this.remote.transact(UafResponseListenerStub.TRANSACTION_onResult, data_, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data_.recycle();
        }
    }
}
