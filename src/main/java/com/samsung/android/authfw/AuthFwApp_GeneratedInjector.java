package com.samsung.android.authfw;

public abstract interface AuthFwApp_GeneratedInjector {
  public abstract void injectAuthFwApp(AuthFwApp arg0);
}
