/*
 * Bound service that exposes the UAF operation interface: each process call builds a new
 * OxygenUafOperationProcessor for that request and listener and runs it. A start command whose
 * UAFIntentType equals "preload" instead starts a background thread. That thread creates a
 * processor without a request, starts the AuthenticatorManager and loads key IDs for the matching
 * authenticators.
 */
package com.samsung.android.authfw.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.samsung.android.authfw.client.asm.AuthenticatorManager;
import com.samsung.android.authfw.client.common.message.Authenticator;

import java.lang.ref.WeakReference;
import java.util.Locale;

import org.fidoalliance.aidl.UafOperationStub;
import org.fidoalliance.aidl.UafResponseListener;

public class OxygenUafService extends Service {
    private static final String TAG = OxygenUafService.class.getSimpleName();

    public static final String ACTION = "preload";

    @Override
    public void onCreate() {
        CSLog.v(TAG, "Enter onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        CSLog.v(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CSLog.v(TAG, "onStartCommand");

        if (intent != null &&
                !TextUtils.isEmpty(intent.getStringExtra("UAFIntentType")) &&
                ACTION.equals(intent.getStringExtra("UAFIntentType"))) {
            CSLog.v(TAG, "Start preload");

            AuthenticatorPreloadThread authenticatorPreloadThread = new AuthenticatorPreloadThread(this);
            authenticatorPreloadThread.start();
        }

        // The system does not recreate the service after it is killed, so an interrupted preload
        // is not repeated.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        CSLog.i(TAG, "[1][1]");
        return new OxygenUafServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CSLog.v(TAG, "onUnbind");
        CSLog.i(TAG, "[1][3]");
        return super.onUnbind(intent);
    }

    public static final class AuthenticatorPreloadThread extends Thread {
        /**
         * Held weakly so the thread does not keep a destroyed service alive; run() stops if the
         * service is already gone.
         */
        private final WeakReference<OxygenUafService> mOxygenUafService;

        public AuthenticatorPreloadThread(OxygenUafService oxygenUafService) {
            CSLog.v(TAG, "new AuthenticatorPreloadThread : " + this.hashCode());
            mOxygenUafService = new WeakReference<>(oxygenUafService);
        }

        @Override
        public void run() {
            CSLog.v(TAG, "AuthenticatorPreloadThread(" + this.hashCode() + ") : run");
            if (mOxygenUafService.get() == null) {
                CSLog.e(TAG, "run : mService.get is null");
                return;
            }

            // This processor has no request or listener, so it serves only as the messenger for
            // the manager's callbacks.
            OxygenUafOperationProcessor processor = new OxygenUafOperationProcessor(mOxygenUafService.get());
            AuthenticatorManager authenticatorManager = AuthenticatorManager.getStartedInstance(mOxygenUafService.get().getApplicationContext(), processor);
            for (Authenticator auth : authenticatorManager.getAvailableAuthenticators()) {
                // Only authenticators whose non-null AAID, upper-cased, starts with "53EC#" get
                // their key IDs loaded. Locale.US keeps that case mapping independent of the
                // device locale.
                if (auth != null
                        && auth.getAaid() != null
                        && auth.getAaid().toUpperCase(Locale.US).startsWith("53EC#")) {
                    authenticatorManager.loadKeyIds(auth.getAaid(), processor);
                }
            }
        }
    }

    public static class OxygenUafServiceBinder extends UafOperationStub {
        private final OxygenUafService mOxygenUafService;

        public OxygenUafServiceBinder(OxygenUafService oxygenUafService) {
            mOxygenUafService = oxygenUafService;
        }

        /**
         * Runs on the binder thread, so the processor's constructor sees the binder caller's uid.
         */
        @Override
        public void process(Intent uafRequest, UafResponseListener uafResult) throws RemoteException {
            CSLog.i(TAG, "[1][2]");
            OxygenUafOperationProcessor uafOperationProcessor = new OxygenUafOperationProcessor(mOxygenUafService, uafRequest, uafResult);
            uafOperationProcessor.process();
        }
    }

    public static String getTag() {
        return TAG;
    }
}
