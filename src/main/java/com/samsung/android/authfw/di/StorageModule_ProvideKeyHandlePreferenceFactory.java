package com.samsung.android.authfw.di;

import android.content.Context;

import auth.util.d1_2;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference;

import k7.a_2;

public final class StorageModule_ProvideKeyHandlePreferenceFactory
    implements a_2 {
  private final a_2 contextProvider;

  public StorageModule_ProvideKeyHandlePreferenceFactory(a_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Preference get() {
    // Reads the context on every get(). Each new SharedPrefsStore sits on the same key-handle
    // DataStore.
    return provideKeyHandlePreference((Context) contextProvider.get());
  }

  public static StorageModule_ProvideKeyHandlePreferenceFactory create(
      a_2 contextProvider) {
    return new StorageModule_ProvideKeyHandlePreferenceFactory(contextProvider);
  }

  /**
   * Static path used by get(). It can be called without a factory instance.
   */
  public static Preference provideKeyHandlePreference(Context context) {
    Preference preference = StorageModule.INSTANCE.provideKeyHandlePreference(context);
    d1_2.m(preference);
    return preference;
  }
}
