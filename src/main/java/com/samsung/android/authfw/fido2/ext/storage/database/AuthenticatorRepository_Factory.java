/*
 * Supplies AuthenticatorRepository objects through javax.inject: get pulls a Context from the
 * wrapped provider and builds a new repository on every call, with no caching.
 */
package com.samsung.android.authfw.fido2.ext.storage.database;

import android.content.Context;

import javax.inject.Provider;

public final class AuthenticatorRepository_Factory implements Provider {
    private final Provider contextProvider;

    public AuthenticatorRepository_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static AuthenticatorRepository_Factory create(Provider contextProvider) {
        return new AuthenticatorRepository_Factory(contextProvider);
    }

    public static AuthenticatorRepository newInstance(Context context) {
        return new AuthenticatorRepository(context);
    }

    @Override
    public AuthenticatorRepository get() {
        // The cast assumes the raw provider yields a Context; any other type fails with
        // ClassCastException.
        return newInstance((Context) this.contextProvider.get());
    }
}
