package com.samsung.android.authfw.di;

import android.content.Context;

import dagger.internal.Preconditions;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference;

import javax.inject.Provider;

/**
 * Provider that resolves a Context lazily and turns it into the key-handle Preference.
 */
public final class StorageModule_ProvideKeyHandlePreferenceFactory
    implements Provider {
  private final Provider contextProvider;

  public StorageModule_ProvideKeyHandlePreferenceFactory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Preference get() {
    // Each call builds a new store object, but all of them wrap the same process-wide DataStore.
    return provideKeyHandlePreference((Context) contextProvider.get());
  }

  public static StorageModule_ProvideKeyHandlePreferenceFactory create(
      Provider contextProvider) {
    return new StorageModule_ProvideKeyHandlePreferenceFactory(contextProvider);
  }

  /**
   * Static entry that bypasses the Context provider when a Context is already at hand.
   */
  public static Preference provideKeyHandlePreference(Context context) {
    Preference preference = StorageModule.INSTANCE.provideKeyHandlePreference(context);
    // Throws NullPointerException if the module ever returns null.
    Preconditions.checkNotNullFromProvides(preference);
    return preference;
  }
}
