/*
 * Supplies SepNavigationBar objects for injection: each get() takes a Context from the stored
 * provider and builds a new bar through newInstance.
 */
package com.samsung.android.authfw.platform;

import android.content.Context;

import javax.inject.Provider;

public final class SepNavigationBar_Factory implements Provider {
    private final Provider contextProvider;

    public SepNavigationBar_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SepNavigationBar_Factory create(Provider contextProvider) {
        return new SepNavigationBar_Factory(contextProvider);
    }

    public static SepNavigationBar newInstance(Context context) {
        return new SepNavigationBar(context);
    }

    @Override
    public SepNavigationBar get() {
        // The provider's value is cast to Context without a check, so a provider that yields
        // another type fails here with a ClassCastException.
        return newInstance((Context) this.contextProvider.get());
    }
}
