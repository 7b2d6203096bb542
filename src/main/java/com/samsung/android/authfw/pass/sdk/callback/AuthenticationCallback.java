/*
 * Binder-side listener that passes an authentication result code, JSON and bundle unchanged to the
 * app's listener; death of the remote side is ignored.
 */
package com.samsung.android.authfw.pass.sdk.callback;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.pass.PassAuthListenerStub;
import com.samsung.android.pass.PassAuthListener;

public class AuthenticationCallback extends PassAuthListenerStub implements IBinder.DeathRecipient {

    private final Object mAppListener;

    @Override
    public void binderDied() {

    }

    public AuthenticationCallback(Object appListener) {
        attachInterface(this, "com.samsung.android.pass.IPassAuthListener");
        mAppListener = appListener;
    }

    /**
     * The stored listener must be a PassAuthListener, since it is cast on every call.
     */
    @Override
    public void onFinished(final int resultCode, final String resultJson, final Bundle bundle) throws RemoteException {
        ((PassAuthListener) mAppListener).onFinished(resultCode, resultJson, bundle);
    }
}
