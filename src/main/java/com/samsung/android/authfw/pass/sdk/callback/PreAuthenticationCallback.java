/*
 * Binder-side listener that relays a prepare-authentication result (result code, raw JSON bytes
 * and transaction id) unchanged to the app's listener; remote death is ignored.
 */
package com.samsung.android.authfw.pass.sdk.callback;

import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.pass.PassPrepareAuthListenerStub;
import com.samsung.android.pass.PassPrepareAuthListener;

public class PreAuthenticationCallback extends PassPrepareAuthListenerStub implements IBinder.DeathRecipient {

    private final Object mAppListener;

    @Override
    public void binderDied() {

    }

    public PreAuthenticationCallback(Object appListener) {
        // Registers this object as the local implementation for the descriptor, so same-process
        // lookups get it without a proxy.
        attachInterface(this, "com.samsung.android.pass.IPassPrepareAuthListener");
        mAppListener = appListener;
    }

    @Override
    public void onFinished(final int resultCode, final byte[] rawJson, final String transactionId) throws RemoteException {
        ((PassPrepareAuthListener) mAppListener).onFinished(resultCode, rawJson, transactionId);
    }
}
