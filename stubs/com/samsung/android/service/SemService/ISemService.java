// Stand-in for com.samsung.android.service.SemService.ISemService, the binder interface of the platform's
// secure element service ("SemService"). The service lives only on the device: asInterface gives a binder's
// own local implementation, and null otherwise (so SemServiceManager reports the service as unreachable).
package com.samsung.android.service.SemService;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISemService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.service.SemService.ISemService";

    int check_SeState(byte[] serverNonce, byte[] sessionNonce) throws RemoteException;

    int start_request_credentials(byte[] serverNonce, byte[] sessionNonce, String caServerUrl, byte[] challenge)
            throws RemoteException;

    void stop_request_credentials() throws RemoteException;

    abstract class Stub {
        public static ISemService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISemService ? (ISemService) local : null;
        }
    }
}
