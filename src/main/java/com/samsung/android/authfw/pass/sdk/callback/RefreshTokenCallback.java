/*
 * Binder-side listener that forwards a refreshed access token and its error code to the app's
 * listener; death of the remote side is ignored.
 */
package com.samsung.android.authfw.pass.sdk.callback;

import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.pass.RefreshTokenListener;
import com.samsung.android.pass.RefreshTokenListenerStub;

public class RefreshTokenCallback extends RefreshTokenListenerStub implements IBinder.DeathRecipient {

    private final Object mAppListener;

    @Override
    public void binderDied() {

    }

    public RefreshTokenCallback(Object appListener) {
        attachInterface(this, "com.samsung.android.pass.IRefreshTokenListener");
        mAppListener = appListener;
    }

    /**
     * The stored object must be a RefreshTokenListener, since it is cast on each call.
     */
    @Override
    public void onFinished(final String accessToken, final long errorCode) throws RemoteException {
        ((RefreshTokenListener) mAppListener).onFinished(accessToken, errorCode);
    }
}
