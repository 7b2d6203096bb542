package com.samsung.android.authfw.di;

import android.content.Context;

import dagger.internal.Preconditions;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference;

import javax.inject.Provider;

/**
 * Provider that resolves a Context lazily and turns it into the ASM Preference.
 */
public final class StorageModule_ProvideAsmPreferenceFactory
    implements Provider {
  /**
   * Looked up on each get() call, not captured at construction.
   */
  private final Provider contextProvider;

  public StorageModule_ProvideAsmPreferenceFactory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Preference get() {
    // Each get() creates a new store, since the module keeps no instance.
    return provideAsmPreference((Context) contextProvider.get());
  }

  public static StorageModule_ProvideAsmPreferenceFactory create(
      Provider contextProvider) {
    return new StorageModule_ProvideAsmPreferenceFactory(contextProvider);
  }

  /**
   * Static so other generated code can call the provider without creating a factory.
   */
  public static Preference provideAsmPreference(Context context) {
    Preference preference = StorageModule.INSTANCE.provideAsmPreference(context);
    // Throws NullPointerException if the module ever returns null.
    Preconditions.checkNotNullFromProvides(preference);
    return preference;
  }
}
