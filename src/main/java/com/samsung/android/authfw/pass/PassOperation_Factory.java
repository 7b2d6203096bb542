package com.samsung.android.authfw.pass;

import android.content.Context;

import com.samsung.android.authfw.pass.kpm.KeyManager;

import di.InstanceProvider;

/**
 * Provider for PassOperation that draws its context and key manager from the given providers.
 */
public final class PassOperation_Factory implements InstanceProvider<PassOperation> {
    private final InstanceProvider<Context> contextProvider;
    private final InstanceProvider<KeyManager> keyManagerProvider;

    public PassOperation_Factory(InstanceProvider<Context> contextProvider, InstanceProvider<KeyManager> keyManagerProvider) {
        this.contextProvider = contextProvider;
        this.keyManagerProvider = keyManagerProvider;
    }

    public static PassOperation_Factory create(InstanceProvider<Context> contextProvider, InstanceProvider<KeyManager> keyManagerProvider) {
        return new PassOperation_Factory(contextProvider, keyManagerProvider);
    }

    public static PassOperation newInstance(Context context, KeyManager keyManager) {
        return new PassOperation(context, keyManager);
    }

    @Override
    public PassOperation get() {
        // Queries both providers on every call and builds a new PassOperation each time, without
        // caching.
        return newInstance(this.contextProvider.get(), this.keyManagerProvider.get());
    }
}
