package com.samsung.android.authfw.platform;

import android.content.Context;

import k7.a_2;

public final class SepSystemProperties_Factory implements a_2 {
    private final a_2 contextProvider;

    public SepSystemProperties_Factory(a_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SepSystemProperties_Factory create(a_2 contextProvider) {
        return new SepSystemProperties_Factory(contextProvider);
    }

    public static SepSystemProperties newInstance(Context context) {
        return new SepSystemProperties(context);
    }

    /**
     * Builds a new SepSystemProperties on each call from the context the source currently
     * supplies; no instance is reused.
     */
    @Override
    public SepSystemProperties get() {
        return newInstance((Context) this.contextProvider.get());
    }
}
