/*
 * Client-side Binder proxy that sends SKMSData requests through the IBinder held in remote, which
 * must be set before any call. Each call writes the interface token, a presence flag, the data
 * and, for submitWithCallback, a callback binder. It then makes a blocking transact, rethrows any
 * remote exception through readException and reads the single reply value.
 */
package com.quavotix.android.agent;

import android.os.IBinder;
import android.os.Parcel;

public final class AgentProxy implements SkmsAgent {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public final java.lang.String submitData(SKMSData w) throws android.os.RemoteException {
        Parcel data_ = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data_.writeInterfaceToken("com.quavotix.android.agent.SKMSAgent");
            // The leading 1 or 0 tells the receiver whether an SKMSData follows, so a null
            // argument is sent as just the 0.
            if (w != null) {
                data_.writeInt(1);
                w.writeToParcel(data_, 0);
            } else {
                data_.writeInt(0);
            }

            // Code 1 selects submitData and code 2 selects submitWithCallback. Flags 0 make the
            // call wait until reply is filled.
            this.remote.transact(1, data_, reply, 0);
            reply.readException();
            java.lang.String res = reply.readString();
            return res;
        } finally {
            reply.recycle();
            data_.recycle();
        }
    }

    public final boolean submitWithCallback(SKMSData data,
            Callback callback) throws android.os.RemoteException {
        Parcel data_ = android.os.Parcel.obtain();
        Parcel reply = android.os.Parcel.obtain();
        try {
            data_.writeInterfaceToken("com.quavotix.android.agent.SKMSAgent");
            if (data != null) {
                data_.writeInt(1);
                data.writeToParcel(data_, 0);
            } else {
                data_.writeInt(0);
            }
            // A null callback is sent as a null binder.
            data_.writeStrongBinder(callback != null ? callback.asBinder() : null);

            this.remote.transact(2, data_, reply, 0);
            reply.readException();
            // Any nonzero int in the reply counts as true.
            boolean result = reply.readInt() != 0;
            return result;
        } finally {
            reply.recycle();
            data_.recycle();
        }
    }
}
