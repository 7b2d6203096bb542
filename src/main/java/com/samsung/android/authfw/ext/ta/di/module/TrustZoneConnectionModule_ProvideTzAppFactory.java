/*
 * Provider that yields a TzApp by calling the module's provideTzApp with a Context and a
 * SamsungExperience fetched from their providers on each get(). Because the module method writes
 * TzContext before returning the shared instance, every get() rewrites that static state with
 * whatever the providers return at that moment. The static provideTzApp lets callers reach the
 * same path with values they already hold.
 */
package com.samsung.android.authfw.ext.ta.di.module;

import android.content.Context;

import dagger.internal.Preconditions;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;
import com.samsung.android.authfw.trustzone.TzApp;

import javax.inject.Provider;

public final class TrustZoneConnectionModule_ProvideTzAppFactory implements Provider {
    private final Provider contextProvider;
    private final TrustZoneConnectionModule module;
    private final Provider samsungExperienceProvider;

    public TrustZoneConnectionModule_ProvideTzAppFactory(TrustZoneConnectionModule trustZoneConnectionModule, Provider contextProvider, Provider samsungExperienceProvider) {
        this.module = trustZoneConnectionModule;
        this.contextProvider = contextProvider;
        this.samsungExperienceProvider = samsungExperienceProvider;
    }

    public static TrustZoneConnectionModule_ProvideTzAppFactory create(TrustZoneConnectionModule trustZoneConnectionModule, Provider contextProvider, Provider samsungExperienceProvider) {
        return new TrustZoneConnectionModule_ProvideTzAppFactory(trustZoneConnectionModule, contextProvider, samsungExperienceProvider);
    }

    public static TzApp provideTzApp(TrustZoneConnectionModule trustZoneConnectionModule, Context context, SamsungExperience samsungExperience) {
        TzApp provideTzApp = trustZoneConnectionModule.provideTzApp(context, samsungExperience);
        // Throws a NullPointerException if the module returned null, so callers of this factory
        // never receive a null TzApp.
        Preconditions.checkNotNullFromProvides(provideTzApp);
        return provideTzApp;
    }

    @Override
    public TzApp get() {
        return provideTzApp(this.module, (Context) this.contextProvider.get(), (SamsungExperience) this.samsungExperienceProvider.get());
    }
}
