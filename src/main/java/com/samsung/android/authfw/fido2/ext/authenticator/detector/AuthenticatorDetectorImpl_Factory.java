/*
 * Dependency-injection provider that builds a new AuthenticatorDetectorImpl from two other
 * providers each time get() is called. The providers are held untyped and their results cast on
 * use, so a provider yielding the wrong type fails with ClassCastException at get() time.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.detector;

import com.samsung.android.authfw.fido2.ext.authenticator.noneasf.NoneAsfAuthenticator;
import com.samsung.android.authfw.fido2.ext.authenticator.packed.TzAuthenticator;

import javax.inject.Provider;

public final class AuthenticatorDetectorImpl_Factory implements Provider {
    private final Provider noneAsfAuthenticatorProvider;
    private final Provider tzAuthenticatorProvider;

    public AuthenticatorDetectorImpl_Factory(Provider provider, Provider provider2) {
        this.noneAsfAuthenticatorProvider = provider;
        this.tzAuthenticatorProvider = provider2;
    }

    public static AuthenticatorDetectorImpl_Factory create(Provider provider, Provider provider2) {
        return new AuthenticatorDetectorImpl_Factory(provider, provider2);
    }

    public static AuthenticatorDetectorImpl newInstance(NoneAsfAuthenticator noneAsfAuthenticator, TzAuthenticator tzAuthenticator) {
        return new AuthenticatorDetectorImpl(noneAsfAuthenticator, tzAuthenticator);
    }

    @Override
    public AuthenticatorDetectorImpl get() {
        // Both providers are asked again on every call, so whether the authenticators are shared
        // or fresh depends on those providers.
        return newInstance((NoneAsfAuthenticator) this.noneAsfAuthenticatorProvider.get(), (TzAuthenticator) this.tzAuthenticatorProvider.get());
    }
}
