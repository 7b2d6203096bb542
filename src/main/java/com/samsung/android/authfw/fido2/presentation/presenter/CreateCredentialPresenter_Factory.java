/*
 * Builds CreateCredentialPresenter objects from two injected providers, one for the
 * FragmentActivity and one for the CreateCredential use case. The static create wraps the
 * providers in a factory, and get resolves both on every call and hands them to newInstance, so
 * each call yields a new presenter.
 */
package com.samsung.android.authfw.fido2.presentation.presenter;

import androidx.fragment.app.FragmentActivity;

import com.samsung.android.authfw.fido2.domain.interactor.CreateCredential;

import javax.inject.Provider;

public final class CreateCredentialPresenter_Factory implements Provider<CreateCredentialPresenter> {
  private final Provider<FragmentActivity> activityProvider;

  private final Provider<CreateCredential> useCaseProvider;

  public CreateCredentialPresenter_Factory(Provider<FragmentActivity> activityProvider,
      Provider<CreateCredential> useCaseProvider) {
    this.activityProvider = activityProvider;
    this.useCaseProvider = useCaseProvider;
  }

  @Override
  public CreateCredentialPresenter get() {
    // Java evaluates arguments left to right, so the activity is obtained before the use case;
    // nothing here caches either one.
    return newInstance(activityProvider.get(), useCaseProvider.get());
  }

  public static CreateCredentialPresenter_Factory create(
      Provider<FragmentActivity> activityProvider, Provider<CreateCredential> useCaseProvider) {
    return new CreateCredentialPresenter_Factory(activityProvider, useCaseProvider);
  }

  public static CreateCredentialPresenter newInstance(FragmentActivity activity,
      CreateCredential useCase) {
    return new CreateCredentialPresenter(activity, useCase);
  }
}
