/*
 * Stand-in for the sign-in service's client-side proxy (com.msc.sa.aidl.ISAService over a remote
 * binder). Its transactions are the service's own and no such service runs here, so each call
 * fails with RemoteException.
 */
package com.msc.sa.aidl;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public class SAServiceProxy implements ISAService {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Registers the callback for the package; gives the registration code. */
    public String registerCallback(String packageName, SACallbackStub callback) throws RemoteException {
        throw new RemoteException("no sign-in service");
    }

    /** Asks for the access token with the given data under the registration code. */
    public boolean requestAccessToken(Bundle data, String registrationCode) throws RemoteException {
        throw new RemoteException("no sign-in service");
    }

    /** Drops the callback registered under the code. */
    public boolean unregisterCallback(String registrationCode) throws RemoteException {
        throw new RemoteException("no sign-in service");
    }
}
