// Stand-in for com.samsung.android.authnr.ISemAuthnrService, the platform's authenticator service that
// loads the trusted application into TrustZone, carries its commands and keeps its keys. No such service
// runs here: only an implementation in this process is found, any other binder gives none (null).
package com.samsung.android.authnr;

import android.os.Binder;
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

    boolean storeKey(byte[] data, String tag) throws RemoteException;

    byte[] sign(byte[] data) throws RemoteException;

    byte[] decrypt(byte[] data) throws RemoteException;

    boolean isEnabled() throws RemoteException;

    boolean verify(byte[] data) throws RemoteException;

    boolean isLocked() throws RemoteException;

    byte[] getPublicKey() throws RemoteException;

    abstract class Stub extends Binder implements ISemAuthnrService {
        public static ISemAuthnrService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISemAuthnrService ? (ISemAuthnrService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
