package com.samsung.android.pass;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The IPassHelper binder interface: the account packages hand the pass helper a hashed password.
 */
public interface IPassHelper extends IInterface {

    boolean setHashedPassword(byte[] hashedPassword) throws RemoteException;
}
