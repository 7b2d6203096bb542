/*
 * Bound Android service that exposes ILicenseOperation to other apps. Each process call first
 * checks that the caller holds the activate-license permission. It then builds an operation from
 * the Intent, the caller's uid and the response listener, and starts it. Results go back through
 * the listener and not through the binder call.
 */
package com.samsung.android.authfw.common.license;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.authfw.common.CommonLog;
import com.samsung.android.authfw.common.license.operation.Operations;

public class LicenseService extends Service {
    private static final String TAG = LicenseService.class.getSimpleName();
    private static final String PERMISSION_ACTIVATE_LICENSE =
            "com.samsung.android.authfw.permissions.license.ACTIVATE_LICENSE";

    private LicenseOperationImpl mLicenseOperationImpl;

    @Override
    public void onCreate() {
        super.onCreate();

        CommonLog.i(TAG, "Start LicenseService");

        // onCreate runs before any onBind, so the stub exists by the time a client binds.
        if (mLicenseOperationImpl == null) {
            mLicenseOperationImpl = new LicenseOperationImpl();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Plain start requests do nothing here, and the system will not recreate the service after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mLicenseOperationImpl;
    }

    private class LicenseOperationImpl extends ILicenseOperation.Stub {
        @Override
        public void process(Intent intent, ILicenseResponseListener listener)
                throws RemoteException {
            CommonLog.i(TAG, "process");
            // Throws SecurityException to the caller without the permission, so no operation is
            // created for it.
            enforceCallingPermission(PERMISSION_ACTIVATE_LICENSE, "Permission denied");
            // getCallingUid is read inside the binder call, so the operation gets the uid of the
            // app that made this process call.
            Operations.createOperation(intent, getCallingUid(), listener).start();
        }
    }
}
