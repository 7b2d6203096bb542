package org.fidoalliance.aidl;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side UafOperation: writes the request intent and the listener's binder to the remote
 * IUAFOperation.
 */
public final class UafOperationProxy implements UafOperation {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void process(Intent uafRequest, UafResponseListener uafResponseListener) throws RemoteException {
        Parcel data_ = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data_.writeInterfaceToken(UafOperationStub.DESCRIPTOR);
            if (uafRequest != null) {
                data_.writeInt(1);
                uafRequest.writeToParcel(data_, 0);
            } else {
                data_.writeInt(0);
            }
            data_.writeStrongBinder(uafResponseListener != null ? uafResponseListener.asBinder() : null);
            this.remote.transact(UafOperationStub.TRANSACTION_process, data_, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data_.recycle();
        }
    }
}
