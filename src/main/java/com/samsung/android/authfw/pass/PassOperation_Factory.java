/*
 * Supplies PassOperation objects for dependency injection by pulling a Context and a KeyManager
 * from two providers and constructing a new PassOperation on each get().
 */
package com.samsung.android.authfw.pass;

import android.content.Context;

import com.samsung.android.authfw.pass.kpm.KeyManager;

import javax.inject.Provider;

public final class PassOperation_Factory implements Provider<PassOperation> {
    /**
     * Kept as providers rather than values, so each dependency is fetched only when get() is
     * called.
     */
    private final Provider<Context> contextProvider;
    private final Provider<KeyManager> keyManagerProvider;

    public PassOperation_Factory(Provider<Context> contextProvider, Provider<KeyManager> keyManagerProvider) {
        this.contextProvider = contextProvider;
        this.keyManagerProvider = keyManagerProvider;
    }

    public static PassOperation_Factory create(Provider<Context> contextProvider, Provider<KeyManager> keyManagerProvider) {
        return new PassOperation_Factory(contextProvider, keyManagerProvider);
    }

    /**
     * Constructs directly from ready values without going through any provider.
     */
    public static PassOperation newInstance(Context context, KeyManager keyManager) {
        return new PassOperation(context, keyManager);
    }

    @Override
    public PassOperation get() {
        // Asks both providers again on every call, so whether instances are shared depends on
        // those providers.
        return newInstance(this.contextProvider.get(), this.keyManagerProvider.get());
    }
}
