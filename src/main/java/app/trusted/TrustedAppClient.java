/*
 * Backend that reaches the authenticator system service over Binder and a trusted application
 * through the platform executor. The service methods resolve the binder through getAuthnrService
 * and cache it. After logging, they turn a missing service or a RemoteException into false or
 * null. Each service method calls requireContext first (signData and verifyData only after their
 * input check), so setContext must have run with a context that is still reachable. The
 * trusted-app path is separate: loadTrustedApp stores the handle that process and terminate use
 * later, and those two need neither the context nor the service.
 */
package app.trusted;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.support.v4.media.session.Checks;

import com.samsung.android.authsdk.log.AuthLog;

import authnr.AuthnrServiceProxy;
import authnr.AuthnrServiceStub;
import authnr.IAuthnrService;

import com.samsung.android.authenticator.SemTrustedApplicationExecutor;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public final class TrustedAppClient implements AuthBackend {

    public static final int SUCCESS = 0;

    public IAuthnrService service;
    /**
     * Handle from the most recent loadTrustedApp; a negative value means no loaded session. It is
     * stored even when loading fails.
     */
    public int sessionHandle;
    /**
     * Held weakly, so this client does not keep the context alive; requireContext fails once the
     * context has been collected.
     */
    public WeakReference contextRef;

    public IAuthnrService getAuthnrService() {
        // A failed lookup leaves service null, so the next call tries the lookup again.
        if (this.service == null) {
            IAuthnrService service = null;
            try {
                // ServiceManager is a hidden API, so it is reached through reflection
                IBinder binder = (IBinder) Class.forName("android.os.ServiceManager")
                        .getMethod("getService", String.class).invoke(this, "SemAuthnrService");
                int stubState = AuthnrServiceStub.state;
                // getService is static, so the receiver given to invoke is ignored; a null binder
                // leaves service null and logs nothing.
                if (binder != null) {
                    IInterface localInterface = binder.queryLocalInterface("com.samsung.android.authnrservice.manager.ISemAuthnrService");
                    IAuthnrService resolved;
                    // A binder living in this process hands back its own implementation; otherwise
                    // a new proxy is given the binder as its remote.
                    if (localInterface != null && localInterface instanceof IAuthnrService) {
                        resolved = (IAuthnrService) localInterface;
                    } else {
                        AuthnrServiceProxy proxy = new AuthnrServiceProxy();
                        resolved = proxy;
                        proxy.remote = binder;
                    }
                    service = resolved;
                }
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException error) {
                AuthLog.logError("b", "getAuthnrService failed");
            }
            this.service = service;
        }
        return this.service;
    }

    @Override
    public void setContext(Context context) {
        WeakReference ref = new WeakReference(context);
        contextRef = ref;
    }

    public Context requireContext() {
        // Throws IllegalStateException once the referent is cleared; if setContext never ran,
        // contextRef is null and this get throws NullPointerException.
        Object contextObj = contextRef.get();
        if (contextObj == null) {
            throw new IllegalStateException("invliad context");
        }
        return (Context) contextRef.get();
    }

    @Override
    public boolean isReady() {
        // Called only for its check; the returned context is not used.
        this.requireContext();
        IAuthnrService authenticationService = this.getAuthnrService();
        if (authenticationService == null) {
            AuthLog.logError("b", "AuthnrService is null");
            return false;
        }
        try {
            // A remote failure reports the service as not ready instead of throwing.
            return ((AuthnrServiceProxy) authenticationService).isReady();
        } catch (RemoteException e) {
            AuthLog.logError("b", "remote exception");
            return false;
        }

    }

    @Override
    public boolean isEnrolled() {
        this.requireContext();
        IAuthnrService authenticationService = this.getAuthnrService();
        if (authenticationService == null) {
            AuthLog.logError("b", "AuthnrService is null");
            return false;
        }
        try {
            return ((AuthnrServiceProxy) authenticationService).isEnrolled();
        } catch (RemoteException e) {
            AuthLog.logError("b", "remote exception");
            return false;
        }
    }

    @Override
    public boolean storeKey(String alias, byte[] keyData) {
        this.requireContext();
        IAuthnrService authenticationService = this.getAuthnrService();
        if (authenticationService == null) {
            AuthLog.logError("b", "AuthnrService is null");
        } else {
            try {
                return ((AuthnrServiceProxy) authenticationService).storeKey(alias, keyData);
            } catch (RemoteException e) {
                AuthLog.logError("b", "remote exception");
            }
        }
        // Reached after either a missing service or a RemoteException, both of them logged, so
        // false alone does not tell which one occurred.
        return false;
    }

    @Override
    public boolean removeKey(String alias) {
        this.requireContext();
        IAuthnrService authenticationService = this.getAuthnrService();
        if (authenticationService == null) {
            AuthLog.logError("b", "AuthnrService is null");
        } else {
            try {
                return ((AuthnrServiceProxy) authenticationService).removeKey(alias);
            } catch (RemoteException e) {
                AuthLog.logError("b", "remote exception");
            }
        }
        return false;
    }

    @Override
    public byte[] signData(byte[] input) {
        // Null or empty input is rejected before the context check, so this returns null even when
        // no context was ever set.
        if (input == null || input.length == 0) {
            AuthLog.logError("b", "input error");
        } else {
            this.requireContext();
            IAuthnrService authenticationService = this.getAuthnrService();
            if (authenticationService == null) {
                AuthLog.logError("b", "AuthnrService is null");
            } else {
                try {
                    return ((AuthnrServiceProxy) authenticationService).signData(input);
                } catch (RemoteException error) {
                    AuthLog.logError("b", "remote exception");
                }
            }
        }
        // Null covers bad input, a missing service and a RemoteException alike.
        return null;
    }

    @Override
    public boolean verifyData(byte[] input) {
        if (input == null || input.length == 0) {
            AuthLog.logError("b", "input error");
        } else {
            this.requireContext();
            IAuthnrService authenticationService = this.getAuthnrService();
            if (authenticationService == null) {
                AuthLog.logError("b", "AuthnrService is null");
            } else {
                try {
                    return ((AuthnrServiceProxy) authenticationService).verifyData(input);
                } catch (RemoteException e) {
                    AuthLog.logError("b", "remote exception");
                }
            }
        }

        // False may mean rejected input, no service, a remote failure or the service's own answer.
        return false;
    }

    @Override
    public byte[] getPublicKey() {
        this.requireContext();
        IAuthnrService authenticationService = this.getAuthnrService();
        if (authenticationService == null) {
            AuthLog.logError("b", "AuthnrService is null");
        } else {
            try {
                return ((AuthnrServiceProxy) authenticationService).getPublicKey();
            } catch (RemoteException e) {
                AuthLog.logError("b", "remote exception");
            }
        }
        return null;
    }

    @Override
    public ArrayList listEntries(String first, String second) {
        this.requireContext();
        IAuthnrService authenticationService = this.getAuthnrService();
        if (authenticationService == null) {
            AuthLog.logError("b", "AuthnrService is null");
        } else {
            try {
                return ((AuthnrServiceProxy) authenticationService).listEntries(first, second);
            } catch (RemoteException e) {
                AuthLog.logError("b", "remote exception");
            }
        }
        return null;
    }

    @Override
    public boolean loadTrustedApp(ParcelFileDescriptor apkFd, long offset, long length) {
        if (apkFd == null) {
            AuthLog.logError("b", "parcelFileDescriptor is null");
            return false;
        }

        AssetFileDescriptor assetFd = null;
        try {
            // This stream takes ownership of apkFd, so closing the stream also closes that
            // descriptor.
            ParcelFileDescriptor.AutoCloseInputStream stream = new ParcelFileDescriptor.AutoCloseInputStream(apkFd);
            // The asset descriptor starts at 0 and spans length bytes of the descriptor that
            // pipeRange returns, so offset is applied only inside pipeRange; for example, offset
            // 4096 and length 1000 give an asset of (pipe, 0, 1000).
            assetFd = new AssetFileDescriptor(Checks.pipeRange(stream, offset, length), 0L, length);

            SemTrustedApplicationExecutor executor = new SemTrustedApplicationExecutor();
            int handle = executor.load(SemTrustedApplicationExecutor.TrustedAppAssetType.PASS_AUTHENTICATOR, assetFd);
            // Stored before the check, so a failed load leaves a negative handle that terminate
            // then treats as a closed session.
            sessionHandle = handle;

            if (handle < 0) {
                AuthLog.logError("b", "ta init fail");
                return false;
            }
            return true;
        } catch (Exception e) {
            // Any exception from building the descriptor or loading becomes false; if it occurs
            // before the load returns, sessionHandle keeps its earlier value.
            AuthLog.stackTraceToString(e);
            return false;
        } finally {
            // Runs on both success and failure; a close error is only logged and does not change
            // the returned result.
            if (assetFd != null) {
                try {
                    assetFd.close();
                } catch (Exception e) {
                    AuthLog.logWarning("b", "afd close fail");
                }
            }
        }
    }

    @Override
    public boolean terminate() {
        // Any negative handle, including the -1 set by SessionDefaults, counts as already closed
        // and reports success without calling the executor.
        if (sessionHandle < 0) {
            AuthLog.logWarning("b", "session is closed");
            return true;
        } else {
            try {
                SemTrustedApplicationExecutor executor = new SemTrustedApplicationExecutor();
                return executor.unload(sessionHandle);
            } catch (Exception e) {
                AuthLog.logError("b", "terminate : exception");
                return false;
            }
        }
    }

    @Override
    public byte[] process(byte[] inputData) {
        // Unlike the service methods, this needs no context; the input goes to the trusted app
        // under whatever sessionHandle currently holds.
        if (inputData == null || inputData.length == 0) {
            AuthLog.logError("b", "input error");
            return null;
        }
        try {
            SemTrustedApplicationExecutor executor = new SemTrustedApplicationExecutor();
            // An exception from the executor, or a null or empty reply, yields null, so callers
            // see a single failure value.
            byte[] result = executor.execute(sessionHandle, inputData);
            if (result == null || result.length == 0) {
                AuthLog.logError("b", "ta result is null");
                return null;
            }
            return result;
        } catch (Exception e) {
            AuthLog.logError("b", "process : exception");
            return null;
        }
    }

}
