/*
 * Provider that assembles a new TzAppWrapper on every get() from three other providers, which
 * supply a TrustedAppUpdater, a TzApp and an AuthManager.
 */
package com.samsung.android.authfw.ext.ta.authservice;

import com.samsung.android.authfw.ext.ta.update.TrustedAppUpdater;
import com.samsung.android.authfw.trustzone.TzApp;

import javax.inject.Provider;

import app.trusted.AuthManager;

public final class TzAppWrapper_Factory implements Provider {
    private final Provider authServiceAgentProvider;
    private final Provider trustedAppUpdaterProvider;
    private final Provider tzAppProvider;

    /**
     * The constructor takes the providers in the order updater, TzApp, agent, which differs from
     * the field declaration order, so callers of create must follow this parameter order.
     */
    public TzAppWrapper_Factory(Provider trustedAppUpdaterProvider, Provider tzAppProvider, Provider authServiceAgentProvider) {
        this.trustedAppUpdaterProvider = trustedAppUpdaterProvider;
        this.tzAppProvider = tzAppProvider;
        this.authServiceAgentProvider = authServiceAgentProvider;
    }

    public static TzAppWrapper_Factory create(Provider trustedAppUpdaterProvider, Provider tzAppProvider, Provider authServiceAgentProvider) {
        return new TzAppWrapper_Factory(trustedAppUpdaterProvider, tzAppProvider, authServiceAgentProvider);
    }

    public static TzAppWrapper newInstance(TrustedAppUpdater trustedAppUpdater, TzApp tzApp, AuthManager authServiceAgent) {
        return new TzAppWrapper(trustedAppUpdater, tzApp, authServiceAgent);
    }

    @Override
    public TzAppWrapper get() {
        // Each provider's get() runs in argument order and its result is cast to the expected
        // type; a mismatched provider throws ClassCastException before the wrapper is built.
        return newInstance((TrustedAppUpdater) this.trustedAppUpdaterProvider.get(), (TzApp) this.tzAppProvider.get(), (AuthManager) this.authServiceAgentProvider.get());
    }
}
