package com.samsung.android.authfw.ext.ta.update;

import com.samsung.android.authfw.common.appupdate.TaUpdateManager;

import k7.a_2;

/**
 * Builds a fresh TaUpdateManagerWrapper on each get(), around whatever TaUpdateManager the
 * provider returns.
 */
public final class TaUpdateManagerWrapper_Factory implements a_2 {
    private final a_2 taUpdateManagerProvider;

    public TaUpdateManagerWrapper_Factory(a_2 taUpdateManagerProvider) {
        this.taUpdateManagerProvider = taUpdateManagerProvider;
    }

    public static TaUpdateManagerWrapper_Factory create(a_2 taUpdateManagerProvider) {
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
