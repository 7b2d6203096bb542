/*
 * Fills the three Provider fields of an existing PresenterFactory. An instance keeps three
 * providers, and injectMembers writes all of them into the given factory. Each static inject
 * method writes a single field, and PresenterFactory_Factory.get also calls these methods
 * directly. The writes go straight to the public fields, replace any earlier value, and skip the
 * null check that the PresenterFactory setters make.
 */
package com.samsung.android.authfw.fido2.presentation.presenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PresenterFactory_MembersInjector implements MembersInjector<PresenterFactory> {
  private final Provider<CreateCredentialPresenter> lazyCreateCredentialPresenterProvider;

  private final Provider<RequestCredentialPresenter> lazyRequestCredentialPresenterProvider;

  private final Provider<IsUserVerifyingPlatformAuthenticatorAvailablePresenter> lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider;

  public PresenterFactory_MembersInjector(
      Provider<CreateCredentialPresenter> lazyCreateCredentialPresenterProvider,
      Provider<RequestCredentialPresenter> lazyRequestCredentialPresenterProvider,
      Provider<IsUserVerifyingPlatformAuthenticatorAvailablePresenter> lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider) {
    this.lazyCreateCredentialPresenterProvider = lazyCreateCredentialPresenterProvider;
    this.lazyRequestCredentialPresenterProvider = lazyRequestCredentialPresenterProvider;
    this.lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider = lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider;
  }

  /**
   * Returns the interface type, and each call makes a new injector.
   */
  public static MembersInjector<PresenterFactory> create(
      Provider<CreateCredentialPresenter> lazyCreateCredentialPresenterProvider,
      Provider<RequestCredentialPresenter> lazyRequestCredentialPresenterProvider,
      Provider<IsUserVerifyingPlatformAuthenticatorAvailablePresenter> lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider) {
    return new PresenterFactory_MembersInjector(lazyCreateCredentialPresenterProvider, lazyRequestCredentialPresenterProvider, lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider);
  }

  @Override
  public void injectMembers(PresenterFactory instance) {
    // The three writes are independent of one another, so their order does not matter, but the
    // factory is complete only after all three have run.
    injectLazyCreateCredentialPresenter(instance, lazyCreateCredentialPresenterProvider);
    injectLazyRequestCredentialPresenter(instance, lazyRequestCredentialPresenterProvider);
    injectLazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter(instance, lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider);
  }

  public static void injectLazyCreateCredentialPresenter(PresenterFactory instance,
      Provider<CreateCredentialPresenter> lazyCreateCredentialPresenter) {
    // A null argument is stored as is, and the matching getter throws
    // UninitializedPropertyAccessException the next time it is read.
    instance.lazyCreateCredentialPresenter = lazyCreateCredentialPresenter;
  }

  public static void injectLazyRequestCredentialPresenter(PresenterFactory instance,
      Provider<RequestCredentialPresenter> lazyRequestCredentialPresenter) {
    instance.lazyRequestCredentialPresenter = lazyRequestCredentialPresenter;
  }

  public static void injectLazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter(
      PresenterFactory instance,
      Provider<IsUserVerifyingPlatformAuthenticatorAvailablePresenter> lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter) {
    instance.lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter = lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter;
  }
}
