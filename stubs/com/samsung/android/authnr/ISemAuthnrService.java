// Stand-in for com.samsung.android.authnr.ISemAuthnrService, the binder interface of the platform's
// authenticator service ("SemAuthnrService"), as AuthnrClient calls it. The service lives only on the
// device: asInterface gives the binder's own local implementation, and null for any other binder, as
// no proxy for the device's transactions can be had here.
package com.samsung.android.authnr;

import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

public interface ISemAuthnrService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.authnrservice.manager.ISemAuthnrService";

    List<String> listAliases(String userId, String packageName) throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean writeDescriptor(ParcelFileDescriptor descriptor, long offset, long length) throws RemoteException;

    boolean deleteKey(String targetId) throws RemoteException;

    boolean storeKey(byte[] signature, String tag) throws RemoteException;

    byte[] sign(byte[] data) throws RemoteException;

    byte[] decrypt(byte[] data) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean verify(byte[] data) throws RemoteException;

    boolean isLocked() throws RemoteException;

    byte[] getPublicKey() throws RemoteException;

    abstract class Stub {
        public static ISemAuthnrService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISemAuthnrService ? (ISemAuthnrService) local : null;
        }
    }
}
