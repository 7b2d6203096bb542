package com.samsung.android.authfw.platform;

import android.content.Context;

import k7.a_2;

public final class SepNavigationBar_Factory implements a_2 {
    private final a_2 contextProvider;

    public SepNavigationBar_Factory(a_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SepNavigationBar_Factory create(a_2 contextProvider) {
        return new SepNavigationBar_Factory(contextProvider);
    }

    public static SepNavigationBar newInstance(Context context) {
        return new SepNavigationBar(context);
    }

    /**
     * Each call reads the context source again and returns a new SepNavigationBar, so this factory
     * never reuses an instance.
     */
    @Override
    public SepNavigationBar get() {
        return newInstance((Context) this.contextProvider.get());
    }
}
