/*
 * Supplies KeyManager instances through javax.inject. Each get() call takes a fresh
 * KeyProvisioningManager from the held provider and passes it to newInstance, so every call builds
 * a new KeyManager. create() only wraps a provider in a factory.
 */
package com.samsung.android.authfw.pass.kpm;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KeyProvisioningManager;

import javax.inject.Provider;

public final class KeyManager_Factory implements Provider<KeyManager> {
    private final Provider<KeyProvisioningManager> kpmProvider;

    public KeyManager_Factory(Provider<KeyProvisioningManager> kpmProvider) {
        this.kpmProvider = kpmProvider;
    }

    @Override // javax.inject.Provider
    public KeyManager get() {
        return newInstance(this.kpmProvider.get());
    }

    public static KeyManager_Factory create(Provider<KeyProvisioningManager> kpmProvider) {
        return new KeyManager_Factory(kpmProvider);
    }

    public static KeyManager newInstance(KeyProvisioningManager keyProvisioningManager) {
        return new KeyManager(keyProvisioningManager);
    }
}
