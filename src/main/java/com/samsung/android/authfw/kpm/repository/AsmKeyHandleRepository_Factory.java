/*
 * Supplies AsmKeyHandleRepository objects through javax.inject. get() pulls a Preference from the
 * held provider, casts it and hands it to newInstance, which calls the constructor directly.
 */
package com.samsung.android.authfw.kpm.repository;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference;

import javax.inject.Provider;

public final class AsmKeyHandleRepository_Factory implements Provider {
    private final Provider asmPreferenceProvider;

    public AsmKeyHandleRepository_Factory(Provider asmPreferenceProvider) {
        this.asmPreferenceProvider = asmPreferenceProvider;
    }

    public static AsmKeyHandleRepository_Factory create(Provider asmPreferenceProvider) {
        return new AsmKeyHandleRepository_Factory(asmPreferenceProvider);
    }

    @Override
    public AsmKeyHandleRepository get() {
        // A provider wired to anything other than a Preference fails here with a
        // ClassCastException.
        return newInstance((Preference) this.asmPreferenceProvider.get());
    }

    public static AsmKeyHandleRepository newInstance(Preference preference) {
        return new AsmKeyHandleRepository(preference);
    }
}
