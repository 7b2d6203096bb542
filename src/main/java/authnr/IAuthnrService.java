package authnr;

import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * The platform's authenticator service (SemAuthnrService) as the trusted-app backends call it: the
 * trusted application's session and the key and file store beside it.
 */
public interface IAuthnrService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.authnrservice.manager.ISemAuthnrService";

    boolean isReady() throws RemoteException;

    boolean isEnrolled() throws RemoteException;

    boolean storeKey(String alias, byte[] keyData) throws RemoteException;

    boolean removeKey(String alias) throws RemoteException;

    byte[] signData(byte[] data) throws RemoteException;

    boolean verifyData(byte[] data) throws RemoteException;

    byte[] getPublicKey() throws RemoteException;

    ArrayList listEntries(String first, String second) throws RemoteException;

    boolean initialize(ParcelFileDescriptor descriptor, long offset, long length) throws RemoteException;

    byte[] process(byte[] command) throws RemoteException;

    boolean terminate() throws RemoteException;
}
