// Stand-in for the binder interface of the platform's authenticator service ("SemAuthnrService",
// descriptor com.samsung.android.authnrservice.manager.ISemAuthnrService), as TrustedAppClient calls it.
// The service lives only on the device; AuthnrServiceProxy carries the calls.
package authnr;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IAuthnrService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.authnrservice.manager.ISemAuthnrService";

    boolean isReady() throws RemoteException;

    boolean isEnrolled() throws RemoteException;

    boolean storeKey(String alias, byte[] keyData) throws RemoteException;

    boolean removeKey(String alias) throws RemoteException;

    byte[] signData(byte[] input) throws RemoteException;

    boolean verifyData(byte[] input) throws RemoteException;

    byte[] getPublicKey() throws RemoteException;

    ArrayList listEntries(String first, String second) throws RemoteException;
}
