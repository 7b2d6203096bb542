package com.samsung.android.authfw.di;

import android.content.Context;

import com.samsung.android.authfw.biometrics.SepBiometricsManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BiometricsManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;
import com.samsung.android.authfw.platform.SamsungExperienceMobile;
import com.samsung.android.authfw.platform.SepNavigationBar;
import com.samsung.android.authfw.platform.SepSystemProperties;

import kotlin.jvm.internal.Intrinsics;

/**
 * Dependency-injection module that builds platform-facing services, each provider creating a new
 * instance on every call.
 */
public final class ApplicationProvideModule {
    public final BiometricsManager provideBiometricsManager() {
        // The biometrics manager takes no dependencies, so nothing has to be injected first.
        return new SepBiometricsManager();
    }

    public final SamsungExperience provideSamsungExperience(final Context context) {
        // context must not be null; it is shared by all three objects built below.
        Intrinsics.checkNotNullParameter(context, "context");
        // The navigation bar and system property helpers are built first because
        // SamsungExperienceMobile receives both of them as constructor arguments.
        final SepNavigationBar sepNavigationBar = new SepNavigationBar(context);
        final SepSystemProperties sepSystemProperties = new SepSystemProperties(context);
        return new SamsungExperienceMobile(context, sepSystemProperties, sepNavigationBar);
    }
}
