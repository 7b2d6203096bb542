package com.samsung.android.authfw.di;

import dagger.internal.Preconditions;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BiometricsManager;

import javax.inject.Provider;

/**
 * Holds only the module, so get() takes no outside inputs.
 */
public final class ApplicationProvideModule_ProvideBiometricsManagerFactory
    implements Provider {
    private final ApplicationProvideModule module;

    /**
     * Creates an instance of {@link ApplicationProvideModule_ProvideBiometricsManagerFactory}.
     *
     * @param applicationProvideModule    Module providing biometrics manager instance
     */
    public ApplicationProvideModule_ProvideBiometricsManagerFactory(
        final ApplicationProvideModule applicationProvideModule
    ) {
        module = applicationProvideModule;
    }

    /**
     * Creates an instance of {@link ApplicationProvideModule_ProvideBiometricsManagerFactory} for provide biometrics manager instance.
     *
     * @param applicationProvideModule    Module providing biometrics manager instance
     *
     * @return {@link ApplicationProvideModule_ProvideBiometricsManagerFactory} object
     */
    public static ApplicationProvideModule_ProvideBiometricsManagerFactory create(
        final ApplicationProvideModule applicationProvideModule
    ) {
        return new ApplicationProvideModule_ProvideBiometricsManagerFactory(
            applicationProvideModule
        );
    }

    /**
     * Method for provide biometrics manager instance.
     *
     * @param applicationProvideModule    Module providing biometrics manager instance
     *
     * @return {@link BiometricsManager} object
     */
    public static BiometricsManager provideBiometricsManager(
        final ApplicationProvideModule applicationProvideModule
    ) {
        // Static path that needs no factory instance. get() goes through it, so both paths build
        // the object the same way.
        BiometricsManager biometricsManager = applicationProvideModule.provideBiometricsManager();
        Preconditions.checkNotNullFromProvides(biometricsManager);
        return biometricsManager;
    }

    /**
     * Method for provide biometrics manager instance.
     *
     * @return {@link BiometricsManager} object
     */
    @Override
    public BiometricsManager get() {
        // Calls the module again each time, so each get() returns a new SepBiometricsManager
        // unless the caller keeps one.
        return provideBiometricsManager(module);
    }
}
