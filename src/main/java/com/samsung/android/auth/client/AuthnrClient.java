/*
 * Serves the AuthBackend calls from the authenticator service's binder, which a reflective
 * ServiceManager lookup finds and one process-wide instance caches. init has to run before any
 * backend method, because each one resolves the Context through getContext; an
 * IllegalStateException from there is not caught and reaches the caller. Each backend method takes
 * the cached proxy, which is looked up on first use, makes one remote call, and maps a
 * RemoteException to the same false or null it returns for a missing service. Input checks, where
 * present, run before the lookup.
 */
package com.samsung.android.auth.client;

import android.content.Context;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.samsung.android.authsdk.log.AuthLog;
import com.samsung.android.authnr.ISemAuthnrService;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Process-wide client for the authenticator service, looked up by name in the service manager.
 * Unlike LegacyAuthClient it never starts the service or waits for it. A call simply yields null
 * or false when the service is not registered.
 */
final class AuthnrClient implements AuthBackend {

    private final static String TAG = AuthnrClient.class.getSimpleName();
    /**
     * Cached proxy shared by all calls. It stays null while lookups fail, so each call retries the
     * lookup; once non-null it is reused for every later call and nothing in this class resets it.
     */
    private ISemAuthnrService authnrService = null;

    /**
     * Weak, so this singleton does not keep the Context alive; set by init and read through
     * getContext.
     */
    private WeakReference<Context> contextRef;

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and JVM class
     * initialization makes that creation happen once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final AuthnrClient INSTANCE = new AuthnrClient();
    }

    /**
     * True exactly when the lookup yields a proxy, which it also caches. This works before init
     * because it does not go through getContext.
     */
    static boolean
    isFeatureEnabled(Context context)
    {
        boolean result = getInstance().getConnectedService(context) != null;
        AuthLog.logVerbose(TAG, "isFeatureEnabled = " + result);
        return result;
    }

    /**
     * Looks the proxy up only while the cache is null and makes no liveness check, so a proxy
     * whose process has gone is still returned and the failure shows up as a RemoteException in
     * the calling method.
     */
    private ISemAuthnrService
    getConnectedService(Context context)
    {
        if (authnrService == null) {
            authnrService = fetchAuthnrService();
        }
        return authnrService;
    }

    static AuthnrClient
    getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    private AuthnrClient()
    {
    }

    /**
     * fetch authnr service from servicemanager
     */
    private ISemAuthnrService
    fetchAuthnrService()
    {
        ISemAuthnrService temp;
        try {
            // Same reflective ServiceManager lookup as in LegacyAuthClient. The receiver passed
            // to invoke is ignored for the static getService, and an unregistered name yields
            // null.
            final Class<?> serviceManagerStub = Class.forName("android.os.ServiceManager");
            Method getMethod = serviceManagerStub.getMethod("getService", String.class);
            Object object = getMethod.invoke(this, "SemAuthnrService");
            IBinder binder = (IBinder) object;
            // Stub.asInterface returns null for a null binder, so an unregistered name ends as a
            // null result without an exception.
            temp = ISemAuthnrService.Stub.asInterface(binder);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            AuthLog.logError(TAG, "getAuthnrService failed");
            temp = null;
        }
        return temp;
    }

    /**
     * Throws IllegalStateException once the Context given to init has been collected. Before init,
     * contextRef itself is null and the first get fails with NullPointerException instead.
     */
    private Context
    getContext() throws IllegalStateException
    {
        if (contextRef.get() == null) {
            throw new IllegalStateException("invliad context");
        }
        return contextRef.get();
    }

    @Override
    public List<String>
    listEntries(String userId, String packageName)
    {
        // Null stands for a missing service or a failed call, not only for what the service
        // returns.
        List<String> result = null;

        ISemAuthnrService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthnrService is null");
        } else {
            try {
                result = auth.listAliases(userId, packageName);
            } catch (RemoteException e) {
                AuthLog.logError(TAG, "remote exception");
            }
        }

        return result;
    }

    @Override
    public void
    init(Context context)
    {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public boolean
    getVersion()
    {
        // The RemoteException from isReady is caught by the outer try, so a failed call yields
        // false.
        boolean result = false;

        try {
            AuthLog.logInfo(TAG, "close tzApp");
            ISemAuthnrService auth = getConnectedService(getContext());

            if (auth == null) {
                AuthLog.logError(TAG, "AuthnrService is null");
            } else {
                result = auth.isReady();
            }
        } catch (RemoteException e) {
            AuthLog.logError(TAG, "remote exception");
        }

        return result;
    }

    @Override
    public boolean
    processFile(ParcelFileDescriptor parcelFileDescriptor, long offset, long length)
    {
        // A null descriptor returns false before any lookup. offset and length go to
        // writeDescriptor as given, and an UnsupportedOperationException raised on this path is
        // logged through stackTraceToString and also reported as false.
        boolean result = false;
        try {
            if (parcelFileDescriptor == null) {
                AuthLog.logError(TAG, "parcelFileDescriptor is null");
            } else {
                ISemAuthnrService auth = getConnectedService(getContext());
                if (auth == null) {
                    AuthLog.logError(TAG, "AuthnrService is null");
                } else {
                    AuthLog.logInfo(TAG, "initialize ");
                    try {
                        result = auth.writeDescriptor(parcelFileDescriptor, offset, length);
                    } catch (RemoteException e) {
                        AuthLog.logError(TAG, "remote exception");
                    }
                }
            }
        } catch (UnsupportedOperationException e) {
            AuthLog.stackTraceToString(e);
        }
        return result;
    }

    @Override
    public boolean
    checkToken(String targetId)
    {
        boolean result = false;
        ISemAuthnrService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthnrService is null");
        } else {
            try {
                result = auth.deleteKey(targetId);
            } catch (RemoteException e) {
                AuthLog.logError(TAG, "remote exception");
            }
        }

        return result;
    }

    @Override
    public boolean
    verifySignature(byte[] signature, String tag)
    {
        boolean result = false;
        ISemAuthnrService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthnrService is null");
        } else {
            try {
                result = auth.storeKey(signature, tag);
            } catch (RemoteException e) {
                AuthLog.logError(TAG, "remote exception");
            }
        }

        return result;
    }

    @Override
    public byte[]
    encryptData(byte[] data)
    {
        byte[] result = null;
        // A null or zero-length array returns null at once, with no lookup and no getContext call,
        // so for example encryptData(new byte[0]) returns null even before init.
        if (data == null || data.length == 0) {
            AuthLog.logError(TAG, "input error");
        } else {
            ISemAuthnrService auth = getConnectedService(getContext());
            if (auth == null) {
                AuthLog.logError(TAG, "AuthnrService is null");
            } else {
                try {
                    result = auth.sign(data);
                } catch (RemoteException e) {
                    AuthLog.logError(TAG, "remote exception");
                }
            }
        }

        return result;
    }

    @Override
    public byte[]
    decryptData(byte[] data)
    {
        byte[] result = null;
        // Same input rule as encryptData: null or empty input returns null before the service is
        // contacted.
        if (data == null || data.length == 0) {
            AuthLog.logError(TAG, "input error");
        } else {
            ISemAuthnrService auth = getConnectedService(getContext());
            if (auth == null) {
                AuthLog.logError(TAG, "AuthnrService is null");
            } else {
                try {
                    result = auth.decrypt(data);
                } catch (RemoteException e) {
                    AuthLog.logError(TAG, "remote exception");
                }
            }
        }

        return result;
    }

    @Override
    public boolean
    isInitialized()
    {
        boolean result = false;
        // False covers a negative answer from isEnabled as well as an unreachable service.
        ISemAuthnrService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthnrService is null");
        } else {
            try {
                result = auth.isEnabled();
            } catch (RemoteException e) {
                AuthLog.logError(TAG, "remote exception");
            }
        }

        return result;
    }

    @Override
    public boolean
    storeToken(byte[] kdaData)
    {
        boolean result = false;
        // Null or empty kdaData gives false with no remote call; a one-byte array already reaches
        // verify.
        if (kdaData == null || kdaData.length == 0) {
            AuthLog.logError(TAG, "input error");
        } else {
            ISemAuthnrService auth = getConnectedService(getContext());
            if (auth == null) {
                AuthLog.logError(TAG, "AuthnrService is null");
            } else {
                try {
                    result = auth.verify(kdaData);
                } catch (RemoteException e) {
                    AuthLog.logError(TAG, "remote exception");
                }
            }
        }

        return result;
    }

    @Override
    public boolean
    isEnabled()
    {
        boolean result = false;
        ISemAuthnrService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthnrService is null");
        } else {
            try {
                result = auth.isLocked();
            } catch (RemoteException e) {
                AuthLog.logError(TAG, "remote exception");
            }
        }

        return result;
    }

    @Override
    public byte[]
    getCertificate()
    {
        // Null when the service is missing or the call throws; otherwise the bytes from
        // getPublicKey.
        byte[] result = null;

        ISemAuthnrService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthnrService is null");
        } else {
            try {
                result = auth.getPublicKey();
            } catch (RemoteException e) {
                AuthLog.logError(TAG, "remote exception");
            }
        }

        return result;
    }

}
