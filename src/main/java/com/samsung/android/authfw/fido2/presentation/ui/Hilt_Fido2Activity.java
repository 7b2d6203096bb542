/*
 * Base class that wires Fido2Activity into Hilt. Construction registers a listener that injects
 * the activity once its context is available. Injection fetches the activity component from a
 * lazily created ActivityComponentManager and casts it to Fido2Activity_GeneratedInjector. The
 * injected flag makes repeated inject calls no-ops, and the view-model factory is wrapped so
 * Hilt-provided view models resolve.
 */
package com.samsung.android.authfw.fido2.presentation.ui;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

public abstract class Hilt_Fido2Activity extends AppCompatActivity implements GeneratedComponentManager<Object> {

    public GeneratedComponentManager<?> componentManager() {
        return componentManagerInternal();
    }

    /**
     * Volatile so the unlocked first read in componentManagerInternal sees a fully built manager.
     */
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

    /**
     * Both constructors call this, so every instance injects once, when its context first becomes
     * available.
     */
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
                // The second check inside the lock stops two threads that both saw null from
                // creating two managers.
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
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
    public void inject() {
        if (!injected) {
            injected = true;
            ((Fido2Activity_GeneratedInjector) generatedComponent()).injectFido2Activity((Fido2Activity) this);
        }
    }
}
