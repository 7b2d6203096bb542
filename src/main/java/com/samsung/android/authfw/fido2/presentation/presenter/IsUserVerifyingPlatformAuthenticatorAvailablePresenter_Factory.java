/*
 * Builds IsUserVerifyingPlatformAuthenticatorAvailablePresenter objects from a Context provider
 * and a use-case provider. The static create wraps the providers in a factory, and get resolves
 * both on every call and passes them to newInstance, so every call returns a fresh presenter.
 * Whether the context and use case are shared across presenters depends on the providers.
 */
package com.samsung.android.authfw.fido2.presentation.presenter;

import android.content.Context;

import com.samsung.android.authfw.fido2.domain.interactor.IsUserVerifyingPlatformAuthenticatorAvailable;

import javax.inject.Provider;

public final class IsUserVerifyingPlatformAuthenticatorAvailablePresenter_Factory implements Provider<IsUserVerifyingPlatformAuthenticatorAvailablePresenter> {
  private final Provider<Context> contextProvider;

  private final Provider<IsUserVerifyingPlatformAuthenticatorAvailable> useCaseProvider;

  public IsUserVerifyingPlatformAuthenticatorAvailablePresenter_Factory(
      Provider<Context> contextProvider,
      Provider<IsUserVerifyingPlatformAuthenticatorAvailable> useCaseProvider) {
    this.contextProvider = contextProvider;
    this.useCaseProvider = useCaseProvider;
  }

  @Override
  public IsUserVerifyingPlatformAuthenticatorAvailablePresenter get() {
    // The context is resolved before the use case, and both are requested again on each call.
    return newInstance(contextProvider.get(), useCaseProvider.get());
  }

  public static IsUserVerifyingPlatformAuthenticatorAvailablePresenter_Factory create(
      Provider<Context> contextProvider,
      Provider<IsUserVerifyingPlatformAuthenticatorAvailable> useCaseProvider) {
    return new IsUserVerifyingPlatformAuthenticatorAvailablePresenter_Factory(contextProvider, useCaseProvider);
  }

  /**
   * Lets callers build a presenter directly from ready objects without any providers.
   */
  public static IsUserVerifyingPlatformAuthenticatorAvailablePresenter newInstance(Context context,
      IsUserVerifyingPlatformAuthenticatorAvailable useCase) {
    return new IsUserVerifyingPlatformAuthenticatorAvailablePresenter(context, useCase);
  }
}
