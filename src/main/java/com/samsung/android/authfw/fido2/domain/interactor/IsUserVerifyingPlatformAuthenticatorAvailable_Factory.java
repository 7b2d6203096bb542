/*
 * Builds IsUserVerifyingPlatformAuthenticatorAvailable use cases for dependency injection, taking
 * a Biometric from the injected provider on each get call. create returns a new factory on each
 * call rather than a shared one.
 */
package com.samsung.android.authfw.fido2.domain.interactor;

import javax.inject.Provider;

import com.samsung.android.authfw.fido2.biometric.Biometric;

public final class IsUserVerifyingPlatformAuthenticatorAvailable_Factory implements Provider {
    /****** Field ******/

    private final Provider biometricProvider;

    /****** Factory implementation ******/

    @Override
    public IsUserVerifyingPlatformAuthenticatorAvailable get() {
        // The raw provider is cast here, so a provider of the wrong type fails only when get is
        // called.
        return newInstance((Biometric) this.biometricProvider.get());
    }

    public IsUserVerifyingPlatformAuthenticatorAvailable_Factory(Provider biometricProvider) {
        this.biometricProvider = biometricProvider;
    }

    public static IsUserVerifyingPlatformAuthenticatorAvailable_Factory create(
            Provider biometricProvider)
    {
        return new IsUserVerifyingPlatformAuthenticatorAvailable_Factory(biometricProvider);
    }

    public static IsUserVerifyingPlatformAuthenticatorAvailable newInstance(Biometric biometric) {
        return new IsUserVerifyingPlatformAuthenticatorAvailable(biometric);
    }
}
