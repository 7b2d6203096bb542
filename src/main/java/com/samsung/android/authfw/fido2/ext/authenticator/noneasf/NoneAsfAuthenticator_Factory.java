/*
 * Provider that creates a NoneAsfAuthenticator from a biometric and a repository taken from two
 * injected providers.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.noneasf;

import com.samsung.android.authfw.fido2.biometric.Biometric;
import com.samsung.android.authfw.fido2.ext.authenticator.repository.Repository;

import javax.inject.Provider;

public final class NoneAsfAuthenticator_Factory implements Provider {
    private final Provider biometricProvider;
    private final Provider repositoryProvider;

    /**
     * Order matters: the first provider must yield a Biometric and the second a Repository;
     * swapping them compiles but fails with ClassCastException in get().
     */
    public NoneAsfAuthenticator_Factory(Provider provider, Provider provider2) {
        this.biometricProvider = provider;
        this.repositoryProvider = provider2;
    }

    public static NoneAsfAuthenticator_Factory create(Provider provider, Provider provider2) {
        return new NoneAsfAuthenticator_Factory(provider, provider2);
    }

    public static NoneAsfAuthenticator newInstance(Biometric biometric, Repository repository) {
        return new NoneAsfAuthenticator(biometric, repository);
    }

    @Override
    public NoneAsfAuthenticator get() {
        // A new authenticator is built on every call; nothing is cached here.
        return newInstance((Biometric) this.biometricProvider.get(), (Repository) this.repositoryProvider.get());
    }
}
