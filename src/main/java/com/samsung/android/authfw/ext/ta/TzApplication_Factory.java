/*
 * Provider that builds a fresh TzApplication on every get(), taking the AuthService from the
 * wrapped provider; newInstance builds one from an AuthService already held.
 */
package com.samsung.android.authfw.ext.ta;

import com.samsung.android.authfw.ext.ta.authservice.AuthService;

import javax.inject.Provider;

public final class TzApplication_Factory implements Provider {
    private final Provider authServiceProvider;

    public TzApplication_Factory(Provider authServiceProvider) {
        this.authServiceProvider = authServiceProvider;
    }

    public static TzApplication_Factory create(Provider authServiceProvider) {
        return new TzApplication_Factory(authServiceProvider);
    }

    public static TzApplication newInstance(AuthService authService) {
        return new TzApplication(authService);
    }

    @Override
    public TzApplication get() {
        // The raw provider result is cast to AuthService, so a provider yielding another type
        // fails here with ClassCastException.
        return newInstance((AuthService) this.authServiceProvider.get());
    }
}
