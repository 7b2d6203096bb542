/*
 * Provider that obtains an AuthManager through the module's providerAuthServiceAgent. The module
 * holds no state; this factory keeps the module and the Context provider and combines them on each
 * request, and the static method serves callers that already hold a Context.
 */
package com.samsung.android.authfw.ext.ta.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.trusted.AuthManager;

/**
 * Every get() calls AuthManager.getInstance with whatever Context the provider returns now.
 */
public final class TrustZoneConnectionModule_ProviderAuthServiceAgentFactory implements Provider {
    private final Provider contextProvider;
    private final TrustZoneConnectionModule module;

    public TrustZoneConnectionModule_ProviderAuthServiceAgentFactory(TrustZoneConnectionModule trustZoneConnectionModule, Provider contextProvider) {
        this.module = trustZoneConnectionModule;
        this.contextProvider = contextProvider;
    }

    public static TrustZoneConnectionModule_ProviderAuthServiceAgentFactory create(TrustZoneConnectionModule trustZoneConnectionModule, Provider contextProvider) {
        return new TrustZoneConnectionModule_ProviderAuthServiceAgentFactory(trustZoneConnectionModule, contextProvider);
    }

    /**
     * Runs the module method and rejects a null result before returning it.
     */
    public static AuthManager providerAuthServiceAgent(TrustZoneConnectionModule trustZoneConnectionModule, Context context) {
        AuthManager providerAuthServiceAgent = trustZoneConnectionModule.providerAuthServiceAgent(context);
        // A null from AuthManager.getInstance ends here as a NullPointerException rather than
        // reaching the injected consumer.
        Preconditions.checkNotNullFromProvides(providerAuthServiceAgent);
        return providerAuthServiceAgent;
    }

    @Override
    public AuthManager get() {
        return providerAuthServiceAgent(this.module, (Context) this.contextProvider.get());
    }
}
