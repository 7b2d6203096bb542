/*
 * Supplies KeyHandleRepository objects in the same way. The factory keeps a single Preference
 * provider, and each get() casts its value and passes it through newInstance to the constructor.
 */
package com.samsung.android.authfw.kpm.repository;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference;

import javax.inject.Provider;

public final class KeyHandleRepository_Factory implements Provider {
    private final Provider preferenceProvider;

    public KeyHandleRepository_Factory(Provider preferenceProvider) {
        this.preferenceProvider = preferenceProvider;
    }

    public static KeyHandleRepository_Factory create(Provider preferenceProvider) {
        return new KeyHandleRepository_Factory(preferenceProvider);
    }

    @Override
    public KeyHandleRepository get() {
        return newInstance((Preference) this.preferenceProvider.get());
    }

    /**
     * Static entry for callers that already hold a Preference and skip the provider.
     */
    public static KeyHandleRepository newInstance(Preference preference) {
        return new KeyHandleRepository(preference);
    }
}
