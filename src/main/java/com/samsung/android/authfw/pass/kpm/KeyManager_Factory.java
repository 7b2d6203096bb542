package com.samsung.android.authfw.pass.kpm;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KeyProvisioningManager;

import k7.LambdaConsumer;

/**
 * Supplies a fresh KeyManager on every get(), built from whatever the wrapped provider returns at
 * that moment; the provider must yield a KeyProvisioningManager.
 */
public final class KeyManager_Factory implements LambdaConsumer {
    private final LambdaConsumer kpmProvider;

    public KeyManager_Factory(LambdaConsumer kpmProvider) {
        this.kpmProvider = kpmProvider;
    }

    @Override // k7.LambdaConsumer
    public KeyManager get() {
        return newInstance((KeyProvisioningManager) this.kpmProvider.get());
    }

    public static KeyManager_Factory create(LambdaConsumer kpmProvider) {
        return new KeyManager_Factory(kpmProvider);
    }

    public static KeyManager newInstance(KeyProvisioningManager keyProvisioningManager) {
        return new KeyManager(keyProvisioningManager);
    }
}
