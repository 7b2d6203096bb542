package tad.remote;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * The TA downloader's binder interface ("com.samsung.android.tadownloader.ITadService") as the
 * program calls it; TadServiceProxy carries each call.
 */
public interface TadService extends IInterface {
    HashMap getTa() throws RemoteException;
}
