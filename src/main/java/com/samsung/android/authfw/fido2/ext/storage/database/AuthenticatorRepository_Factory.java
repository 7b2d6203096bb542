package com.samsung.android.authfw.fido2.ext.storage.database;

import android.content.Context;

import k7.a_2;

public final class AuthenticatorRepository_Factory implements a_2 {
    private final a_2 contextProvider;

    public AuthenticatorRepository_Factory(a_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static AuthenticatorRepository_Factory create(a_2 contextProvider) {
        return new AuthenticatorRepository_Factory(contextProvider);
    }

    public static AuthenticatorRepository newInstance(Context context) {
        return new AuthenticatorRepository(context);
    }

    @Override
    public AuthenticatorRepository get() {
        return newInstance((Context) this.contextProvider.get());
    }
}
