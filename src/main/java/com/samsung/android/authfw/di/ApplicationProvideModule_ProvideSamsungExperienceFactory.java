package com.samsung.android.authfw.di;

import android.content.Context;

import dagger.internal.Preconditions;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;

import javax.inject.Provider;

public final class ApplicationProvideModule_ProvideSamsungExperienceFactory
    implements Provider {
    private final ApplicationProvideModule module;

    /**
     * Raw provider. get() casts what it yields to Context, so anything else makes get() throw
     * ClassCastException.
     */
    private final Provider contextProvider;

    /**
     * Creates an instance of {@link ApplicationProvideModule_ProvideSamsungExperienceFactory}.
     *
     * @param applicationProvideModule    Module providing application provide instance
     * @param context                     Context provider to  {@link android.content.Context}
     */
    public ApplicationProvideModule_ProvideSamsungExperienceFactory(
        final ApplicationProvideModule applicationProvideModule,
        final Provider context) {
        module = applicationProvideModule;
        // Only stored here. The provider is not queried until get().
        contextProvider = context;
    }

    /**
     * Creates an instance of {@link ApplicationProvideModule_ProvideSamsungExperienceFactory} for provide Samsung experience instance.
     *
     * @param applicationProvideModule    Module providing application provide instance
     * @param context                     Context provider to  {@link android.content.Context}
     *
     * @return {@link ApplicationProvideModule_ProvideSamsungExperienceFactory} object
     */
    public static ApplicationProvideModule_ProvideSamsungExperienceFactory create(
        final ApplicationProvideModule applicationProvideModule,
        final Provider context) {
        return new ApplicationProvideModule_ProvideSamsungExperienceFactory(
            applicationProvideModule, context
        );
    }

    /**
     * Method for provide Samsung experience instance.
     *
     * @param applicationProvideModule    Module providing application provide instance
     * @param context                     {@link android.content.Context}
     *
     * @return {@link SamsungExperience} object
     */
    public static SamsungExperience provideSamsungExperience(
        final ApplicationProvideModule applicationProvideModule, final Context context
    ) {
        SamsungExperience samsungExperience = applicationProvideModule.provideSamsungExperience(context);
        Preconditions.checkNotNullFromProvides(samsungExperience);
        return samsungExperience;
    }

    /**
     * Method for provide Samsung experience instance.
     *
     * @return {@link SamsungExperience} object
     */
    @Override
    public SamsungExperience get() {
        // Reads the context fresh on each get(). A new SamsungExperience and its two helpers are
        // built per call, for whatever context the provider returns at that moment.
        return provideSamsungExperience(module, (Context) contextProvider.get());
    }
}
