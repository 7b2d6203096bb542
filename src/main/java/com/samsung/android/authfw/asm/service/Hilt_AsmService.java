/*
 * Base service that injects dependencies into AsmService once, through a lazily created component
 * manager, at the start of onCreate and before Service.onCreate runs.
 */
package com.samsung.android.authfw.asm.service;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;

import dagger.hilt.internal.GeneratedComponentManagerHolder;

abstract class Hilt_AsmService extends Service implements GeneratedComponentManagerHolder {
  private volatile ServiceComponentManager componentManager;
  private final Object componentManagerLock = new Object();
  private boolean injected = false;

  public Hilt_AsmService() {
  }

  public ServiceComponentManager componentManager() {
    return getComponentManagerInstance();
  }

  public final ServiceComponentManager getComponentManagerInstance() {
    // Double-checked locking: the volatile field lets later calls skip the lock, and the second
    // null check under the lock keeps two threads from creating two managers.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager.
   */
  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManagerInstance().generatedComponent();
  }

  public void inject() {
    // The flag makes repeated calls inject only the first time.
    if (!injected) {
      injected = true;
      ((AsmService_GeneratedInjector) generatedComponent()).injectAsmService((AsmService) this);
    }
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }
}
