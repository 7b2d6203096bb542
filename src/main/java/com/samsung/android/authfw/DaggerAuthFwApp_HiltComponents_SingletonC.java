/*
 * Assembles the application's object graph as a tree of components. A singleton root is built from
 * modules, and child builders create activity-retained, activity, fragment, view, view-model and
 * service components, each receiving references to its parents. Each component holds Provider
 * fields backed by a SwitchingProvider keyed by an integer id, mostly wrapped in DoubleCheck so
 * each object is built once per component instance. Nothing is constructed until a provider's
 * get() runs; the id switch then builds the object from sibling or parent providers. The root must
 * exist before any child, and only Fido2Activity and PassService receive injected members.
 */
package com.samsung.android.authfw;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import com.samsung.android.authfw.asm.service.AsmService;
import com.samsung.android.authfw.common.appupdate.TaUpdateManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BiometricsManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.KeyProvisioningManager;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference;
import com.samsung.android.authfw.crosscuttingconcern.interfaces.trustzone.TrustZoneApplication;
import com.samsung.android.authfw.di.ApplicationProvideModule;
import com.samsung.android.authfw.di.ApplicationProvideModule_ProvideBiometricsManagerFactory;
import com.samsung.android.authfw.di.ApplicationProvideModule_ProvideSamsungExperienceFactory;
import com.samsung.android.authfw.di.StorageModule;
import com.samsung.android.authfw.di.StorageModule_ProvideAsmPreferenceFactory;
import com.samsung.android.authfw.di.StorageModule_ProvideKeyHandlePreferenceFactory;
import com.samsung.android.authfw.ext.ta.TzApplication;
import com.samsung.android.authfw.ext.ta.authservice.AuthService;
import com.samsung.android.authfw.ext.ta.authservice.TzAppWrapper;
import com.samsung.android.authfw.ext.ta.di.module.TrustZoneConnectionModule;
import com.samsung.android.authfw.ext.ta.di.module.TrustZoneConnectionModule_ProvideTzAppFactory;
import com.samsung.android.authfw.ext.ta.di.module.TrustZoneConnectionModule_ProviderAuthServiceAgentFactory;
import com.samsung.android.authfw.ext.ta.update.TaUpdateManagerWrapper;
import com.samsung.android.authfw.ext.ta.update.TrustedAppUpdater;
import com.samsung.android.authfw.fido2.biometric.Biometric;
import com.samsung.android.authfw.fido2.biometric.prompt.BiometricPrompt;
import com.samsung.android.authfw.fido2.domain.authenticator.AuthenticatorDetector;
import com.samsung.android.authfw.fido2.domain.interactor.ClientExtensionProcess;
import com.samsung.android.authfw.fido2.domain.interactor.CreateCredential;
import com.samsung.android.authfw.fido2.domain.interactor.IsUserVerifyingPlatformAuthenticatorAvailable;
import com.samsung.android.authfw.fido2.domain.interactor.RequestCredential;
import com.samsung.android.authfw.fido2.ext.authenticator.detector.AuthenticatorDetectorImpl;
import com.samsung.android.authfw.fido2.ext.authenticator.noneasf.NoneAsfAuthenticator;
import com.samsung.android.authfw.fido2.ext.authenticator.packed.TzAuthenticator;
import com.samsung.android.authfw.fido2.ext.authenticator.repository.Repository;
import com.samsung.android.authfw.fido2.ext.storage.database.AuthenticatorRepository;
import com.samsung.android.authfw.fido2.presentation.presenter.CreateCredentialPresenter;
import com.samsung.android.authfw.fido2.presentation.presenter.IsUserVerifyingPlatformAuthenticatorAvailablePresenter;
import com.samsung.android.authfw.fido2.presentation.presenter.PresenterFactory;
import com.samsung.android.authfw.fido2.presentation.presenter.PresenterFactory_Factory;
import com.samsung.android.authfw.fido2.presentation.presenter.PresenterFactory_MembersInjector;
import com.samsung.android.authfw.fido2.presentation.presenter.RequestCredentialPresenter;
import com.samsung.android.authfw.fido2.presentation.ui.Fido2Activity;
import com.samsung.android.authfw.fido2.presentation.ui.Fido2Activity_MembersInjector;
import com.samsung.android.authfw.kpm.SamsungKeyProvisioningManager;
import com.samsung.android.authfw.kpm.repository.AsmKeyHandleRepository;
import com.samsung.android.authfw.kpm.repository.KeyHandleRepository;
import com.samsung.android.authfw.kpm.skpm.SkpmOperation;
import com.samsung.android.authfw.kpm.skpm.SkpmService;
import com.samsung.android.authfw.pass.PassOperation;
import com.samsung.android.authfw.pass.PassOperation_Factory;
import com.samsung.android.authfw.pass.PassService;
import com.samsung.android.authfw.pass.PassService_MembersInjector;
import com.samsung.android.authfw.pass.kpm.KeyManager;
import com.samsung.android.authfw.trustzone.TzApp;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Set;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;

