/*
 * Declares two Dagger bindings from interfaces to implementations: AuthenticatorDetector resolves
 * to AuthenticatorDetectorImpl, and Repository resolves to AuthenticatorRepository. The abstract
 * methods are never called directly. Dagger reads them to generate the wiring.
 */
package com.samsung.android.authfw.fido2.di.module;

import com.samsung.android.authfw.fido2.domain.authenticator.AuthenticatorDetector;
import com.samsung.android.authfw.fido2.ext.authenticator.detector.AuthenticatorDetectorImpl;
import com.samsung.android.authfw.fido2.ext.authenticator.repository.Repository;
import com.samsung.android.authfw.fido2.ext.storage.database.AuthenticatorRepository;

import dagger.Binds;
import dagger.Module;

@Module
public abstract class Fido2Module {
  @Binds
  public abstract AuthenticatorDetector bindAuthenticatorDetector(AuthenticatorDetectorImpl impl);

  @Binds
  public abstract Repository bindRepository(AuthenticatorRepository authenticatorRepository);
}
