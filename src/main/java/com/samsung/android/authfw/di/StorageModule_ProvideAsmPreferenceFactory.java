package com.samsung.android.authfw.di;

import android.content.Context;

import auth.util.d1_2;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference;

import k7.a_2;

public final class StorageModule_ProvideAsmPreferenceFactory
    implements a_2 {
  private final a_2 contextProvider;

  public StorageModule_ProvideAsmPreferenceFactory(a_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Preference get() {
    // Reads the context on every get(). Each call builds a new SharedPrefsStore through
    // StorageModule.
    return provideAsmPreference((Context) contextProvider.get());
  }

  public static StorageModule_ProvideAsmPreferenceFactory create(
      a_2 contextProvider) {
    return new StorageModule_ProvideAsmPreferenceFactory(contextProvider);
  }

  /**
   * Static path used by get(). It can be called without a factory instance.
   */
  public static Preference provideAsmPreference(Context context) {
    Preference preference = StorageModule.INSTANCE.provideAsmPreference(context);
    d1_2.m(preference);
    return preference;
  }
}