import app.trusted.AuthManager;

import javax.inject.Provider;

/**
 * Holds only static entry points and cannot be instantiated; callers start from builder().
 */
public final class DaggerAuthFwApp_HiltComponents_SingletonC {
  private DaggerAuthFwApp_HiltComponents_SingletonC() {
  }

  /**
   * Each call returns a fresh Builder with no modules set, so separate calls produce independent
   * singleton graphs, each with its own cached objects.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects module instances for the root component; only the application context module is
   * mandatory, and the others fall back to defaults in build().
   */
  public static final class Builder {
    /**
     * Required: build() fails if this is still null, because every Context-taking provider in the
     * root reads it.
     */
    private ApplicationContextModule applicationContextModule;

    private ApplicationProvideModule applicationProvideModule;

    private TrustZoneConnectionModule trustZoneConnectionModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // Calling getClass() on the argument throws a NullPointerException when it is null, so a
      // null module is rejected at the setter rather than at build time; the other setters use the
      // same check.
      applicationContextModule.getClass();
      this.applicationContextModule = applicationContextModule;
      return this;
    }

    public Builder applicationProvideModule(ApplicationProvideModule applicationProvideModule) {
      applicationProvideModule.getClass();
      this.applicationProvideModule = applicationProvideModule;
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder storageModule(StorageModule storageModule) {
      // The argument is only null-checked and dropped. The storage preferences in ids 16 and 18
      // come from static factory calls that take just a Context, so no StorageModule instance is
      // ever read.
      storageModule.getClass();
      return this;
    }

    public Builder trustZoneConnectionModule(TrustZoneConnectionModule trustZoneConnectionModule) {
      trustZoneConnectionModule.getClass();
      this.trustZoneConnectionModule = trustZoneConnectionModule;
      return this;
    }

    @Deprecated
    public Builder hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule(
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule fragmentGetContextFixModule) {
      // Any call throws a NullPointerException, so this module can never be supplied through the
      // builder.
      throw null;
    }

    public AuthFwApp_HiltComponents.SingletonC build() {
      // Throws an IllegalStateException naming ApplicationContextModule when
      // applicationContextModule(...) was never called.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // The other two modules are optional; when absent a default instance is created, so the root
      // always holds non-null module references for ids 8 through 12.
      if (applicationProvideModule == null) {
        this.applicationProvideModule = new ApplicationProvideModule();
      }
      if (trustZoneConnectionModule == null) {
        this.trustZoneConnectionModule = new TrustZoneConnectionModule();
      }
      // The root's constructor sets up providers but builds no objects; construction happens on
      // the first get() of each provider.
      return new SingletonCImpl(applicationContextModule, applicationProvideModule, trustZoneConnectionModule);
    }
  }

