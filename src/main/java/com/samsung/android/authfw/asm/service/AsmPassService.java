package com.samsung.android.authfw.asm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.authfw.asm.AsmLog;
import com.samsung.android.authfw.asm.service.pass.PassEngine;
import com.sec.android.fido.uaf.asm.service.IAsmPassService;

public class AsmPassService extends Service {
    /**
     * Set by the constructor to the latest instance so PassEngine can reach a Service context;
     * null until the service is first constructed.
     */
    public static Service sServiceContext = null;

    private static final String TAG = AsmPassService.class.getSimpleName();

    public AsmPassService() {
        super();
        sServiceContext = this;
    }

    /**
     * Return the communication channel to the service.
     *
     * @param intent The Intent that was used to bind to this service, as given to
     *               Context.bindService.
     * @return An IBinder through which clients can call on to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        AsmLog.v(TAG,  "onBind() is called");
        return mAsmService;
    }

    @Override
    public void onCreate() {
        AsmLog.v(TAG, "onCreate() is called");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AsmLog.v(TAG, "onDestroy() is called");
        super.onDestroy();
    }

    /**
     * Argument and state errors from PassEngine, including a session token that is not base64url,
     * come back as false instead of reaching the binder caller; other exceptions pass through.
     */
    private IAsmPassService.Stub mAsmService = new IAsmPassService.Stub() {
        @Override
        public boolean prepareIdentify(String appId, String sessionToken) throws RemoteException {
            try {
                return PassEngine.getInstance().prepareIdentify(appId, sessionToken);
            } catch (IllegalArgumentException | IllegalStateException e) {
                e.printStackTrace();
                return false;
            }
        }
    };
}
