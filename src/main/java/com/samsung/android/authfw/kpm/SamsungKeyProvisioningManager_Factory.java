/*
 * Builds SamsungKeyProvisioningManager for a javax.inject Provider graph. The factory keeps the
 * three providers as given, and each get() asks all three for a value, casts each one and passes
 * them to the manager's constructor. newInstance is the static path for callers that already hold
 * the three dependencies, and it builds the manager in the same way.
 */
package com.samsung.android.authfw.kpm;

import com.samsung.android.authfw.kpm.repository.AsmKeyHandleRepository;
import com.samsung.android.authfw.kpm.repository.KeyHandleRepository;
import com.samsung.android.authfw.kpm.skpm.SkpmOperation;

import javax.inject.Provider;

public final class SamsungKeyProvisioningManager_Factory implements Provider {
    private final Provider asmKeyRepositoryProvider;
    private final Provider kpmOperationProvider;
    private final Provider kpmRepositoryProvider;

    public SamsungKeyProvisioningManager_Factory(Provider kpmOperationProvider, Provider kpmRepositoryProvider, Provider asmKeyRepositoryProvider) {
        this.kpmOperationProvider = kpmOperationProvider;
        this.kpmRepositoryProvider = kpmRepositoryProvider;
        this.asmKeyRepositoryProvider = asmKeyRepositoryProvider;
    }

    public static SamsungKeyProvisioningManager_Factory create(Provider kpmOperationProvider, Provider kpmRepositoryProvider, Provider asmKeyRepositoryProvider) {
        return new SamsungKeyProvisioningManager_Factory(kpmOperationProvider, kpmRepositoryProvider, asmKeyRepositoryProvider);
    }

    @Override
    public SamsungKeyProvisioningManager get() {
        // The raw Provider fields return Object, so a wrongly wired provider fails here with a
        // ClassCastException. Java evaluates the arguments left to right, so the operation
        // provider is always asked before the two repository providers.
        return newInstance((SkpmOperation) this.kpmOperationProvider.get(), (KeyHandleRepository) this.kpmRepositoryProvider.get(), (AsmKeyHandleRepository) this.asmKeyRepositoryProvider.get());
    }

    public static SamsungKeyProvisioningManager newInstance(SkpmOperation skpmOperation, KeyHandleRepository keyHandleRepository, AsmKeyHandleRepository asmKeyHandleRepository) {
        return new SamsungKeyProvisioningManager(skpmOperation, keyHandleRepository, asmKeyHandleRepository);
    }
}
