/*
 * Bound service that runs one ASM request, given as a JSON message, per execute call. Each call
 * first runs a TA update, then builds an operation from the message and runs it on the caller's
 * thread. onCreate starts the authenticator manager when allowed, and onDestroy stops it. Hilt
 * injection happens in the base class before this onCreate body runs.
 */
package com.samsung.android.authfw.asm.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.Checks;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.asm.config.Version;
import com.samsung.android.authfw.asm.operation.UafAsmOperationFactories;
import com.samsung.android.authfw.common.appupdate.TaUpdateManager;

import app.trusted.AuthManager;

public class AsmService extends Hilt_AsmService {
    /**
     * onBind returns this binder. getService hands back the service object itself, so it is usable
     * only by clients in the same process.
     */
    public class AsmServiceBinder extends Binder {
        public AsmService getService() {
            return AsmService.this;
        }
    }

    private static final String TAG = "AsmService";

    private final IBinder mBinder = new AsmServiceBinder();

    public void execute(
        final Context context,
        final String jsonMessage,
        final Handler listener,
        final String returnUrl) {
        Checks.checkArgument("context is null", context != null);
        Checks.checkArgument("request is null", jsonMessage != null);
        Checks.checkArgument("listener is null", listener != null);

        // A null manager skips the update step. An update that reports false aborts the request
        // with IllegalStateException before any operation is built.
        final TaUpdateManager taUpdateManager = TaUpdateManager.getInstance();
        if (taUpdateManager != null) {
            final boolean isSuccess = taUpdateManager.update(false);
            if (!isSuccess) {
                AsmLog.e(TAG, "TA install fail");
                throw new IllegalStateException();
            }
        }

        final Runnable asmOperation = UafAsmOperationFactories.createFactory(jsonMessage)
            .createAsmOperation(context, jsonMessage, listener, returnUrl);

        // A null operation raises IllegalArgumentException, so nothing runs.
        if (asmOperation == null) {
            AsmLog.e(TAG, "Not found operation");
            throw new IllegalArgumentException();
        }

        AsmLog.d(TAG, "DB migration Completed");

        // The operation runs synchronously on the thread that called execute.
        asmOperation.run();
    }

    @Override
    public IBinder onBind(Intent intent) {
        AsmLog.v(TAG, "Enter onBind(" + intent + ")");
        return mBinder;
    }

    @Override
    public void onCreate() {
        AsmLog.v(TAG, "Enter onCreate()");
        super.onCreate();

        // Both the version flag and platform support must hold for the authenticator manager to
        // start.
        if (Version.CAN_HAVE_AUTH_SERVICE && AuthManager.isSupported(getApplicationContext())) {
            AuthenticatorManager.getInstance(this).start(this);
        }
    }

    @Override
    public void onDestroy() {
        AsmLog.v(TAG, "Enter onDestroy()");
        super.onDestroy();

        AuthenticatorManager.getInstance(this).stop();
    }

    @Override
    public void onRebind(Intent intent) {
        AsmLog.v(TAG, "Enter onRebind(" + intent + ")");
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AsmLog.v(TAG, "Enter onStartCommand(" + intent + ", " + flags + ", " + startId +
            ")");
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service to
        // redeliver a start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AsmLog.v(TAG, "Enter onUnbind(" + intent + ")");
        return super.onUnbind(intent);
    }
}
