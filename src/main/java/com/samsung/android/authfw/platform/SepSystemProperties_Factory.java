/*
 * Supplies SepSystemProperties for injection: each get() reads a Context from the held provider
 * and builds a new instance through newInstance, which callers may also use directly.
 */
package com.samsung.android.authfw.platform;

import android.content.Context;

import javax.inject.Provider;

public final class SepSystemProperties_Factory implements Provider {
    private final Provider contextProvider;

    public SepSystemProperties_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SepSystemProperties_Factory create(Provider contextProvider) {
        return new SepSystemProperties_Factory(contextProvider);
    }

    /**
     * The SepSystemProperties constructor rejects a null Context with a NullPointerException, so
     * the provider must supply one.
     */
    public static SepSystemProperties newInstance(Context context) {
        return new SepSystemProperties(context);
    }

    @Override
    public SepSystemProperties get() {
        return newInstance((Context) this.contextProvider.get());
    }
}
