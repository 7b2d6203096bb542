/*
 * Builds SamsungExperienceMobile objects for dependency injection. The factory holds three
 * providers, and on each get() it takes a Context, a SystemProperties and a NavigationBar from
 * them and passes them to newInstance. Callers that already hold the three objects can call
 * newInstance directly.
 */
package com.samsung.android.authfw.platform;

import android.content.Context;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.NavigationBar;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SystemProperties;

import javax.inject.Provider;

public final class SamsungExperienceMobile_Factory implements Provider {
    private final Provider contextProvider;
    private final Provider navigationBarProvider;
    private final Provider systemPropertiesProvider;

    /**
     * The parameters come in the order context, system properties, navigation bar, and create and
     * newInstance keep that order, which matches the SamsungExperienceMobile constructor call
     * below.
     */
    public SamsungExperienceMobile_Factory(Provider contextProvider, Provider systemPropertiesProvider, Provider navigationBarProvider) {
        this.contextProvider = contextProvider;
        this.systemPropertiesProvider = systemPropertiesProvider;
        this.navigationBarProvider = navigationBarProvider;
    }

    public static SamsungExperienceMobile_Factory create(Provider contextProvider, Provider systemPropertiesProvider, Provider navigationBarProvider) {
        return new SamsungExperienceMobile_Factory(contextProvider, systemPropertiesProvider, navigationBarProvider);
    }

    public static SamsungExperienceMobile newInstance(Context context, SystemProperties systemProperties, NavigationBar navigationBar) {
        return new SamsungExperienceMobile(context, systemProperties, navigationBar);
    }

    @Override
    public SamsungExperienceMobile get() {
        // Each call asks every provider again, so whether the dependencies are shared or fresh is
        // decided by those providers, not by this factory.
        return newInstance((Context) this.contextProvider.get(), (SystemProperties) this.systemPropertiesProvider.get(), (NavigationBar) this.navigationBarProvider.get());
    }
}
