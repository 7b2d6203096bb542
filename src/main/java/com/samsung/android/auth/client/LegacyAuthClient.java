/*
 * Connects to an authentication service shipped as its own package. It looks the service's binder
 * up by name through ServiceManager. When no live proxy exists, it starts the service for the
 * owner user through a reflective startServiceAsUser call and then polls for about two seconds
 * until the binder registers. The proxy sits in authService, which binderDied and
 * AuthServiceConnection both null out so that the next connect looks it up afresh. init stores a
 * weak Context and connects at once; each AuthBackend method then gets the proxy through
 * getConnectedService, makes one remote call and returns false or null when the proxy is
 * unavailable or a RemoteException occurs.
 */
package com.samsung.android.auth.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;

import com.samsung.android.authservice.IAuthService;
import com.samsung.android.authsdk.log.AuthLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

final class LegacyAuthClient implements IBinder.DeathRecipient, AuthBackend {

    /**
     * Also used as the log tag by AuthServiceConnection.
     */
    static final String TAG = LegacyAuthClient.class.getSimpleName();


    /**
     * Weak reference set by init and read through getContext, which throws once the Context has
     * been collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Holder idiom: the singleton is created on the first getInstance call, once, under the JVM's
     * class-initialization guarantee.
     */
    private static class InstanceHolder {
        private static final LegacyAuthClient INSTANCE = new LegacyAuthClient();
    }

    /**
     * Monitor for the polling wait in waitForService; that wait releases only this lock, not the
     * instance monitor held by ensureServiceConnected.
     */
    private static final Object LOCK = new Object();

    /**
     * waiting time for timed wait
     */
    private final static long INIT_INTERVAL = 300;

    /**
     * Shared proxy: written in ensureServiceConnected under the instance monitor and in
     * waitForService under LOCK, and set to null by binderDied and
     * AuthServiceConnection.onServiceDisconnected.
     */
    IAuthService authService = null;

    private ServiceConnection serviceConnection = null;

    /**
     * Holds the instance monitor for the whole sequence, so concurrent callers queue behind a
     * start-and-wait that can last about two seconds. A live proxy, whether cached or found by a
     * fresh lookup, returns true with no start. Otherwise the service is started, and when doWait
     * is set, true requires waitForService to see the binder; with doWait false a successful start
     * alone yields true while authService may still be null. A proxy found by the first lookup
     * here gets no death link, because only waitForService registers binderDied.
     */
    private synchronized boolean
    ensureServiceConnected(
        Context context, boolean doWait)
    {
        boolean result = true;
        if (authService == null) {
            authService = fetchAuthService();
        }

        if (!isAuthServiceAlive()) {
            if (!startAuthService(context)) {
                result = false;
                AuthLog.logError(TAG, "startAuthService failed");
            } else if (doWait && !waitForService()) {
                result = false;
                AuthLog.logError(TAG, "waitForService failed");
            } else {
                AuthLog.logVerbose(TAG, "ensureServiceConnected succeeded");
            }
        }

        return result;
    }

