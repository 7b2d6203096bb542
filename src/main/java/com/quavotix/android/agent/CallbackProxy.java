/*
 * Wraps a remote Callback binder held in remote, which CallbackStub.asInterface sets right after
 * construction. Calling jobFinished through it throws.
 */
package com.quavotix.android.agent;

import android.os.IBinder;

public final class CallbackProxy implements Callback {
    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void jobFinished(int execType, String status, String name, String opt) {
        // Not supported on the proxy side.
        throw new UnsupportedOperationException();
    }
}
