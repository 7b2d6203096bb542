/*
 * Binder callback that passes a realm string and a long refresh-token interval to onFinished.
 */
package com.samsung.android.pass;

import android.os.IInterface;
import android.os.RemoteException;

public interface RefreshTokenListener extends IInterface {

    void onFinished(String realm, long refreshTokenInterval) throws RemoteException;
}
