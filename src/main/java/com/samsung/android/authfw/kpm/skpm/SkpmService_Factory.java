package com.samsung.android.authfw.kpm.skpm;

import android.content.Context;

import inject.LambdaConsumer;

public final class SkpmService_Factory implements LambdaConsumer {
    private final LambdaConsumer contextProvider;

    public SkpmService_Factory(LambdaConsumer contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static SkpmService_Factory create(LambdaConsumer contextProvider) {
        return new SkpmService_Factory(contextProvider);
    }

    @Override
    public SkpmService get() {
        // Each call wraps whatever the provider returns in a new SkpmService, and a value that is
        // not a Context throws ClassCastException.
        return newInstance((Context) this.contextProvider.get());
    }

    public static SkpmService newInstance(Context context) {
        return new SkpmService(context);
    }
}
