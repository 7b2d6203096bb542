/*
 * Receiving side of Callback. asInterface turns an IBinder into a Callback, and onTransact decodes
 * incoming calls and dispatches them to the subclass's jobFinished.
 */
package com.quavotix.android.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CallbackStub extends Binder implements Callback {

    private static final String DESCRIPTOR = "com.quavotix.android.agent.ICallback";
    static final int TRANSACTION_jobFinished = IBinder.FIRST_CALL_TRANSACTION;

    public static Callback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }

        // queryLocalInterface returns an object only for a binder in this process, so local
        // callers get the object itself and skip the proxy.
        IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        if (iInterface != null && iInterface instanceof Callback) {
            return (Callback) iInterface;
        }
        CallbackProxy proxy = new CallbackProxy();
        proxy.remote = iBinder;
        return proxy;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case TRANSACTION_jobFinished:
                // A mismatched interface token makes enforceInterface throw. The arguments are
                // then read as one int and three strings, in the order the sender wrote them.
                data.enforceInterface(DESCRIPTOR);
                // Nothing is written to reply, so the caller receives no result.
                this.jobFinished(data.readInt(), data.readString(), data.readString(), data.readString());
                return true;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
        }
        // Codes other than these two fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
