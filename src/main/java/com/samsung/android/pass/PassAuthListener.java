package com.samsung.android.pass;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The IPassAuthListener binder interface: the pass service reports the end of an authentication to it.
 */
public interface PassAuthListener extends IInterface {

    void onFinished(int resultCode, String resultJson, Bundle bundle) throws RemoteException;
}