  /**
   * Builds the activity-retained component; it needs only the root and takes no runtime arguments.
   */
  public static final class ActivityRetainedCBuilder implements AuthFwApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public AuthFwApp_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl(singletonCImpl);
    }
  }

  /**
   * Builds an activity component from the root, the retained parent and the Activity supplied at
   * runtime; activity(...) must be called before build().
   */
  public static final class ActivityCBuilder implements AuthFwApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      activity.getClass();
      this.activity = activity;
      return this;
    }

    @Override
    public AuthFwApp_HiltComponents.ActivityC build() {
      // Fails with an IllegalStateException if activity(...) was never called; a null argument was
      // already rejected by the setter.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Carries all three ancestor components so the fragment component, and views built beneath it,
   * can reach every enclosing scope.
   */
  public static final class FragmentCBuilder implements AuthFwApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      fragment.getClass();
      this.fragment = fragment;
      return this;
    }

    @Override
    public AuthFwApp_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Builds a view component under a fragment; all four ancestors are passed down, although the
   * resulting component keeps only the root.
   */
  public static final class ViewWithFragmentCBuilder implements AuthFwApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      view.getClass();
      this.view = view;
      return this;
    }

    @Override
    public AuthFwApp_HiltComponents.ViewWithFragmentC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Same as the fragment-bound view builder but parented directly on an activity, with no fragment
   * in the chain.
   */
  public static final class ViewCBuilder implements AuthFwApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      view.getClass();
      this.view = view;
      return this;
    }

    @Override
    public AuthFwApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Requires both the SavedStateHandle and the ViewModelLifecycle before it will build.
   */
  public static final class ViewModelCBuilder implements AuthFwApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      handle.getClass();
      this.savedStateHandle = handle;
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      viewModelLifecycle.getClass();
      this.viewModelLifecycle = viewModelLifecycle;
      return this;
    }

    @Override
    public AuthFwApp_HiltComponents.ViewModelC build() {
      // Checks run in order, so when both values are missing the error names SavedStateHandle.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Service components hang directly off the root, so they share singleton objects but see nothing
   * from activity scopes.
   */
  public static final class ServiceCBuilder implements AuthFwApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      service.getClass();
      this.service = service;
      return this;
    }

    @Override
    public AuthFwApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Exposes no bindings of its own; the view passed at creation is not stored.
   */
  public static final class ViewWithFragmentCImpl extends AuthFwApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Fragment component that adds no bindings; it forwards view-model lookup to its activity and
   * creates view components beneath itself.
   */
  public static final class FragmentCImpl extends AuthFwApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Delegating keeps fragments on the same empty view-model key set and builder as the enclosing
     * activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Passes this fragment component as the parent so views created inside it carry the fragment's
     * chain.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Activity-bound view component with no bindings; the view argument is not kept.
   */
  public static final class ViewCImpl extends AuthFwApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        View viewParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Per-activity component that supplies the presenters to Fido2Activity. Each presenter provider
   * is cached per component, so one activity component yields at most one instance of each
   * presenter. All of them share the root's authenticator detector and biometric prompt.
   */
  public static final class ActivityCImpl extends AuthFwApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    /**
     * Read directly by SwitchingProvider cases 1 and 3; case 1 casts it to FragmentActivity, case
     * 3 uses it as a plain Activity.
     */
    private final Activity activity;

    /**
     * The provider fields are filled by initialize() during construction and read only inside
     * SwitchingProvider.get(), so they are set before any lookup can happen.
     */
    private Provider provideFragmentActivityProvider;

    private Provider createCredentialPresenterProvider;

    private Provider requestCredentialPresenterProvider;

    private Provider isUserVerifyingPlatformAuthenticatorAvailablePresenterProvider;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activity = activityParam;

      // Must run in the constructor so the provider fields exist before injectFido2Activity or any
      // child builder reads them.
      initialize(activityParam);

    }

    /**
     * Builds a new use case on each call with a fresh ClientExtensionProcess. It is called only
     * from the cached presenter provider id 0, so in practice one instance is made per activity
     * component. The detector comes from the root's cached provider and is shared across all
     * activities.
     */
    private CreateCredential createCredential() {
      return new CreateCredential((AuthenticatorDetector) singletonCImpl.authenticatorDetectorImplProvider.get(), new ClientExtensionProcess());
    }

    /**
     * Same pattern as createCredential(), used by presenter id 2; both use cases hold the same
     * root-scoped detector instance.
     */
    private RequestCredential requestCredential() {
      return new RequestCredential((AuthenticatorDetector) singletonCImpl.authenticatorDetectorImplProvider.get(), new ClientExtensionProcess());
    }

    /**
     * Passes the root's cached biometric prompt, cast to the Biometric interface the use case
     * takes.
     */
    private IsUserVerifyingPlatformAuthenticatorAvailable isUserVerifyingPlatformAuthenticatorAvailable(
        ) {
      return new IsUserVerifyingPlatformAuthenticatorAvailable((Biometric) singletonCImpl.biometricPromptProvider.get());
    }

    /**
     * The order of the assignments below does not matter: SwitchingProvider reads sibling fields
     * only inside get(), after initialize() has returned. For example, presenter id 0 calls get()
     * on the FragmentActivity provider, which by then is always set.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Activity activityParam) {
      Provider fragmentActivityProvider = new SwitchingProvider<FragmentActivity>(singletonCImpl, activityRetainedCImpl, activityCImpl, 1);
      // wrap in a single-check provider unless it already caches
      fragmentActivityProvider = SingleCheck.provider(fragmentActivityProvider);
      this.provideFragmentActivityProvider = fragmentActivityProvider;
      // DoubleCheck caches the first result under a lock, so concurrent first calls still yield
      // one presenter; the FragmentActivity provider above uses the lighter SingleCheck.
      this.createCredentialPresenterProvider = DoubleCheck.provider(new SwitchingProvider<CreateCredentialPresenter>(singletonCImpl, activityRetainedCImpl, activityCImpl, 0));
      this.requestCredentialPresenterProvider = DoubleCheck.provider(new SwitchingProvider<RequestCredentialPresenter>(singletonCImpl, activityRetainedCImpl, activityCImpl, 2));
      this.isUserVerifyingPlatformAuthenticatorAvailablePresenterProvider = DoubleCheck.provider(new SwitchingProvider<IsUserVerifyingPlatformAuthenticatorAvailablePresenter>(singletonCImpl, activityRetainedCImpl, activityCImpl, 3));
    }

    /**
     * Hands the activity a PresenterFactory whose three slots hold this component's cached
     * providers, not built presenters, so presenters are created only when something calls get()
     * on them.
     */
    @Override
    public void injectFido2Activity(Fido2Activity fido2Activity) {
      injectFido2Activity2(fido2Activity);
    }

    /**
     * Returns a factory built with an empty key set and a new view-model builder, so no view
     * models are registered for this activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
          ImmutableSet.of(),
          new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Empty, matching the empty key set above and the empty map in ViewModelCImpl.
     */
    @Override
    public Set<String> getViewModelKeys() {
      return ImmutableSet.of();
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Sets only the presenter factory; a new PresenterFactory is made on each injection, but its
     * providers are the component's shared cached ones.
     */
    private Fido2Activity injectFido2Activity2(Fido2Activity instance) {
      Fido2Activity_MembersInjector.injectPresenterFactory(instance, presenterFactory());
      return instance;
    }

    private PresenterFactory presenterFactory() {
      return injectPresenterFactory(PresenterFactory_Factory.newInstance());
    }

    /**
     * All three lazy slots point at the same DoubleCheck providers, so two factories from one
     * activity component hand out the same presenter instances.
     */
    private PresenterFactory injectPresenterFactory(PresenterFactory instance) {
      PresenterFactory_MembersInjector.injectLazyCreateCredentialPresenter(instance, createCredentialPresenterProvider);
      PresenterFactory_MembersInjector.injectLazyRequestCredentialPresenter(instance, requestCredentialPresenterProvider);
      PresenterFactory_MembersInjector.injectLazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter(instance, isUserVerifyingPlatformAuthenticatorAvailablePresenterProvider);
      return instance;
    }

    /**
     * Builds activity-scoped objects by id: 0 is the create presenter, 1 the FragmentActivity, 2
     * the request presenter and 3 the availability presenter.
     */
    public static final class SwitchingProvider<T> implements Provider {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // An id outside 0 to 3 reaches the default branch and throws an AssertionError carrying
        // the id.
        switch (id) {
          case 0: // com.samsung.android.authfw.fido2.presentation.presenter.CreateCredentialPresenter 
          return (T) new CreateCredentialPresenter((FragmentActivity) activityCImpl.provideFragmentActivityProvider.get(), activityCImpl.createCredential());

          // Converts the stored Activity to a FragmentActivity for presenters 0 and 2.
          case 1: { // androidx.fragment.app.FragmentActivity 
            Activity activity = activityCImpl.activity;
            // The cast throws ClassCastException when the host is not a FragmentActivity; it is
            // caught and rethrown as IllegalStateException whose message includes the activity.
            try {
              activity = (FragmentActivity) activity;
            } catch (ClassCastException e) {
              throw new IllegalStateException("Expected activity to be a FragmentActivity: " + activity, e);
            }
            // Throws a NullPointerException if the value is null, since a provided value must not
            // be null.
            Preconditions.checkNotNullFromProvides(activity);
            return (T) activity;
          }

          case 2: // com.samsung.android.authfw.fido2.presentation.presenter.RequestCredentialPresenter 
          return (T) new RequestCredentialPresenter((FragmentActivity) activityCImpl.provideFragmentActivityProvider.get(), activityCImpl.requestCredential());

          // Unlike ids 0 and 2, this presenter takes the Activity as is, so it does not depend on
          // the cast in case 1.
          case 3: // com.samsung.android.authfw.fido2.presentation.presenter.IsUserVerifyingPlatformAuthenticatorAvailablePresenter 
          return (T) new IsUserVerifyingPlatformAuthenticatorAvailablePresenter(activityCImpl.activity, activityCImpl.isUserVerifyingPlatformAuthenticatorAvailable());

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * View-model component with no bindings; the SavedStateHandle and lifecycle are checked by its
   * builder and not stored here.
   */
  public static final class ViewModelCImpl extends AuthFwApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Empty map, so a lookup of any view-model key finds nothing in this graph.
     */
    @Override
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      return ImmutableMap.of();
    }
  }

  /**
   * Holds one lifecycle object per retained component; every activity component built from it
   * shares that parent.
   */
  public static final class ActivityRetainedCImpl extends AuthFwApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private Provider provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;

      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // DoubleCheck makes getActivityRetainedLifecycle() return the same RetainedLifecycleImpl on
      // every call for this component.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Returns the cached object, the same instance for the life of this retained component.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (ActivityRetainedLifecycle) provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Only id 0 exists here; any other id throws an AssertionError.
     */
    public static final class SwitchingProvider<T> implements Provider {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // activity-retained lifecycle 
          return (T) new RetainedLifecycleImpl();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-service component: PassService gets a PassOperation whose KeyManager wraps the root's key
   * provisioning manager. Both are cached for the life of this component.
   */
  public static final class ServiceCImpl extends AuthFwApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private Provider keyManagerProvider;

    private Provider passOperationProvider;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(serviceParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final Service serviceParam) {
      // keyManagerProvider is set first, but the order is not required, since id 0 reads it only
      // when get() runs.
      this.keyManagerProvider = DoubleCheck.provider(new SwitchingProvider<KeyManager>(singletonCImpl, serviceCImpl, 1));
      this.passOperationProvider = DoubleCheck.provider(new SwitchingProvider<PassOperation>(singletonCImpl, serviceCImpl, 0));

    }

    @Override
    public void injectAsmService(AsmService asmService) {
    }

    @Override
    public void injectPassService(PassService passService) {
      injectPassService2(passService);
    }

    /**
     * Sets the operation field on the service; injecting several services from one component gives
     * them the same cached PassOperation.
     */
    private PassService injectPassService2(PassService instance) {
      PassService_MembersInjector.injectMPassOperation(instance, (PassOperation) passOperationProvider.get());
      return instance;
    }

    /**
     * Builds service-scoped objects by id: 0 is PassOperation and 1 is KeyManager; any other id
     * throws an AssertionError.
     */
    public static final class SwitchingProvider<T> implements Provider {
      private final SingletonCImpl singletonCImpl;

      private final ServiceCImpl serviceCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ServiceCImpl serviceCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.serviceCImpl = serviceCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: { // com.samsung.android.authfw.pass.PassOperation 
            // Reads the application Context from the root's module and null-checks it before
            // passing it on with this component's cached KeyManager.
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) PassOperation_Factory.newInstance(context, (KeyManager) serviceCImpl.keyManagerProvider.get());
          }

          case 1: // com.samsung.android.authfw.pass.kpm.KeyManager 
          // The provisioning manager comes from the root's cached provider, so the KeyManager of
          // every service component wraps the same instance.
          return (T) new KeyManager((KeyProvisioningManager) singletonCImpl.samsungKeyProvisioningManagerProvider.get());

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Root component holding application-wide providers. Each is cached by DoubleCheck, so every
   * child component and every call sees one instance per root. Ids are assigned by the switch
   * below, not by field order.
   */
  public static final class SingletonCImpl extends AuthFwApp_HiltComponents.SingletonC {
    private final ApplicationProvideModule applicationProvideModule;

    private final ApplicationContextModule applicationContextModule;

    private final SingletonCImpl singletonCImpl = this;

    /**
     * Kept so ids 8, 11 and 12 can call its provider methods; the Builder guarantees it is
     * non-null.
     */
    private final TrustZoneConnectionModule trustZoneConnectionModule;

    private Provider provideSamsungExperienceProvider;

    private Provider provideBiometricsManagerProvider;

    private Provider biometricPromptProvider;

    private Provider authenticatorRepositoryProvider;

    private Provider noneAsfAuthenticatorProvider;

    private Provider providerTaUpdateManagerProvider;

    private Provider taUpdateManagerWrapperProvider;

    private Provider provideTzAppProvider;

    private Provider providerAuthServiceAgentProvider;

    private Provider tzAppWrapperProvider;

    private Provider tzApplicationProvider;

    private Provider skpmServiceProvider;

    private Provider keyHandleRepositoryProvider;

    /**
     * There are two Preference providers, ids 16 and 18. They are told apart by field, not by
     * type, and each backs a different repository.
     */
    private Provider provideKeyHandlePreferenceProvider;

    private Provider asmKeyHandleRepositoryProvider;

    private Provider provideAsmPreferenceProvider;

    private Provider samsungKeyProvisioningManagerProvider;

    private Provider tzAuthenticatorProvider;

    private Provider authenticatorDetectorImplProvider;

    /**
     * Stores the modules before initialize(), so provider lookups, which read these fields lazily,
     * find them set.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam,
        ApplicationProvideModule applicationProvideModuleParam,
        TrustZoneConnectionModule trustZoneConnectionModuleParam) {
      this.applicationProvideModule = applicationProvideModuleParam;
      this.applicationContextModule = applicationContextModuleParam;
      this.trustZoneConnectionModule = trustZoneConnectionModuleParam;
      initialize(applicationContextModuleParam, applicationProvideModuleParam, trustZoneConnectionModuleParam);

    }

    /**
     * Builds a new SkpmOperation per call from the cached service and TzApplication. Only id 13
     * calls it, and that provider is cached, so one operation backs the manager.
     */
    private SkpmOperation skpmOperation() {
      return new SkpmOperation((SkpmService) skpmServiceProvider.get(), (TrustZoneApplication) tzApplicationProvider.get());
    }

    /**
     * Assignments here only wrap providers and construct no dependency, so field order carries no
     * meaning.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam,
        final ApplicationProvideModule applicationProvideModuleParam,
        final TrustZoneConnectionModule trustZoneConnectionModuleParam) {
      this.provideSamsungExperienceProvider = DoubleCheck.provider(new SwitchingProvider<SamsungExperience>(singletonCImpl, 9));
      this.provideBiometricsManagerProvider = DoubleCheck.provider(new SwitchingProvider<BiometricsManager>(singletonCImpl, 10));
      this.biometricPromptProvider = DoubleCheck.provider(new SwitchingProvider<BiometricPrompt>(singletonCImpl, 2));
      this.authenticatorRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AuthenticatorRepository>(singletonCImpl, 3));
      this.noneAsfAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<NoneAsfAuthenticator>(singletonCImpl, 1));
      this.providerTaUpdateManagerProvider = DoubleCheck.provider(new SwitchingProvider<TaUpdateManager>(singletonCImpl, 8));
      this.taUpdateManagerWrapperProvider = DoubleCheck.provider(new SwitchingProvider<TaUpdateManagerWrapper>(singletonCImpl, 7));
      this.provideTzAppProvider = DoubleCheck.provider(new SwitchingProvider<TzApp>(singletonCImpl, 11));
      this.providerAuthServiceAgentProvider = DoubleCheck.provider(new SwitchingProvider<AuthManager>(singletonCImpl, 12));
      this.tzAppWrapperProvider = DoubleCheck.provider(new SwitchingProvider<TzAppWrapper>(singletonCImpl, 6));
      this.tzApplicationProvider = DoubleCheck.provider(new SwitchingProvider<TzApplication>(singletonCImpl, 5));
      this.skpmServiceProvider = DoubleCheck.provider(new SwitchingProvider<SkpmService>(singletonCImpl, 14));
      this.provideKeyHandlePreferenceProvider = DoubleCheck.provider(new SwitchingProvider<Preference>(singletonCImpl, 16));
      this.keyHandleRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<KeyHandleRepository>(singletonCImpl, 15));
      this.provideAsmPreferenceProvider = DoubleCheck.provider(new SwitchingProvider<Preference>(singletonCImpl, 18));
      this.asmKeyHandleRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AsmKeyHandleRepository>(singletonCImpl, 17));
      this.samsungKeyProvisioningManagerProvider = DoubleCheck.provider(new SwitchingProvider<SamsungKeyProvisioningManager>(singletonCImpl, 13));
      this.tzAuthenticatorProvider = DoubleCheck.provider(new SwitchingProvider<TzAuthenticator>(singletonCImpl, 4));
      // The first get() here runs id 0, which pulls id 1 (needing 2 and 3) and then id 4. Id 4
      // pulls 5, then 6, which pulls 7, 8 (with 9 and 10), 11 and 12, then reuses 2 and 3 and
      // builds 13. Id 13 calls skpmOperation() (14 plus the cached 5), then 15 (16) and 17 (18).
      // Each id is built once; later requests are cache hits.
      this.authenticatorDetectorImplProvider = DoubleCheck.provider(new SwitchingProvider<AuthenticatorDetectorImpl>(singletonCImpl, 0));
    }

    @Override
    public void injectAuthFwApp(AuthFwApp authFwApp) {
    }

    /**
     * Contributes no values to the flag set, so the library's default behaviour applies.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return ImmutableSet.of();
    }

    /**
     * Each call makes a new builder, and so a new retained component with its own lifecycle
     * object.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Each service component built from this has its own PassOperation and KeyManager but shares
      // the root's objects.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Central switch for root-scoped objects, ids 0 to 18. Dependencies are fetched through the
     * root's cached providers, so shared objects such as the biometric prompt (2) and the
     * repository (3) are reused by ids 1 and 4.
     */
    public static final class SwitchingProvider<T> implements Provider {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // com.samsung.android.authfw.fido2.ext.authenticator.detector.AuthenticatorDetectorImpl 
          // Both authenticators come from cached providers, so the detector and any other holder
          // see the same instances.
          return (T) new AuthenticatorDetectorImpl((NoneAsfAuthenticator) singletonCImpl.noneAsfAuthenticatorProvider.get(), (TzAuthenticator) singletonCImpl.tzAuthenticatorProvider.get());

          case 1: // com.samsung.android.authfw.fido2.ext.authenticator.noneasf.NoneAsfAuthenticator 
          return (T) new NoneAsfAuthenticator((Biometric) singletonCImpl.biometricPromptProvider.get(), (Repository) singletonCImpl.authenticatorRepositoryProvider.get());

          // Context-taking cases fetch the application Context from the module and null-check it;
          // the cache around each case means this runs once per id.
          case 2: { // com.samsung.android.authfw.fido2.biometric.prompt.BiometricPrompt 
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new BiometricPrompt(context);
          }

          case 3: { // com.samsung.android.authfw.fido2.ext.storage.database.AuthenticatorRepository 
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new AuthenticatorRepository(context);
          }

          case 4: // com.samsung.android.authfw.fido2.ext.authenticator.packed.TzAuthenticator 
          // Arguments are evaluated left to right, so id 5 and its chain finish before id 13, and
          // skpmOperation() then reuses the cached TzApplication.
          return (T) new TzAuthenticator((TrustZoneApplication) singletonCImpl.tzApplicationProvider.get(), (Biometric) singletonCImpl.biometricPromptProvider.get(), (Repository) singletonCImpl.authenticatorRepositoryProvider.get(), (KeyProvisioningManager) singletonCImpl.samsungKeyProvisioningManagerProvider.get());

          case 5: // com.samsung.android.authfw.ext.ta.TzApplication 
          return (T) new TzApplication((AuthService) singletonCImpl.tzAppWrapperProvider.get());

          case 6: // com.samsung.android.authfw.ext.ta.authservice.TzAppWrapper 
          // Combines three independent sources: the update wrapper (7), the module's TzApp (11)
          // and the AuthManager agent (12).
          return (T) new TzAppWrapper((TrustedAppUpdater) singletonCImpl.taUpdateManagerWrapperProvider.get(), (TzApp) singletonCImpl.provideTzAppProvider.get(), (AuthManager) singletonCImpl.providerAuthServiceAgentProvider.get());

          case 7: // com.samsung.android.authfw.ext.ta.update.TaUpdateManagerWrapper 
          return (T) new TaUpdateManagerWrapper((TaUpdateManager) singletonCImpl.providerTaUpdateManagerProvider.get());

          case 8: { // com.samsung.android.authfw.common.appupdate.TaUpdateManager 
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Uses the module instance set or defaulted by the Builder; ids 9 and 10 are cached,
            // and id 11 reuses the same id 9 instance.
            return (T) singletonCImpl.trustZoneConnectionModule.providerTaUpdateManager(context, (SamsungExperience) singletonCImpl.provideSamsungExperienceProvider.get(), (BiometricsManager) singletonCImpl.provideBiometricsManagerProvider.get());
          }

          case 9: { // com.samsung.android.authfw.crosscuttingconcern.interfaces.platform.SamsungExperience 
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) ApplicationProvideModule_ProvideSamsungExperienceFactory.provideSamsungExperience(singletonCImpl.applicationProvideModule, context);
          }

          case 10: // com.samsung.android.authfw.crosscuttingconcern.interfaces.biometrics.BiometricsManager 
          // Needs no Context; only the application provide module is passed.
          return (T) ApplicationProvideModule_ProvideBiometricsManagerFactory.provideBiometricsManager(singletonCImpl.applicationProvideModule);

          case 11: { // com.samsung.android.authfw.trustzone.TzApp 
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) TrustZoneConnectionModule_ProvideTzAppFactory.provideTzApp(singletonCImpl.trustZoneConnectionModule, context, (SamsungExperience) singletonCImpl.provideSamsungExperienceProvider.get());
          }

          case 12: { // auth service agent 
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Returns an AuthManager from the trust-zone module; it is cached like the rest, so id
            // 6 gets one agent per root.
            return (T) TrustZoneConnectionModule_ProviderAuthServiceAgentFactory.providerAuthServiceAgent(singletonCImpl.trustZoneConnectionModule, context);
          }

          case 13: // com.samsung.android.authfw.kpm.SamsungKeyProvisioningManager 
          // The manager and its operation are made once per root. Id 4 and the service-scope
          // KeyManager both use this instance.
          return (T) new SamsungKeyProvisioningManager(singletonCImpl.skpmOperation(), (KeyHandleRepository) singletonCImpl.keyHandleRepositoryProvider.get(), (AsmKeyHandleRepository) singletonCImpl.asmKeyHandleRepositoryProvider.get());

          case 14: { // com.samsung.android.authfw.kpm.skpm.SkpmService 
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            return (T) new SkpmService(context);
          }

          case 15: // com.samsung.android.authfw.kpm.repository.KeyHandleRepository 
          return (T) new KeyHandleRepository((Preference) singletonCImpl.provideKeyHandlePreferenceProvider.get());

          case 16: { // com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference 
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // Key-handle preference, consumed only by id 15.
            return (T) StorageModule_ProvideKeyHandlePreferenceFactory.provideKeyHandlePreference(context);
          }

          case 17: // com.samsung.android.authfw.kpm.repository.AsmKeyHandleRepository 
          return (T) new AsmKeyHandleRepository((Preference) singletonCImpl.provideAsmPreferenceProvider.get());

          case 18: { // com.samsung.android.authfw.crosscuttingconcern.interfaces.storage.Preference 
            Context context = ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
            Preconditions.checkNotNullFromProvides(context);
            // A separate preference for id 17, distinct from id 16 although both have type
            // Preference.
            return (T) StorageModule_ProvideAsmPreferenceFactory.provideAsmPreference(context);
          }

          // Ids outside 0 to 18 throw an AssertionError carrying the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
