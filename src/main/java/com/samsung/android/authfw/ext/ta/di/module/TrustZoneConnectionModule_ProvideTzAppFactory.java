package com.samsung.android.authfw.ext.ta.di.module;

import android.content.Context;

import auth.util.d1_2;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;
import com.samsung.android.authfw.trustzone.TzApp;

import k7.a_2;

/**
 * Each get() reruns module.provideTzApp, so TzContext.set runs again every time a TzApp is
 * requested.
 */
public final class TrustZoneConnectionModule_ProvideTzAppFactory implements a_2 {
    private final a_2 contextProvider;
    private final TrustZoneConnectionModule module;
    private final a_2 samsungExperienceProvider;

    public TrustZoneConnectionModule_ProvideTzAppFactory(TrustZoneConnectionModule trustZoneConnectionModule, a_2 contextProvider, a_2 samsungExperienceProvider) {
        this.module = trustZoneConnectionModule;
        this.contextProvider = contextProvider;
        this.samsungExperienceProvider = samsungExperienceProvider;
    }

    public static TrustZoneConnectionModule_ProvideTzAppFactory create(TrustZoneConnectionModule trustZoneConnectionModule, a_2 contextProvider, a_2 samsungExperienceProvider) {
        return new TrustZoneConnectionModule_ProvideTzAppFactory(trustZoneConnectionModule, contextProvider, samsungExperienceProvider);
    }

    /**
     * Static entry point for callers that already hold the values; the module method still sets
     * TzContext first.
     */
    public static TzApp provideTzApp(TrustZoneConnectionModule trustZoneConnectionModule, Context context, SamsungExperience samsungExperience) {
        TzApp provideTzApp = trustZoneConnectionModule.provideTzApp(context, samsungExperience);
        d1_2.m(provideTzApp);
        return provideTzApp;
    }

    @Override
    public TzApp get() {
        // The Context provider is read before SamsungExperience; a wrong type throws
        // ClassCastException.
        return provideTzApp(this.module, (Context) this.contextProvider.get(), (SamsungExperience) this.samsungExperienceProvider.get());
    }
}
