package com.samsung.android.authfw.pass.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The pass authentication binder that a partner app gets from the pass service: the service
 * version, a request answered at once, and a request answered through the callback.
 */
public interface IPassAuthenticate extends IInterface {
    String DESCRIPTOR = "com.samsung.android.authfw.pass.service.IPassAuthenticate";

    int getVersion() throws RemoteException;

    Intent request(Intent request) throws RemoteException;

    boolean samsungPassRequest(Intent request, IPassAuthenticateCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IPassAuthenticate {
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_request = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_samsungPassRequest = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    int result = getVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_request: {
                    Intent request = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    Intent result = request(request);
                    reply.writeNoException();
                    // the answer goes back as a presence flag followed by the Intent
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_samsungPassRequest: {
                    Intent request = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    IPassAuthenticateCallback callback =
                            IPassAuthenticateCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = samsungPassRequest(request, callback);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }
}
