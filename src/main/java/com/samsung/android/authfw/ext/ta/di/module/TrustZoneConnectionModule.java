/*
 * Supplies TrustZone-side objects from shared instances: the TzApp and TaUpdateManager methods
 * first store context values in static holders and then return the getInstance result, while the
 * AuthManager comes from getInstance called with the given Context.
 */
package com.samsung.android.authfw.ext.ta.di.module;

import android.content.Context;

import com.samsung.android.authfw.common.CommonContext;
import com.samsung.android.authfw.common.appupdate.TaUpdateManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BiometricsManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;
import com.samsung.android.authfw.trustzone.TzApp;
import com.samsung.android.authfw.trustzone.TzContext;

import app.trusted.AuthManager;

public final class TrustZoneConnectionModule {
    public final TzApp provideTzApp(Context context, SamsungExperience samsungExperience) {
        // Stores the Context exactly as passed, whereas providerTaUpdateManager stores the
        // application context in the same TzContext; whichever method runs last leaves its value
        // there.
        TzContext.set(context, samsungExperience);
        TzApp tzApp = TzApp.getInstance();
        return tzApp;
    }

    public final AuthManager providerAuthServiceAgent(Context context) {
        AuthManager instance = AuthManager.getInstance(context);
        return instance;
    }

    public final TaUpdateManager providerTaUpdateManager(Context context, SamsungExperience samsungExperience, BiometricsManager biometricsManager) {
        // Both CommonContext and TzContext receive the application context rather than the passed
        // one, so an Activity passed in is not what gets stored.
        CommonContext.set(context.getApplicationContext(), samsungExperience, biometricsManager);
        TzContext.set(context.getApplicationContext(), samsungExperience);
        return TaUpdateManager.getInstance();
    }
}
