package com.samsung.android.authfw.fido2.domain.interactor;

import com.samsung.android.authfw.fido2.biometric.Biometric;

/**
 * Builds an IsUserVerifyingPlatformAuthenticatorAvailable around the Biometric from its provider,
 * which is queried again on every get().
 */
public final class IsUserVerifyingPlatformAuthenticatorAvailable_Factory implements k7.a_2 {
    /****** Field ******/

    private final k7.a_2 biometricProvider;

    /****** Factory implementation ******/

    @Override
    public IsUserVerifyingPlatformAuthenticatorAvailable get() {
        // Throws ClassCastException if the provider yields anything but a Biometric.
        return newInstance((Biometric) this.biometricProvider.get());
    }

    public IsUserVerifyingPlatformAuthenticatorAvailable_Factory(k7.a_2 biometricProvider) {
        this.biometricProvider = biometricProvider;
    }

    public static IsUserVerifyingPlatformAuthenticatorAvailable_Factory create(
            k7.a_2 biometricProvider)
    {
        return new IsUserVerifyingPlatformAuthenticatorAvailable_Factory(biometricProvider);
    }

    public static IsUserVerifyingPlatformAuthenticatorAvailable newInstance(Biometric biometric) {
        return new IsUserVerifyingPlatformAuthenticatorAvailable(biometric);
    }
}
