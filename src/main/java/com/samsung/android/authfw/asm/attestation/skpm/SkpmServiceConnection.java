/*
 * Binds to the SKPM agent service in a fixed external package and holds its binder interface for
 * SkpmOperation. bindService only starts an asynchronous bind, and the binder appears once the
 * framework calls onServiceConnected, which is why SkpmOperation polls getISkpmService afterwards.
 * The field is volatile because the framework callbacks and the polling thread use it from
 * different threads.
 */
package com.samsung.android.authfw.asm.attestation.skpm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.skpm.agent.service.ISkpmService;
import com.samsung.android.authfw.AuthFwApp;
import com.samsung.android.authfw.common.AsmLog;
import com.samsung.android.authfw.common.PSLog;

public class SkpmServiceConnection implements ServiceConnection {
    private static final String TAG = SkpmServiceConnection.class.getSimpleName();

    private static final String SKPM_PACKGAGE_NAME = "com.quavotix.android.agent";
    private static final String SKPM_SERVICE_NAME = "com.quavotix.android.agent.SkpmService";

    private volatile ISkpmService mISkpmService = null;


    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AsmLog.d(TAG, "onService connected");
        mISkpmService = ISkpmService.Stub.asInterface(service);
    }


    @Override
    public void onServiceDisconnected(ComponentName comp) {
        AsmLog.d(TAG, "onService disconnected");
        if (mISkpmService != null) {
            PSLog.v(TAG, "SKPM UNBIND");
            AuthFwApp.getAppContext().unbindService(this);
        }
        mISkpmService = null;
    }


    private void unbindService() {
        if (mISkpmService != null) {
            AsmLog.d(TAG, "SKPM UNBIND");
            AuthFwApp.getAppContext().unbindService(this);
        }
    }


    /**
     * Does nothing while a binder is held. The explicit package limits the bind to that one app,
     * and BIND_AUTO_CREATE starts the service if it is not running.
     */
    public void bindService() {
        if (mISkpmService == null) {
            AsmLog.d(TAG, "SKPM BIND");
            Intent i = new Intent(SKPM_SERVICE_NAME);
            i.setPackage(SKPM_PACKGAGE_NAME);
            AuthFwApp.getAppContext().bindService(i, this, Context.BIND_AUTO_CREATE);
        }
    }


    public ISkpmService getISkpmService() {
        return mISkpmService;
    }
}
