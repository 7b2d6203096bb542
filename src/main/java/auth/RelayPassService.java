package auth;

import android.content.Intent;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.samsung.android.authfw.pass.service.IPassAuthenticateCallback;
import com.samsung.android.pass.PassCallback;

/**
 * The relay interface of the pass service ("com.samsung.android.samsungpass.sdk.IRelayPassService"),
 * as RelayPassServiceProxy carries it.
 */
public interface RelayPassService extends IInterface {
    byte[] sendRequest(int type, String name, byte[] payload, byte[] extra, String option) throws RemoteException;

    boolean deleteCertificate(byte[] payload, byte[] extra) throws RemoteException;

    byte[] exchangeData(int type, byte[] payload, byte[] extra, String option, byte[] additional) throws RemoteException;

    boolean checkCapability(int type) throws RemoteException;

    boolean setOption(int type, String value) throws RemoteException;

    byte[] getRValue(byte[] payload) throws RemoteException;

    String getStringAux(String key) throws RemoteException;

    byte[] getKeyData(int type) throws RemoteException;

    boolean hasPassLicense(int type) throws RemoteException;

    long queryLong(int type, int subType) throws RemoteException;

    void enqueueRequest(int type, PassCallback callback, String name, String value, String option, int flags, String extraText, byte[] payload) throws RemoteException;

    void dispatchRequest(int type, PassCallback callback, byte[] payload, int flags, String name, String option) throws RemoteException;

    byte[] processFile(int type, String name, byte[] payload, byte[] extra, String option, boolean flag, ParcelFileDescriptor descriptor) throws RemoteException;

    boolean authenticate(int type, Intent intent, IPassAuthenticateCallback callback) throws RemoteException;

    void enqueueAuthRequest(int type, PassCallback callback, String name, String value, String option, int flags, String extraText, byte[] payload) throws RemoteException;

    Intent sendIntentRequest(int type, Intent intent) throws RemoteException;

    void dispatchAction(int type, PassCallback callback, byte[] payload, int flags, String name, byte[] extra) throws RemoteException;

    byte[] p7Verify(byte[] payload, ParcelFileDescriptor descriptor, byte[] output) throws RemoteException;

    boolean isEnrolled(int type, String name) throws RemoteException;

    byte[] computeHash(int type, byte[] payload) throws RemoteException;

    byte[] encodeData(int type, byte[] payload, String option) throws RemoteException;

    boolean setPreferredAuthenticator(String authenticator) throws RemoteException;

    void notifyResult(int type, PassCallback callback, String name, byte[] payload, String option, byte[] extra) throws RemoteException;
}
