/*
 * Base service that wires Hilt injection into the Android service lifecycle: it lazily creates one
 * ServiceComponentManager, exposes its generated component, and injects the PassService subclass
 * in onCreate before the framework's own onCreate runs.
 */
package com.samsung.android.authfw.pass;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;

abstract class Hilt_PassService extends Service implements GeneratedComponentManager<Object> {

    private volatile ServiceComponentManager componentManager;
    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    public Hilt_PassService() {}

    /**
     * Double-checked locking: the volatile field makes a manager published by one thread visible
     * to others, and the lock keeps createComponentManager to a single run.
     */
    public final ServiceComponentManager componentManagerInternal() {
        if (this.componentManager == null) {
            Object obj = this.componentManagerLock;
            synchronized (obj) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    public ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManagerInternal().generatedComponent();
    }

    @Override
    public void onCreate() {
        inject();
        super.onCreate();
    }

    /**
     * The injected flag makes repeated calls a no-op; the cast requires this object to be a
     * PassService.
     */
    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((PassService_GeneratedInjector) generatedComponent()).injectPassService((PassService) this);
        }
    }

    public GeneratedComponentManager<Object> componentManager() {
        return componentManagerInternal();
    }
}
