package auth;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The crypto interface of the pass service ("com.samsung.android.samsungpass.sdk.ICryptoService"), as
 * CryptoServiceProxy carries it.
 */
public interface CryptoService extends IInterface {
    byte[] encrypt(byte[] input) throws RemoteException;

    byte[] getNonce(byte[] input, String label) throws RemoteException;
}
