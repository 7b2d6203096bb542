/*
 * Builds SkpmService from an Android Context. get() takes the Context from the held provider,
 * casts it and passes it through newInstance to the constructor, so both paths build the service
 * the same way.
 */
package com.samsung.android.authfw.kpm.skpm;

import android.content.Context;

import javax.inject.Provider;

public final class SkpmService_Factory implements Provider {
    private final Provider contextProvider;

    public SkpmService_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SkpmService_Factory create(Provider contextProvider) {
        return new SkpmService_Factory(contextProvider);
    }

    @Override
    public SkpmService get() {
        return newInstance((Context) this.contextProvider.get());
    }

    public static SkpmService newInstance(Context context) {
        return new SkpmService(context);
    }
}
