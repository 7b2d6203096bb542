package com.samsung.android.authfw;

import android.content.Context;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BiometricsManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;
import com.samsung.android.authfw.di.ApplicationProvideModule;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.trustzone.TzContext;

import dagger.hilt.android.HiltAndroidApp;

/**
 * The application. Its DI component is built by Hilt_AuthFwApp; here the application context is
 * kept for the static callers, and the common, TrustZone and pass sides get it with the platform
 * helpers.
 */
@HiltAndroidApp
public class AuthFwApp extends Hilt_AuthFwApp {
    private static Context sAppContext;

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return sAppContext;
    }

    public static boolean isOnTamperedDev() {
        return PassInjection.isOnTamperedDev();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
        ApplicationProvideModule module = new ApplicationProvideModule();
        SamsungExperience samsungExperience = module.provideSamsungExperience(sAppContext);
        BiometricsManager biometricsManager = module.provideBiometricsManager();
        // The common, TrustZone and pass sides each keep the context and the platform helpers.
        CommonContext.set(sAppContext, samsungExperience, biometricsManager);
        TzContext.set(sAppContext, samsungExperience);
        PassInjection.init(sAppContext, samsungExperience, biometricsManager);
    }
}