    /**
     * Reports only whether the service package is installed, not whether the service runs; a null
     * context surfaces as the caught NullPointerException and yields false.
     */
    static boolean
    isFeatureEnabled(Context context)
    {
        try {
            context.getPackageManager().getPackageInfo(
                "com.samsung.android.authservice",
                PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (NullPointerException e) {
            return false;
        }

        AuthLog.logVerbose(TAG, "isFeatureEnabled = true");

        return true;
    }

    /**
     * Always asks ensureServiceConnected to wait, so any backend call may block while the service
     * starts; null means the connect sequence failed.
     */
    private IAuthService
    getConnectedService(Context context)
    {
        IAuthService result = null;
        if (!ensureServiceConnected(context, true)) {
            AuthLog.logError(TAG, "makeFido : ensureServiceConnected failed");
        } else {
            result = authService;
        }

        return result;
    }

    /**
     * access to authservice to run android authservice
     *
     * @param context context to get startservice
     */
    private boolean
    startAuthService(Context context)
    {
        ComponentName identity;
        boolean isStarted = true;

        // Explicit component plus action, so the intent targets that one service class.
        Intent authServiceIntent = new Intent();
        authServiceIntent.setComponent(new ComponentName("com.samsung.android.authservice",
                "com.samsung.android.authservice.AuthService"));
        authServiceIntent.setAction("com.samsung.android.authservice.IAuthService");

        try {
            Class<?> contextClass = Class.forName("android.content.Context");
            // startServiceAsUser is reached by reflection; exceptions it throws itself arrive
            // wrapped as InvocationTargetException rather than under their own catch clauses.
            Method startServiceMethod = contextClass.getMethod("startServiceAsUser", Intent.class,
                    UserHandle.class);
            Class<?> userHandleClass = Class.forName("android.os.UserHandle");
            // OWNER is a static field, so the object passed to get is ignored; the service is
            // started for that user.
            identity = (ComponentName) startServiceMethod.invoke(context, authServiceIntent,
                    (UserHandle) userHandleClass.getField("OWNER").get(context));

            // The start call returns null when no matching service exists, and that case counts as
            // a failed start.
            if (identity == null) {
                AuthLog.logError(TAG, "Failed to startService");
                isStarted = false;
            }
        } catch (SecurityException e) {
            AuthLog.logError(TAG, "SecurityException occurred");
            isStarted = false;
        } catch (ClassNotFoundException e) {
            AuthLog.logError(TAG, "class not found");
            isStarted = false;
        } catch (NoSuchMethodException e) {
            AuthLog.logError(TAG, "method not found");
            isStarted = false;
        } catch (NoSuchFieldException e) {
            AuthLog.logError(TAG, "field not found");
            isStarted = false;
        } catch (IllegalAccessException e) {
            AuthLog.logError(TAG, "illegal access exception");
            isStarted = false;
        } catch (IllegalArgumentException e) {
            AuthLog.logError(TAG, "illegal argument exception");
            isStarted = false;
        } catch (InvocationTargetException e) {
            AuthLog.logError(TAG, "InvocationTargetException");
            isStarted = false;
        }

        return isStarted;
    }

    static LegacyAuthClient
    getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    private LegacyAuthClient()
    {
    }

    /**
     * wait authservice to start
     */
    private boolean
    waitForService()
    {
        boolean result = false;
        final long INIT_WAIT_TIME = 2000;
        // The deadline is now plus 2000 ms, and each pass that misses waits INIT_INTERVAL, 300 ms,
        // on LOCK. Lookups run at about 0, 300, up to 2100 ms, so a service that never registers
        // costs eight lookups before the pass at 2100 ms sees the deadline passed. A service that
        // registers at 700 ms is found on the pass at about 900 ms.
        final long currentRealTime = SystemClock.elapsedRealtime() + INIT_WAIT_TIME;
        while (true) {
            synchronized (LOCK) {
                authService = fetchAuthService();
                if (authService != null) {
                    AuthLog.logVerbose(TAG, "waitForService : authservice started");
                    try {
                        // Registers this object so binderDied clears authService when the service
                        // process dies.
                        authService.asBinder().linkToDeath(this, 0);
                    } catch (RemoteException | NullPointerException e) {
                        AuthLog.logError(TAG, "linkToDeath failed");
                    }
                    // reported as started even when the death link could not be set
                    result = true;
                    return result;
                }

                if (currentRealTime <= SystemClock.elapsedRealtime()) {
                    AuthLog.logError(TAG, "waitForService : timeout");
                    return result;
                }

                // An interrupt is swallowed and the loop goes on, so only a found binder or the
                // deadline ends it.
                try {
                    AuthLog.logVerbose(TAG, "try to timed wait");
                    LOCK.wait(INIT_INTERVAL);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * fetch authservice from servicemanager
     */
    private IAuthService
    fetchAuthService()
    {
        IAuthService temp;

        try {
            Class<?> serviceManagerStub = Class.forName("android.os.ServiceManager");

            Method getMethod = serviceManagerStub.getMethod("getService", String.class);
            // getService is static, so the receiver this is ignored; an unregistered name gives a
            // null binder, which asInterface turns into null.
            Object object = getMethod.invoke(this, "com.samsung.android.authservice.IAuthService");
            IBinder binder = (IBinder) object;

            temp = IAuthService.Stub.asInterface(binder);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            AuthLog.logError(TAG, "getAuthService failed");
            temp = null;
        }
        return temp;

    }

    /**
     * check if authservice is alive
     */
    private boolean
    isAuthServiceAlive()
    {
        // getVersion serves as a ping: only DeadObjectException marks the service dead, any other
        // RemoteException counts as alive, and a null proxy is not alive.
        boolean result = false;
        if (authService != null) {
            try {
                authService.getVersion();
                AuthLog.logVerbose(TAG, "authservice is alive");
                result = true;
            } catch (RemoteException e) {
                if (e instanceof DeadObjectException) {
                    AuthLog.logVerbose(TAG, "isAuthServiceAlive : authservice died");
                } else {
                    result = true;
                    AuthLog.logVerbose(TAG, "authservice is alive");
                }
            }
        }

        return result;
    }

    @Override
    public void
    binderDied()
    {
        // Runs on a binder thread without taking the instance monitor or LOCK; the next
        // ensureServiceConnected then looks the service up again.
        authService = null;
        AuthLog.logWarning(TAG, "binderDied : authservice died");
    }

    private Context
    getContext() throws IllegalStateException
    {
        // IllegalStateException once the Context is collected; before init contextRef is null,
        // giving NullPointerException instead.
        if (contextRef.get() == null) {
            throw new IllegalStateException("invliad context");
        }
        return contextRef.get();
    }

    @Override
    public List<String>
    listEntries(String userId, String packageName)
    {
        // Null stands for a failed connect or a failed call, as well as whatever the service
        // returns.
        List<String> result = null;

        IAuthService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthService is null");
        } else {
            try {
                result = auth.listEntries(userId, packageName);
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
        // Stores the Context first so later calls can reach it even when the connect below fails;
        // the connect can block for about two seconds and its failure is only logged.
        contextRef = new WeakReference<>(context);
        if (!ensureServiceConnected(context, true))
            AuthLog.logError(TAG, "start : ensureServiceConnected failed");
    }

    @Override
    public boolean
    getVersion()
    {
        boolean result = false;

        // The outer try catches the RemoteException of isInitialized, so a failed call reports
        // false; an IllegalStateException from getContext is not caught.
        try {
            AuthLog.logInfo(TAG, "close tzApp");
            IAuthService auth = getConnectedService(getContext());

            if (auth == null) {
                AuthLog.logError(TAG, "AuthService is null");
            } else {
                result = auth.isInitialized();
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
        // A null descriptor returns false before any connect; an UnsupportedOperationException on
        // this path is logged and also gives false.
        boolean result = false;
        try {
            if (parcelFileDescriptor == null) {
                AuthLog.logError(TAG, "parcelFileDescriptor is null");
            } else {
                IAuthService auth = getConnectedService(getContext());
                if (auth == null) {
                    AuthLog.logError(TAG, "AuthService is null");
                } else {
                    AuthLog.logInfo(TAG, "initialize ");
                    try {
                        result = auth.processFile(parcelFileDescriptor, offset, length);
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
        IAuthService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthService is null");
        } else {
            try {
                result = auth.checkToken(targetId);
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
        IAuthService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthService is null");
        } else {
            try {
                result = auth.verifySignature(signature, tag);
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
        // Null when the connect fails or the remote call throws.
        byte[] result = null;

        IAuthService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthService is null");
        } else {
            try {
                result = auth.getCertificate();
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
        // Null or empty input returns null without connecting or calling getContext, so it never
        // blocks on a service start.
        if (data == null || data.length == 0) {
            AuthLog.logError(TAG, "input error");
        } else {
            IAuthService auth = getConnectedService(getContext());
            if (auth == null) {
                AuthLog.logError(TAG, "AuthService is null");
            } else {
                try {
                    result = auth.encryptData(data);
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
        // Same input rule as encryptData: null or empty input returns null with no connect
        // attempt.
        if (data == null || data.length == 0) {
            AuthLog.logError(TAG, "input error");
        } else {
            IAuthService auth = getConnectedService(getContext());
            if (auth == null) {
                AuthLog.logError(TAG, "AuthService is null");
            } else {
                try {
                    result = auth.decryptData(data);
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
        // False covers a negative isEnabled answer, a failed connect and a RemoteException alike.
        boolean result = false;
        IAuthService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthService is null");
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
        // Null or empty kdaData returns false with no connect attempt.
        if (kdaData == null || kdaData.length == 0) {
            AuthLog.logError(TAG, "input error");
        } else {
            IAuthService auth = getConnectedService(getContext());
            if (auth == null) {
                AuthLog.logError(TAG, "AuthService is null");
            } else {
                try {
                    result = auth.storeToken(kdaData);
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
        // A failed connect or a remote error reads as false, the same as a negative isSupported
        // answer.
        boolean result = false;
        IAuthService auth = getConnectedService(getContext());
        if (auth == null) {
            AuthLog.logError(TAG, "AuthService is null");
        } else {
            try {
                result = auth.isSupported();
            } catch (RemoteException e) {
                AuthLog.logError(TAG, "remote exception");
            }
        }

        return result;
    }
}
