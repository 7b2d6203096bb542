/*
 * Provider that wraps the TaUpdateManager from its provider in a new TaUpdateManagerWrapper on
 * every get(), so each request gets a distinct wrapper; newInstance does the same for a manager
 * already held.
 */
package com.samsung.android.authfw.ext.ta.update;

import com.samsung.android.authfw.common.appupdate.TaUpdateManager;

import javax.inject.Provider;

public final class TaUpdateManagerWrapper_Factory implements Provider {
    private final Provider taUpdateManagerProvider;

    public TaUpdateManagerWrapper_Factory(Provider taUpdateManagerProvider) {
        this.taUpdateManagerProvider = taUpdateManagerProvider;
    }

    public static TaUpdateManagerWrapper_Factory create(Provider taUpdateManagerProvider) {
        return new TaUpdateManagerWrapper_Factory(taUpdateManagerProvider);
    }

    public static TaUpdateManagerWrapper newInstance(TaUpdateManager taUpdateManager) {
        return new TaUpdateManagerWrapper(taUpdateManager);
    }

    @Override
    public TaUpdateManagerWrapper get() {
        return newInstance((TaUpdateManager) this.taUpdateManagerProvider.get());
    }
}
