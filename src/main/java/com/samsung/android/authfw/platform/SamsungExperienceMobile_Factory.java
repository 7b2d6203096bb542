package com.samsung.android.authfw.platform;

import android.content.Context;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.NavigationBar;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SystemProperties;

import k7.a_2;

/**
 * Builds a SamsungExperienceMobile from three injected sources. create() and the constructor take
 * them in context, system-properties, navigation-bar order, which differs from the field
 * declaration order.
 */
public final class SamsungExperienceMobile_Factory implements a_2 {
    private final a_2 contextProvider;
    private final a_2 navigationBarProvider;
    private final a_2 systemPropertiesProvider;

    public SamsungExperienceMobile_Factory(a_2 contextProvider, a_2 systemPropertiesProvider, a_2 navigationBarProvider) {
        this.contextProvider = contextProvider;
        this.systemPropertiesProvider = systemPropertiesProvider;
        this.navigationBarProvider = navigationBarProvider;
    }

    public static SamsungExperienceMobile_Factory create(a_2 contextProvider, a_2 systemPropertiesProvider, a_2 navigationBarProvider) {
        return new SamsungExperienceMobile_Factory(contextProvider, systemPropertiesProvider, navigationBarProvider);
    }

    public static SamsungExperienceMobile newInstance(Context context, SystemProperties systemProperties, NavigationBar navigationBar) {
        return new SamsungExperienceMobile(context, systemProperties, navigationBar);
    }

    @Override
    public SamsungExperienceMobile get() {
        // Every call reads each source again and constructs a fresh instance; nothing is cached
        // here.
        return newInstance((Context) this.contextProvider.get(), (SystemProperties) this.systemPropertiesProvider.get(), (NavigationBar) this.navigationBarProvider.get());
    }
}
