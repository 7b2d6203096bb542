/*
 * A Dagger-style Provider that builds a PresenterFactory and fills in its three presenter fields.
 * It holds the three presenter providers and passes the providers themselves, not presenters, into
 * each new factory. Presenters are therefore created only later, when
 * PresenterFactory.makePresenter asks for one. get builds a new factory on every call.
 */
package com.samsung.android.authfw.fido2.presentation.presenter;

import javax.inject.Provider;

public final class PresenterFactory_Factory implements Provider<PresenterFactory> {
  private final Provider<CreateCredentialPresenter> lazyCreateCredentialPresenterProvider;

  private final Provider<RequestCredentialPresenter> lazyRequestCredentialPresenterProvider;

  private final Provider<IsUserVerifyingPlatformAuthenticatorAvailablePresenter> lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider;

  public PresenterFactory_Factory(
      Provider<CreateCredentialPresenter> lazyCreateCredentialPresenterProvider,
      Provider<RequestCredentialPresenter> lazyRequestCredentialPresenterProvider,
      Provider<IsUserVerifyingPlatformAuthenticatorAvailablePresenter> lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider) {
    this.lazyCreateCredentialPresenterProvider = lazyCreateCredentialPresenterProvider;
    this.lazyRequestCredentialPresenterProvider = lazyRequestCredentialPresenterProvider;
    this.lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider = lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider;
  }

  @Override
  public PresenterFactory get() {
    // newInstance leaves all three fields null, so the injections below must follow; a getter on a
    // field that was never filled throws.
    PresenterFactory instance = newInstance();
    // Every factory built here gets this same provider reference, so any caching inside that
    // provider applies to all of them.
    PresenterFactory_MembersInjector.injectLazyCreateCredentialPresenter(instance, lazyCreateCredentialPresenterProvider);
    PresenterFactory_MembersInjector.injectLazyRequestCredentialPresenter(instance, lazyRequestCredentialPresenterProvider);
    PresenterFactory_MembersInjector.injectLazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter(instance, lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider);
    return instance;
  }

  public static PresenterFactory_Factory create(
      Provider<CreateCredentialPresenter> lazyCreateCredentialPresenterProvider,
      Provider<RequestCredentialPresenter> lazyRequestCredentialPresenterProvider,
      Provider<IsUserVerifyingPlatformAuthenticatorAvailablePresenter> lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider) {
    return new PresenterFactory_Factory(lazyCreateCredentialPresenterProvider, lazyRequestCredentialPresenterProvider, lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenterProvider);
  }

  /**
   * Uses the no-argument constructor; a factory made by this method alone has no providers until
   * they are injected.
   */
  public static PresenterFactory newInstance() {
    return new PresenterFactory();
  }
}
