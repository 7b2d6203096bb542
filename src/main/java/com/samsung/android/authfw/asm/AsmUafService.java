/*
 * Bound Android service that exposes a UAF operation binder to clients. Each client process call
 * builds a new AsmUafOperationProcessor from the command Intent and listener and runs it, so
 * concurrent calls do not share request state.
 */
package com.samsung.android.authfw.asm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import org.fidoalliance.aidl.UafOperationStub;
import org.fidoalliance.aidl.UafResponseListener;

public class AsmUafService extends Service {

    /**
     * Binder handed to bound clients; it holds its owning service so that each processor can use
     * it as its Context.
     */
    public class AsmUafOperationBinder extends UafOperationStub {

        private final AsmUafService mAsmUafService;

        private AsmUafOperationBinder(final AsmUafService asmUafService) {

            this.mAsmUafService = asmUafService;
        }

        /**
         * The processor is built here, still on the binder thread, so its constructor sees the
         * remote caller's UID.
         */
        @Override
        public void process(final Intent commandIntent, final UafResponseListener uafResponseListener)
                throws RemoteException {

            AsmLog.i(getTag(), "[1][2]");

            final AsmUafOperationProcessor asmUafIntentOperationProcessor =
                    new AsmUafOperationProcessor(
                            this.mAsmUafService,
                            commandIntent,
                            uafResponseListener
                    );

            // Returns once the service start and bind are under way; the listener is answered
            // asynchronously.
            asmUafIntentOperationProcessor.process();
        }
    }

    private static final String TAG = "AsmUafService";

    private static String getTag() {

        return TAG;
    }

    @Override
    public IBinder onBind(final Intent intent) {

        AsmLog.i(TAG, "[1][1]");

        // A new binder object is returned for each onBind call.
        return new AsmUafOperationBinder(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        AsmLog.v(TAG, "Communication Service is onCreate");
    }

    @Override
    public void onDestroy() {

        AsmLog.v(TAG, "onDestroy");

        super.onDestroy();
    }

    @Override
    public void onRebind(final Intent intent) {

        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {

        AsmLog.v(TAG, "onStartCommand is started");

        // START_NOT_STICKY: if the system kills the process, the service is not recreated just to
        // redeliver start commands.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(final Intent intent) {

        AsmLog.i(TAG, "[1][3]");

        return super.onUnbind(intent);
    }
}
