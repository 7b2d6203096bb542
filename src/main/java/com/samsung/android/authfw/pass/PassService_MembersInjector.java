package com.samsung.android.authfw.pass;

import dagger.MembersInjector;

public
final class PassService_MembersInjector implements MembersInjector<PassService> {
  public PassService_MembersInjector( k7.a_2 mPassOperationProvider) {    this.mPassOperationProvider = mPassOperationProvider;
  }

  public static MembersInjector<PassService> create(
      k7.a_2 mPassOperationProvider) {
    return new PassService_MembersInjector(mPassOperationProvider);
  }

  @java.lang.Override
  public void injectMembers(PassService instance) {
    injectMPassOperation(instance, (PassOperation) mPassOperationProvider.get());
  }

  public static void injectMPassOperation(PassService instance, PassOperation mPassOperation) {
    instance.mPassOperation = mPassOperation;
  }

  private final k7.a_2 mPassOperationProvider;
}
