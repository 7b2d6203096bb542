/*
 * Supplies BiometricPrompt instances for dependency injection: get takes a Context from the
 * wrapped provider and builds a new prompt around it on every call, with nothing cached.
 */
package com.samsung.android.authfw.fido2.biometric.prompt;

import android.content.Context;

import javax.inject.Provider;

public final class BiometricPrompt_Factory implements Provider {
  private final Provider contextProvider;

  public BiometricPrompt_Factory(Provider provider) {
    this.contextProvider = provider;
  }

  public static BiometricPrompt_Factory create(Provider provider) {
    return new BiometricPrompt_Factory(provider);
  }

  public static BiometricPrompt newInstance(Context context) {
    return new BiometricPrompt(context);
  }

  @Override
  public BiometricPrompt get() {
    // The raw Provider's value is cast to Context, so a provider of any other type fails here with
    // ClassCastException.
    return BiometricPrompt_Factory.newInstance((Context)this.contextProvider.get());
  }
}
