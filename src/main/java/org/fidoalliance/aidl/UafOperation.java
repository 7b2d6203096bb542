package org.fidoalliance.aidl;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The UAF operation binder (IUAFOperation): a UAF client or an ASM takes a request intent and
 * answers it later through the listener.
 */
public interface UafOperation extends IInterface {
    void process(Intent uafRequest, UafResponseListener uafResponseListener) throws RemoteException;
}
