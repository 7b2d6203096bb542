/*
 * Builds SkpmOperation from two injected dependencies, an SkpmService and a TrustZoneApplication.
 * get() asks both held providers for a value, casts each one and forwards them to newInstance,
 * which is the only place here that calls the constructor.
 */
package com.samsung.android.authfw.kpm.skpm;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.TrustZoneApplication;

import javax.inject.Provider;

public final class SkpmOperation_Factory implements Provider {
    private final Provider skpmServiceProvider;
    private final Provider tzAppProvider;

    public SkpmOperation_Factory(Provider skpmServiceProvider, Provider tzAppProvider) {
        this.skpmServiceProvider = skpmServiceProvider;
        this.tzAppProvider = tzAppProvider;
    }

    public static SkpmOperation_Factory create(Provider skpmServiceProvider, Provider tzAppProvider) {
        return new SkpmOperation_Factory(skpmServiceProvider, tzAppProvider);
    }

    @Override
    public SkpmOperation get() {
        // The arguments are fetched left to right, so the service provider is always asked before
        // the TrustZoneApplication provider.
        return newInstance((SkpmService) this.skpmServiceProvider.get(), (TrustZoneApplication) this.tzAppProvider.get());
    }

    public static SkpmOperation newInstance(SkpmService skpmService, TrustZoneApplication trustZoneApplication) {
        return new SkpmOperation(skpmService, trustZoneApplication);
    }
}
