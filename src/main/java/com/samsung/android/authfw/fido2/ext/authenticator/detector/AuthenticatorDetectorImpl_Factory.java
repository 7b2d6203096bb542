package com.samsung.android.authfw.fido2.ext.authenticator.detector;

import com.samsung.android.authfw.fido2.ext.authenticator.noneasf.NoneAsfAuthenticator;
import com.samsung.android.authfw.fido2.ext.authenticator.packed.TzAuthenticator;

import k7.a_2;

public final class AuthenticatorDetectorImpl_Factory implements a_2 {
    private final a_2 noneAsfAuthenticatorProvider;
    private final a_2 tzAuthenticatorProvider;

    /**
     * provider must supply the NoneAsfAuthenticator and provider2 the TzAuthenticator. Swapped
     * providers make the casts in get() throw.
     */
    public AuthenticatorDetectorImpl_Factory(a_2 provider, a_2 provider2) {
        this.noneAsfAuthenticatorProvider = provider;
        this.tzAuthenticatorProvider = provider2;
    }

    public static AuthenticatorDetectorImpl_Factory create(a_2 provider, a_2 provider2) {
        return new AuthenticatorDetectorImpl_Factory(provider, provider2);
    }

    public static AuthenticatorDetectorImpl newInstance(NoneAsfAuthenticator noneAsfAuthenticator, TzAuthenticator tzAuthenticator) {
        return new AuthenticatorDetectorImpl(noneAsfAuthenticator, tzAuthenticator);
    }

    @Override
    public AuthenticatorDetectorImpl get() {
        // Each call builds a new detector from whatever the providers return at that moment.
        return newInstance((NoneAsfAuthenticator) this.noneAsfAuthenticatorProvider.get(), (TzAuthenticator) this.tzAuthenticatorProvider.get());
    }
}
