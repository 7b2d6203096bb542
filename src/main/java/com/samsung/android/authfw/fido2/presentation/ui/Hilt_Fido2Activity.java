package com.samsung.android.authfw.fido2.presentation.ui;

import a2.c_2;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

import java.util.Set;

import l1.n_2;

import n6.f_2;

import o6.a_2;
import o6.b_2;

abstract class Hilt_Fido2Activity extends AppCompatActivity implements GeneratedComponentManager<Object> {

    public GeneratedComponentManager<?> componentManager() {
        return componentManagerInternal();
    }

    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    public Hilt_Fido2Activity() {
        super();
        _initHiltInternal();
    }

    public Hilt_Fido2Activity(int contentLayoutId) {
        super(contentLayoutId);
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    public final ActivityComponentManager componentManagerInternal() {
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManagerInternal().generatedComponent();
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        ViewModelProvider.Factory delegate = super.getDefaultViewModelProviderFactory();
        a_2 entryPoint = (a_2) n_2.f(
                this, a_2.class);
        b_2 factoryFactory = entryPoint.getHiltInternalFactoryFactory();
        f_2 factoryProvider = factoryFactory.b;
        Set keys = factoryFactory.a;
        return new c_2(keys, delegate, factoryProvider);
    }
    public void inject() {
        if (!injected) {
            injected = true;
            ((Fido2Activity_GeneratedInjector) generatedComponent()).injectFido2Activity((Fido2Activity) this);
        }
    }
}
