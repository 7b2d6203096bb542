/*
 * Builds RequestCredentialPresenter objects from a FragmentActivity provider and a
 * RequestCredential use-case provider. The static create wraps the providers in a factory, and get
 * resolves both on every call and passes them to newInstance, so each call returns a new
 * presenter.
 */
package com.samsung.android.authfw.fido2.presentation.presenter;

import androidx.fragment.app.FragmentActivity;

import com.samsung.android.authfw.fido2.domain.interactor.RequestCredential;

import javax.inject.Provider;

public final class RequestCredentialPresenter_Factory implements Provider<RequestCredentialPresenter> {
  private final Provider<FragmentActivity> activityProvider;

  private final Provider<RequestCredential> useCaseProvider;

  public RequestCredentialPresenter_Factory(Provider<FragmentActivity> activityProvider,
      Provider<RequestCredential> useCaseProvider) {
    this.activityProvider = activityProvider;
    this.useCaseProvider = useCaseProvider;
  }

  @Override
  public RequestCredentialPresenter get() {
    // Neither result is cached, so both providers are asked again on every call, activity first.
    return newInstance(activityProvider.get(), useCaseProvider.get());
  }

  public static RequestCredentialPresenter_Factory create(
      Provider<FragmentActivity> activityProvider, Provider<RequestCredential> useCaseProvider) {
    return new RequestCredentialPresenter_Factory(activityProvider, useCaseProvider);
  }

  public static RequestCredentialPresenter newInstance(FragmentActivity activity,
      RequestCredential useCase) {
    return new RequestCredentialPresenter(activity, useCase);
  }
}
