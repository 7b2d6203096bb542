/*
 * Copies a PresenterFactory into Fido2Activity when Dagger performs member injection:
 * injectMembers pulls a value from the provider on each call and hands it to the static setter.
 */
package com.samsung.android.authfw.fido2.presentation.ui;

import com.samsung.android.authfw.fido2.presentation.presenter.PresenterFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class Fido2Activity_MembersInjector implements MembersInjector<Fido2Activity> {
  private final Provider presenterFactoryProvider;

  public Fido2Activity_MembersInjector(Provider presenterFactoryProvider) {
    this.presenterFactoryProvider = presenterFactoryProvider;
  }

  public static MembersInjector<Fido2Activity> create(
      Provider presenterFactoryProvider) {
    return new Fido2Activity_MembersInjector(presenterFactoryProvider);
  }

  @Override
  public void injectMembers(Fido2Activity instance) {
    injectPresenterFactory(instance, (PresenterFactory) presenterFactoryProvider.get());
  }

  /**
   * Assigns the field directly, so presenterFactory must stay non-private and visible from this
   * package for this to compile.
   */
  public static void injectPresenterFactory(Fido2Activity instance,
      PresenterFactory presenterFactory) {
    instance.presenterFactory = presenterFactory;
  }
}
