package org.fidoalliance.aidl;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The UAF response listener binder (IUAFResponseListener): receives the answer intent of a
 * UafOperation.process call.
 */
public interface UafResponseListener extends IInterface {
    void onResult(Intent uafResponse) throws RemoteException;
}
