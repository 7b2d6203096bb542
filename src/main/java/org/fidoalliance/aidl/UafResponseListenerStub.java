package org.fidoalliance.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives IUAFResponseListener transactions; subclasses implement onResult.
 */
public abstract class UafResponseListenerStub extends Binder implements UafResponseListener {

    static final String DESCRIPTOR = "org.fidoalliance.aidl.IUAFResponseListener";
    static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

    public UafResponseListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static UafResponseListener asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }

        IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        // A same-process listener is returned directly; any other binder is wrapped in a proxy.
        if (iInterface != null && iInterface instanceof UafResponseListener) {
            return (UafResponseListener) iInterface;
        }
        UafResponseListenerProxy proxy = new UafResponseListenerProxy();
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
            case TRANSACTION_onResult:
                data.enforceInterface(DESCRIPTOR);
                // A leading 1 tells that an Intent follows; 0 stands for null.
                this.onResult(data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
