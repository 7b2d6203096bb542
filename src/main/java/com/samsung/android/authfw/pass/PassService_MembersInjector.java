/*
 * Dagger member injector for PassService. create wraps a Provider<PassOperation>, and
 * injectMembers fetches one PassOperation from it and assigns it to the service's public
 * mPassOperation field through the static injectMPassOperation.
 */
package com.samsung.android.authfw.pass;

import dagger.MembersInjector;

import javax.inject.Provider;

public
final class PassService_MembersInjector implements MembersInjector<PassService> {
  public PassService_MembersInjector( Provider<PassOperation> mPassOperationProvider) {    this.mPassOperationProvider = mPassOperationProvider;
  }

  public static MembersInjector<PassService> create(
      Provider<PassOperation> mPassOperationProvider) {
    return new PassService_MembersInjector(mPassOperationProvider);
  }

  @java.lang.Override
  public void injectMembers(PassService instance) {
    // get() is called on every injection, so each service instance receives whatever the provider
    // yields at that moment.
    injectMPassOperation(instance, mPassOperationProvider.get());
  }

  public static void injectMPassOperation(PassService instance, PassOperation mPassOperation) {
    instance.mPassOperation = mPassOperation;
  }

  private final Provider<PassOperation> mPassOperationProvider;
}
