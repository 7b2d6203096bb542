package com.samsung.android.authfw.ext.ta.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import authagent.AuthServiceAgent;

/**
 * Every get() calls AuthServiceAgent.getInstance with whatever Context the provider returns now.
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
     * The result goes through d1_2.m before return, as in the TzApp factory.
     */
    public static AuthServiceAgent providerAuthServiceAgent(TrustZoneConnectionModule trustZoneConnectionModule, Context context) {
        AuthServiceAgent providerAuthServiceAgent = trustZoneConnectionModule.providerAuthServiceAgent(context);
        Preconditions.checkNotNullFromProvides(providerAuthServiceAgent);
        return providerAuthServiceAgent;
    }

    @Override
    public AuthServiceAgent get() {
        return providerAuthServiceAgent(this.module, (Context) this.contextProvider.get());
    }
}
