package com.samsung.android.passservice;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback through which the pass service hands a caller the JSON result of an operation.
 */
public interface PassCallback extends IInterface {

    void onResult(String result) throws RemoteException;
}
