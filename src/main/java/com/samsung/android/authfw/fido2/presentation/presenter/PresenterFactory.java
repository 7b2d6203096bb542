/*
 * Maps an OpCode to the presenter that handles it. Three Provider fields hold one source for each
 * presenter kind, and they are filled after construction by PresenterFactory_MembersInjector or
 * through the setters. makePresenter compares the opcode against three singleton OpCode instances
 * and only then pulls a presenter from the matching provider, so no presenter is built until one
 * is asked for. The getters must run after injection, because a field that is still null makes its
 * getter throw UninitializedPropertyAccessException.
 */
package com.samsung.android.authfw.fido2.presentation.presenter;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.intent.OpCode;

import javax.inject.Provider;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public final class PresenterFactory {

    /**
     * Public and non-final so the injector can assign it directly, which skips the null check the
     * setter makes.
     */
    public Provider lazyCreateCredentialPresenter;

    public Provider lazyRequestCredentialPresenter;

    public Provider lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter;

    /**
     * Fails through Intrinsics when the field is still null instead of returning null, so
     * callers always get a non-null provider.
     */
    public final Provider getLazyCreateCredentialPresenter() {
        Provider provider = lazyCreateCredentialPresenter;
        if (provider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lazyCreateCredentialPresenter");
            // throwUninitializedPropertyAccessException always throws, so this line is never
            // reached; it only ends the branch.
            throw null;
        }
        return provider;
    }

    public final void setLazyCreateCredentialPresenter(Provider provider) {
        // Rejects null by throwing, so a setter can never put the field back into the unset state
        // that the getter treats as an error.
        Intrinsics.checkNotNullParameter(provider, "<set-?>");
        lazyCreateCredentialPresenter = provider;
    }

    public final Provider getLazyRequestCredentialPresenter() {
        Provider provider = lazyRequestCredentialPresenter;
        if (provider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lazyRequestCredentialPresenter");
            throw null;
        }
        return provider;
    }

    public final void setLazyRequestCredentialPresenter(Provider provider) {
        Intrinsics.checkNotNullParameter(provider, "<set-?>");
        lazyRequestCredentialPresenter = provider;
    }

    public final Provider getLazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter() {
        Provider provider = lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter;
        if (provider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter");
            throw null;
        }
        return provider;
    }

    public final void setLazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter(Provider provider) {
        Intrinsics.checkNotNullParameter(provider, "<set-?>");
        lazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter = provider;
    }

    /**
     * Each call asks the chosen provider for an instance, so whether presenters are shared is up
     * to that provider. Any opcode other than the three handled here raises
     * NoWhenBranchMatchedException.
     */
    public final Presenter makePresenter(OpCode opCode) {
        Presenter presenter;
        Intrinsics.checkNotNullParameter(opCode, "opCode");
        // Matches through a null-safe equals against each singleton in turn, and the first match
        // wins.
        if (Intrinsics.areEqual(opCode, OpCode.CreateCredential.INSTANCE)) {
            Object obj = getLazyCreateCredentialPresenter().get();
            // A null from the provider throws here with the message get(...), before the cast is
            // tried.
            Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
            // Because the Provider is raw, this cast is the only type check, and a provider that
            // yields another type throws ClassCastException here.
            presenter = (Presenter) obj;
        } else if (Intrinsics.areEqual(opCode, OpCode.RequestCredential.INSTANCE)) {
            Object obj = getLazyRequestCredentialPresenter().get();
            Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
            presenter = (Presenter) obj;
        } else if (Intrinsics.areEqual(
                opCode,
                OpCode.IsUserVerifyingPlatformAuthenticatorAvailable.INSTANCE)) {
            Object obj = getLazyIsUserVerifyingPlatformAuthenticatorAvailablePresenter().get();
            Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
            presenter = (Presenter) obj;
        } else {
            throw new NoWhenBranchMatchedException();
        }
        return presenter;
    }
}
