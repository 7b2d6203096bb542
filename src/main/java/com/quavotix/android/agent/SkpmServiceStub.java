package com.quavotix.android.agent;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class SkpmServiceStub extends Binder implements ISkpmService {

    /**
     * A null binder gives null. A same-process ISkpmService is returned as is; any other binder is
     * wrapped in a proxy.
     */
    public static ISkpmService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }

        IInterface iInterface = iBinder.queryLocalInterface("com.quavotix.android.agent.ISkpmService");
        if (iInterface != null && iInterface instanceof ISkpmService) {
            return (ISkpmService) iInterface;
        }
        SkpmServiceProxy proxy = new SkpmServiceProxy();
        proxy.remote = iBinder;
        return proxy;
    }
}
