// Stand-in for the client proxy of the platform's authenticator binder (see IAuthnrService). Its
// transaction codes belong to the device's service and are not known here, so every call fails as a
// dead or foreign binder would, with RemoteException.
package authnr;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public class AuthnrServiceProxy implements IAuthnrService {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    private RemoteException unsupported() {
        return new RemoteException("no authenticator service on this host");
    }

    @Override
    public boolean isReady() throws RemoteException {
        throw unsupported();
    }

    @Override
    public boolean isEnrolled() throws RemoteException {
        throw unsupported();
    }

    @Override
    public boolean storeKey(String alias, byte[] keyData) throws RemoteException {
        throw unsupported();
    }

    @Override
    public boolean removeKey(String alias) throws RemoteException {
        throw unsupported();
    }

    @Override
    public byte[] signData(byte[] input) throws RemoteException {
        throw unsupported();
    }

    @Override
    public boolean verifyData(byte[] input) throws RemoteException {
        throw unsupported();
    }

    @Override
    public byte[] getPublicKey() throws RemoteException {
        throw unsupported();
    }

    @Override
    public ArrayList listEntries(String first, String second) throws RemoteException {
        throw unsupported();
    }
}
