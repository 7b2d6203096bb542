/*
 * Provider that yields a TaUpdateManager through the module's providerTaUpdateManager, reading a
 * Context, a SamsungExperience and a BiometricsManager from their providers on each get(). Each
 * call therefore rewrites the static CommonContext and TzContext holders with the application
 * context of the Context returned at that moment, before the shared TaUpdateManager instance is
 * returned.
 */
package com.samsung.android.authfw.ext.ta.di.module;

import android.content.Context;

import com.samsung.android.authfw.common.appupdate.TaUpdateManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BiometricsManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;

import javax.inject.Provider;

public final class TrustZoneConnectionModule_ProviderTaUpdateManagerFactory implements Provider {
    private final Provider biometricsManagerProvider;
    private final Provider contextProvider;
    private final TrustZoneConnectionModule module;
    private final Provider samsungExperienceProvider;

    public TrustZoneConnectionModule_ProviderTaUpdateManagerFactory(TrustZoneConnectionModule trustZoneConnectionModule, Provider contextProvider, Provider samsungExperienceProvider, Provider biometricsManagerProvider) {
        this.module = trustZoneConnectionModule;
        this.contextProvider = contextProvider;
        this.samsungExperienceProvider = samsungExperienceProvider;
        this.biometricsManagerProvider = biometricsManagerProvider;
    }

    public static TrustZoneConnectionModule_ProviderTaUpdateManagerFactory create(TrustZoneConnectionModule trustZoneConnectionModule, Provider contextProvider, Provider samsungExperienceProvider, Provider biometricsManagerProvider) {
        return new TrustZoneConnectionModule_ProviderTaUpdateManagerFactory(trustZoneConnectionModule, contextProvider, samsungExperienceProvider, biometricsManagerProvider);
    }

    /**
     * Unlike the TzApp and AuthManager factories, this method returns the module's result directly
     * with no checkNotNullFromProvides step, so whatever the module returns reaches the caller
     * unchanged.
     */
    public static TaUpdateManager providerTaUpdateManager(TrustZoneConnectionModule trustZoneConnectionModule, Context context, SamsungExperience samsungExperience, BiometricsManager biometricsManager) {
        return trustZoneConnectionModule.providerTaUpdateManager(context, samsungExperience, biometricsManager);
    }

    @Override
    public TaUpdateManager get() {
        // The three providers are read left to right, Context first, and each result is cast to
        // its expected type; a wrong type throws ClassCastException before the module runs.
        return providerTaUpdateManager(this.module, (Context) this.contextProvider.get(), (SamsungExperience) this.samsungExperienceProvider.get(), (BiometricsManager) this.biometricsManagerProvider.get());
    }
}
