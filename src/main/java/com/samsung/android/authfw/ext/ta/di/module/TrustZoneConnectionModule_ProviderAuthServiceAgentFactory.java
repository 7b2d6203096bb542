package com.samsung.android.authfw.ext.ta.di.module;

import android.content.Context;

import auth.util.d1_2;

import k7.a_2;

import authagent.AuthServiceAgent;

/**
 * Every get() calls AuthServiceAgent.getInstance with whatever Context the provider returns now.
 */
public final class TrustZoneConnectionModule_ProviderAuthServiceAgentFactory implements a_2 {
    private final a_2 contextProvider;
    private final TrustZoneConnectionModule module;

    public TrustZoneConnectionModule_ProviderAuthServiceAgentFactory(TrustZoneConnectionModule trustZoneConnectionModule, a_2 contextProvider) {
        this.module = trustZoneConnectionModule;
        this.contextProvider = contextProvider;
    }

    public static TrustZoneConnectionModule_ProviderAuthServiceAgentFactory create(TrustZoneConnectionModule trustZoneConnectionModule, a_2 contextProvider) {
        return new TrustZoneConnectionModule_ProviderAuthServiceAgentFactory(trustZoneConnectionModule, contextProvider);
    }

    /**
     * The result goes through d1_2.m before return, as in the TzApp factory.
     */
    public static AuthServiceAgent providerAuthServiceAgent(TrustZoneConnectionModule trustZoneConnectionModule, Context context) {
        AuthServiceAgent providerAuthServiceAgent = trustZoneConnectionModule.providerAuthServiceAgent(context);
        d1_2.m(providerAuthServiceAgent);
        return providerAuthServiceAgent;
    }

    @Override
    public AuthServiceAgent get() {
        return providerAuthServiceAgent(this.module, (Context) this.contextProvider.get());
    }
}
