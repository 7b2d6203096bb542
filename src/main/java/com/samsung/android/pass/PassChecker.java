package com.samsung.android.pass;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The IPassChecker binder interface: answers whether a package may use the pass service.
 */
public interface PassChecker extends IInterface {

    String hasPermission(String packageName) throws RemoteException;
}
