package com.samsung.android.pass;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The IPassPrepareAuthListener binder interface: the pass service reports the end of the preparation
 * of an authentication to it.
 */
public interface PassPrepareAuthListener extends IInterface {

    void onFinished(int resultCode, byte[] rawJson, String transactionId) throws RemoteException;
}
