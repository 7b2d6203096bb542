/*
 * Provider that builds a TzAuthenticator from four injected providers supplying the trust zone
 * application, biometric, repository and key provisioning manager. Each get() pulls one value from
 * every provider and constructs a new authenticator.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KeyProvisioningManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.TrustZoneApplication;
import com.samsung.android.authfw.fido2.biometric.Biometric;
import com.samsung.android.authfw.fido2.ext.authenticator.repository.Repository;

import javax.inject.Provider;

public final class TzAuthenticator_Factory implements Provider {
    private final Provider biometricProvider;
    private final Provider kpmProvider;
    private final Provider repositoryProvider;
    private final Provider tzProvider;

    /**
     * Parameters run trust zone, biometric, repository, key provisioning, which differs from the
     * field declaration order; passing providers in another order compiles but fails only at get()
     * with ClassCastException.
     */
    public TzAuthenticator_Factory(Provider provider, Provider provider2, Provider provider3, Provider provider4) {
        this.tzProvider = provider;
        this.biometricProvider = provider2;
        this.repositoryProvider = provider3;
        this.kpmProvider = provider4;
    }

    public static TzAuthenticator_Factory create(Provider provider, Provider provider2, Provider provider3, Provider provider4) {
        return new TzAuthenticator_Factory(provider, provider2, provider3, provider4);
    }

    public static TzAuthenticator newInstance(TrustZoneApplication trustZoneApplication, Biometric biometric, Repository repository, KeyProvisioningManager keyProvisioningManager) {
        return new TzAuthenticator(trustZoneApplication, biometric, repository, keyProvisioningManager);
    }

    @Override
    public TzAuthenticator get() {
        // Arguments are evaluated left to right, so the providers are queried in constructor order
        // and any side effects of their get() happen in that order.
        return newInstance((TrustZoneApplication) this.tzProvider.get(), (Biometric) this.biometricProvider.get(), (Repository) this.repositoryProvider.get(), (KeyProvisioningManager) this.kpmProvider.get());
    }
}
