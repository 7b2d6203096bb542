package com.samsung.android.authfw.kpm.skpm;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.TrustZoneApplication;

import inject.LambdaConsumer;

/**
 * Builds a new SkpmOperation on every get(), pairing the SKPM service with the TrustZone
 * application, and caches neither.
 */
public final class SkpmOperation_Factory implements LambdaConsumer {
    private final LambdaConsumer skpmServiceProvider;
    private final LambdaConsumer tzAppProvider;

    public SkpmOperation_Factory(LambdaConsumer skpmServiceProvider, LambdaConsumer tzAppProvider) {
        this.skpmServiceProvider = skpmServiceProvider;
        this.tzAppProvider = tzAppProvider;
    }

    public static SkpmOperation_Factory create(LambdaConsumer skpmServiceProvider, LambdaConsumer tzAppProvider) {
        return new SkpmOperation_Factory(skpmServiceProvider, tzAppProvider);
    }

    @Override
    public SkpmOperation get() {
        // Provider outputs are cast here. The first must yield an SkpmService and the second a
        // TrustZoneApplication, or this throws ClassCastException.
        return newInstance((SkpmService) this.skpmServiceProvider.get(), (TrustZoneApplication) this.tzAppProvider.get());
    }

    public static SkpmOperation newInstance(SkpmService skpmService, TrustZoneApplication trustZoneApplication) {
        return new SkpmOperation(skpmService, trustZoneApplication);
    }
}
