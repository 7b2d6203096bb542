package com.samsung.android.pass;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The IPassCallback binder interface: the pass service hands each operation's result to it as a
 * ResultDataArgs JSON string.
 */
public interface PassCallback extends IInterface {

    /**
     * This is called one way, so the service does not wait for the client to finish.
     */
    void onResult(String resultJson) throws RemoteException;
}
