/*
 * Tells Dagger to satisfy requests for Biometric with the injected BiometricPrompt, so the prompt
 * serves as the biometric implementation.
 */
package com.samsung.android.authfw.fido2.di.module;

import com.samsung.android.authfw.fido2.biometric.Biometric;
import com.samsung.android.authfw.fido2.biometric.prompt.BiometricPrompt;

import dagger.Binds;
import dagger.Module;

@Module
public abstract class BiometricModule {
  @Binds
  public abstract Biometric bindBiometric(BiometricPrompt biometricPrompt);
}
