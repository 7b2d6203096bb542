package common;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import app.trusted.AuthBackend;

import authnr.AuthnrServiceProxy;
import authnr.IAuthnrService;

import com.samsung.android.authsdk.log.AuthLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The backend of devices without the trusted-app executor: the platform's authenticator service
 * (SemAuthnrService) loads the trusted application and carries its commands as well as the key
 * store. Failures are logged and reported as false or null.
 */
public final class LoggerFactory implements AuthBackend {
    private static final String TAG = "a";

    /** The platform level that this backend serves from. */
    public final int apiLevel;
    public IAuthnrService service;
    private WeakReference<Context> contextRef;

    public LoggerFactory(int apiLevel) {
        this.apiLevel = apiLevel;
    }

    /**
     * Resolves the service once and caches it; a failed lookup leaves it null, so the next call
     * tries again.
     */
    public IAuthnrService getAuthnrService() {
        if (service == null) {
            try {
                // ServiceManager is a hidden API, so it is reached through reflection
                IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                        .getMethod("getService", String.class).invoke(null, "SemAuthnrService");
                if (binder != null) {
                    IInterface local = binder.queryLocalInterface(IAuthnrService.DESCRIPTOR);
                    if (local instanceof IAuthnrService) {
                        service = (IAuthnrService) local;
                    } else {
                        AuthnrServiceProxy proxy = new AuthnrServiceProxy();
                        proxy.remote = binder;
                        service = proxy;
                    }
                }
            } catch (ReflectiveOperationException e) {
                AuthLog.logError(TAG, "getAuthnrService failed");
            }
        }
        return service;
    }

    private IAuthnrService connected() {
        if (contextRef == null || contextRef.get() == null) {
            throw new IllegalStateException("invalid context");
        }
        IAuthnrService authnrService = getAuthnrService();
        if (authnrService == null) {
            AuthLog.logError(TAG, "AuthnrService is null");
        }
        return authnrService;
    }

    @Override
    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public boolean isReady() {
        IAuthnrService authnrService = connected();
        try {
            return authnrService != null && authnrService.isReady();
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return false;
        }
    }

    @Override
    public boolean isEnrolled() {
        IAuthnrService authnrService = connected();
        try {
            return authnrService != null && authnrService.isEnrolled();
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return false;
        }
    }

    @Override
    public boolean loadTrustedApp(ParcelFileDescriptor descriptor, long offset, long length) {
        if (descriptor == null) {
            AuthLog.logError(TAG, "parcelFileDescriptor is null");
            return false;
        }
        IAuthnrService authnrService = connected();
        try {
            return authnrService != null && authnrService.initialize(descriptor, offset, length);
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return false;
        }
    }

    @Override
    public byte[] process(byte[] data) {
        if (data == null || data.length == 0) {
            AuthLog.logError(TAG, "input error");
            return null;
        }
        IAuthnrService authnrService = connected();
        try {
            return authnrService == null ? null : authnrService.process(data);
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return null;
        }
    }

    @Override
    public boolean terminate() {
        IAuthnrService authnrService = connected();
        try {
            return authnrService != null && authnrService.terminate();
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return false;
        }
    }

    @Override
    public byte[] signData(byte[] data) {
        if (data == null || data.length == 0) {
            AuthLog.logError(TAG, "input error");
            return null;
        }
        IAuthnrService authnrService = connected();
        try {
            return authnrService == null ? null : authnrService.signData(data);
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return null;
        }
    }

    @Override
    public boolean verifyData(byte[] data) {
        if (data == null || data.length == 0) {
            AuthLog.logError(TAG, "input error");
            return false;
        }
        IAuthnrService authnrService = connected();
        try {
            return authnrService != null && authnrService.verifyData(data);
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return false;
        }
    }

    @Override
    public byte[] getPublicKey() {
        IAuthnrService authnrService = connected();
        try {
            return authnrService == null ? null : authnrService.getPublicKey();
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return null;
        }
    }

    @Override
    public ArrayList listEntries(String first, String second) {
        IAuthnrService authnrService = connected();
        try {
            return authnrService == null ? null : authnrService.listEntries(first, second);
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return null;
        }
    }

    @Override
    public boolean storeKey(String alias, byte[] keyData) {
        IAuthnrService authnrService = connected();
        try {
            return authnrService != null && authnrService.storeKey(alias, keyData);
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return false;
        }
    }

    @Override
    public boolean removeKey(String alias) {
        IAuthnrService authnrService = connected();
        try {
            return authnrService != null && authnrService.removeKey(alias);
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
            return false;
        }
    }
}
