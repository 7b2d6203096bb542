/*
 * Holds one process-wide manager that owns the binding to the remote pass service and hands out
 * clients over it. getInstance builds it on first use. Before returning a client, getCryptoService
 * and getRelayPassService check through PackageChecker that the service package is present. They
 * start a bind when the shared AuthServiceConnection has no live service, then return a cached
 * PassServiceClient that reads that connection's service at call time. The connection's lock
 * guards its connected flag and service, and UnbindTimer clears both when it fires.
 */
package auth;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import common.TaskHolder;

public final class PassManager {
    public static PassManager instance;
    public Context context;
    public AuthServiceConnection connection;
    public PassServiceClient cryptoService;
    public PassServiceClient relayService;
    /**
     * UnbindTimer.onFinish sets this back to null after it unbinds.
     */
    public CountDownTimer timer;
    public TaskHolder retryTask;

    /**
     * Keeps the application context rather than the caller's, so the singleton does not pin an
     * Activity. Later calls ignore their context argument and return the first instance.
     */
    public static PassManager getInstance(Context context) {
        if (instance == null) {
            Context applicationContext = context.getApplicationContext();
            PassManager passManager = new PassManager();
            passManager.retryTask = new TaskHolder(13, passManager);
            passManager.context = applicationContext;
            passManager.connection = new AuthServiceConnection(applicationContext);
            instance = passManager;
        }
        return instance;
    }

    public final PassServiceClient getCryptoService() {
        boolean bound;
        PassLog.logInfo("n", "getCryptoService");
        // Callers must handle the null returned when the package check fails.
        if (!PackageChecker.isSamsungPassInstalled(this.context)) {
            PassLog.logWarn("n", "Device doesn't support samsung pass");
            return null;
        }
        AuthServiceConnection authServiceConnection = this.connection;
        synchronized (authServiceConnection.lock) {
            bound = authServiceConnection.connected;
            // Counts as bound only when the flag is set and a service object is present. Both are
            // read under the lock in one step, so an unbind cannot land between the two reads.
            if ((bound ? authServiceConnection.service : null) == null) {
                bound = false;
            }
        }
        if (!bound) {
            this.connection.bind();
        }
        // The cached client is returned even when a bind was only just requested, because the
        // client looks up the connection's service on each call, not here.
        if (this.cryptoService == null) {
            this.cryptoService = new PassServiceClient(this.connection);
        }
        return this.cryptoService;
    }

    public final PassServiceClient getRelayPassService() {
        boolean bound;
        PassLog.logInfo("n", "getRelayPassService");
        if (!PackageChecker.isSamsungPassInstalled(this.context)) {
            PassLog.logWarn("n", "Device doesn't support samsung pass");
            return null;
        }
        // Posts retryTask to the main thread on every call, before the binding check;
        // getCryptoService does not do this.
        new Handler(Looper.getMainLooper()).post(this.retryTask);
        AuthServiceConnection authServiceConnection = this.connection;
        synchronized (authServiceConnection.lock) {
            bound = authServiceConnection.connected;
            if ((bound ? authServiceConnection.service : null) == null) {
                bound = false;
            }
        }
        if (!bound) {
            this.connection.bind();
        }
        if (this.relayService == null) {
            this.relayService = new PassServiceClient(this.connection);
        }
        return this.relayService;
    }

    public final AuthStateReader getState() {
        PassLog.logInfo("n", "getState");
        // Builds a new reader on each call; nothing is cached.
        return new AuthStateReader(this.context);
    }
}
