/*
 * Wraps the shared AuthServiceConnection and fetches sub-interfaces from the bound pass service.
 * getCryptoService and getRelayService take the current service under the connection's lock and
 * send a parameterless transaction on its binder. They turn the returned binder into an interface:
 * the in-process object if queryLocalInterface finds one of the right type, otherwise a new proxy
 * wrapping the binder. getVersion chains getRelayService with a further call and turns any failure
 * into 0.
 */
package auth;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import common.KeyUtil;

public final class PassServiceClient {
    /**
     * Shared with PassManager and UnbindTimer, so the service it holds may be replaced or cleared
     * between calls.
     */
    public final AuthServiceConnection connection;

    public PassServiceClient(AuthServiceConnection authServiceConnection) {
        this.connection = authServiceConnection;
    }

    public CryptoService getCryptoService() throws RemoteException {
        SamsungPassService passService;
        AuthServiceConnection authServiceConnection = this.connection;
        // Only the read is locked. The transaction that follows runs outside the lock, on
        // whichever service was present at that moment.
        synchronized (authServiceConnection.lock) {
            passService = authServiceConnection.service;
        }
        // Throws ClassCastException if the held service is any other SamsungPassService
        // implementation.
        SamsungPassServiceProxy samsungPassServiceProxy = (SamsungPassServiceProxy) passService;
        // Throws NullPointerException when the connection holds no service, for example after
        // UnbindTimer has cleared it.
        samsungPassServiceProxy.getClass();
        CryptoService cryptoService = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.ISamsungPassService");
            // Sends code 2 with only the interface token; the reply carries the crypto interface's
            // binder.
            samsungPassServiceProxy.binder.transact(2, data, reply, 0);
            reply.readException();
            IBinder strongBinder = reply.readStrongBinder();
            int stubCode = CryptoServiceStub.defaultCode;
            // A null binder in the reply yields a null result rather than an exception.
            if (strongBinder != null) {
                IInterface localInterface = strongBinder.queryLocalInterface("com.samsung.android.samsungpass.sdk.ICryptoService");
                // queryLocalInterface returns the object itself when the service lives in this
                // process, which skips marshalling. A remote binder, or a local object of the
                // wrong type, gets a new proxy instead.
                if (localInterface == null || !(localInterface instanceof CryptoService)) {
                    CryptoServiceProxy cryptoServiceProxy = new CryptoServiceProxy();
                    cryptoServiceProxy.binder = strongBinder;
                    cryptoService = cryptoServiceProxy;
                } else {
                    cryptoService = (CryptoService) localInterface;
                }
            }
            return cryptoService;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public RelayPassService getRelayService() throws RemoteException {
        SamsungPassService passService;
        AuthServiceConnection authServiceConnection = this.connection;
        synchronized (authServiceConnection.lock) {
            passService = authServiceConnection.service;
        }
        SamsungPassServiceProxy samsungPassServiceProxy = (SamsungPassServiceProxy) passService;
        samsungPassServiceProxy.getClass();
        RelayPassService relayPassService = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.ISamsungPassService");
            // Same flow as getCryptoService, but with code 5 and the relay descriptor.
            samsungPassServiceProxy.binder.transact(5, data, reply, 0);
            reply.readException();
            IBinder strongBinder = reply.readStrongBinder();
            int stubCode = RelayPassServiceStub.defaultCode;
            if (strongBinder != null) {
                IInterface localInterface = strongBinder.queryLocalInterface("com.samsung.android.samsungpass.sdk.IRelayPassService");
                if (localInterface == null || !(localInterface instanceof RelayPassService)) {
                    RelayPassServiceProxy relayPassServiceProxy = new RelayPassServiceProxy();
                    relayPassServiceProxy.binder = strongBinder;
                    relayPassService = relayPassServiceProxy;
                } else {
                    relayPassService = (RelayPassService) localInterface;
                }
            }
            return relayPassService;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public int getVersion() {
        PassLog.logInfo("RelayPassService", "getVersion");
        try {
            // Assumes getRelayService built a proxy. An in-process RelayPassService of another
            // class raises ClassCastException, and a null result fails at getClass; the catch
            // below turns both into 0.
            RelayPassServiceProxy relayPassServiceProxy = (RelayPassServiceProxy) getRelayService();
            relayPassServiceProxy.getClass();
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.samsung.android.samsungpass.sdk.IRelayPassService");
                // Code 1 carries no arguments, and the reply holds a single int.
                relayPassServiceProxy.binder.transact(1, data, reply, 0);
                reply.readException();
                return reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Exception e) {
            KeyUtil.logException(e, new StringBuilder("getVersion - Exception : "));
            return 0;
        }
    }
}
