/*
 * Routes one Consumer callback to one of six static handlers on CreateCredentialPresenter or
 * RequestCredentialPresenter. The selector is fixed at construction, and each call passes the
 * stored target along with the accepted object.
 */
package com.samsung.android.authfw.fido2.presentation.presenter;

import java.util.function.Consumer;

import command.TzSignInPskCommand;

public final class PresenterDispatcher implements Consumer {
    public final int selector;
    public final TzSignInPskCommand target;

    /**
     * Takes the target first and the selector second, the reverse of the field order.
     */
    public PresenterDispatcher(TzSignInPskCommand target, int i) {
        this.selector = i;
        this.target = target;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.selector;
        TzSignInPskCommand target = this.target;
        switch (i) {
            case 0:
                CreateCredentialPresenter.acceptStep0(target, obj);
                return;
            case 1:
                CreateCredentialPresenter.acceptStep1(target, obj);
                return;
            case 2:
                CreateCredentialPresenter.acceptStep2(target, obj);
                return;
            case 3:
                RequestCredentialPresenter.collectTransports(target, obj);
                return;
            case 4:
                RequestCredentialPresenter.applyBoundCheck(target, obj);
                return;
            // Any selector outside 0 to 4, including negative values, falls through to
            // filterBoundCredential.
            default:
                RequestCredentialPresenter.filterBoundCredential(target, obj);
                return;
        }
    }
}
