package com.samsung.android.authfw.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.samsung.android.authfw.client.asm.AuthenticatorManager;
import com.samsung.android.authfw.client.operation.ClientOperation;
import com.samsung.android.authfw.client.operation.ClientOperations;
import com.samsung.android.authfw.client.operation.OperationArgs;
import com.samsung.android.authfw.client.trustedfacet.TrustedFacetManager;
import com.samsung.android.authfw.common.onpremise.acl.AccessControlOperations;
import com.samsung.android.authfw.common.onpremise.acl.FidoUafClientAccessControlOperationArgs;
import com.samsung.android.authfw.common.onpremise.acl.OnPremisePermission;

/**
 * Bound service that runs client operations for OxygenActivity. On destroy it stops the facet and
 * authenticator manager singletons.
 */
public class OxygenService extends Service {
    private static final String TAG = OxygenService.class.getSimpleName();

    /**
     * One binder is returned for every bind.
     */
    private final IBinder mBinder = new OxygenBinder();

    @Override
    public void onCreate() {
        CSLog.v(TAG, "Enter onCreate()");

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CSLog.v(TAG, "Enter onStartCommand(" + intent + ", " + flags + ", " + startId + ")");

/*
    Returns START_NOT_STICKY - if the service is started and is killed too soon after
    onStartCommand(Intent, int, int) returns, and there are no new start intents to
    deliver to it, then take the service out of the started state and don't recreate
    until a future explicit call to Context.startService(Intent).  The service will not
    receive a onStartCommand(Intent, int, int) call with a null Intent because it will
    not be re-started if there are no pending Intents to deliver.
*/
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        CSLog.v(TAG, "Enter onBind(" + intent + ")");

        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        CSLog.v(TAG, "Enter onRebind(" + intent + ")");

        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CSLog.v(TAG, "Enter onUnbind(" + intent + ")");

/*
    Returns true if you would like to have the service's onRebind(Intent) method later called
    when new clients bind to it.
*/
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        CSLog.v(TAG, "Enter onDestroy()");

        super.onDestroy();

        TrustedFacetManager.getInstance().stop();
        AuthenticatorManager.getInstance().stop();
    }

    /**
     * Usable only within this process, since callers cast the IBinder to this class.
     */
    public class OxygenBinder extends Binder {
        public OxygenService getService() {
            // Return this instance of OxygenService so clients can call public methods
            return OxygenService.this;
        }
    }

    // Starts OxygenUafService with the preload intent type
    private void preload() {
        CSLog.v(TAG, "OxygenService Preload");
        Intent intent = new Intent(this, OxygenUafService.class);
        intent.putExtra("UAFIntentType", "preload");
        startService(intent);
    }

    // Check if AccessControl is necessary
    public void execute(String type, OperationArgs args) {
        if (type.equals("UAF_OPERATION_COMPLETION_STATUS") ||
                OnPremisePermission.isPrivileged(getApplicationContext(), args.getCallerPackageName()) ||
                OnPremisePermission.isAllowed(getApplicationContext(), args.getCallerPackageName())) {
            realExecute(
                    type,
                    new OperationArgs(
                            args.getContext(),
                            args.getOxygenMessenger(),
                            args.getUafMessage(),
                            args.getOrigin(),
                            args.getChannelBindings(),
                            (short) args.getResponseCode(),
                            args.getCallerPackageName(),
                            args.getSession(),
                            true));
            return;
        }

        FidoUafClientAccessControlOperationArgs accessControlOperationArgs =
                FidoUafClientAccessControlOperationArgs.newBuilder(
                        this,
                        type,
                        args).build();

        AccessControlOperations.createOperation(
                getApplicationContext(),
                0,
                accessControlOperationArgs
        ).start();
    }

    // execute Operation after AccessControl Approval
    public void realExecute(String type, OperationArgs args) {
        ClientOperation operation = null;

        switch (type) {
            case "DISCOVER":
                operation = ClientOperations.newDiscovery(args);
                break;

            case "UAF_OPERATION":
                operation = ClientOperations.newUafOperation(args);
                break;

            case "UAF_OPERATION_COMPLETION_STATUS":
                operation = ClientOperations.newResultNotification(args);
                break;

            case "CHECK_POLICY":
                operation = ClientOperations.newCheckPolicy(args);
                break;

            // This matches only the literal string "null". It triggers a preload and still throws.
            case "null":
                preload();
                throw new UnsupportedOperationException("Unsupported UAF Intent Type");

            default:
                CSLog.w(TAG, "Unsupported UAF Intent Type: " + type);
                throw new UnsupportedOperationException("Unsupported UAF Intent Type");
        }

        // operation is non-null here, because every branch that leaves it null throws.
        operation.execute();
    }
}
