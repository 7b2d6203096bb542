package org.fidoalliance.aidl;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives IUAFOperation transactions; subclasses implement process.
 */
public abstract class UafOperationStub extends Binder implements UafOperation {

    static final String DESCRIPTOR = "org.fidoalliance.aidl.IUAFOperation";
    static final int TRANSACTION_process = IBinder.FIRST_CALL_TRANSACTION;

    public UafOperationStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public static UafOperation asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }

        IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
        // A same-process UafOperation is returned directly; any other binder is wrapped in a proxy.
        if (iInterface != null && iInterface instanceof UafOperation) {
            return (UafOperation) iInterface;
        }
        UafOperationProxy proxy = new UafOperationProxy();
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
            case TRANSACTION_process:
                data.enforceInterface(DESCRIPTOR);
                // A leading 1 tells that an Intent follows; 0 stands for null.
                Intent uafRequest = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                this.process(uafRequest, UafResponseListenerStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }
}
