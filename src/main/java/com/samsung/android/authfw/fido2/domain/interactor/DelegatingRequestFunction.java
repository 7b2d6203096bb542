/*
 * Implements w6.a_2 by sending the stored target and the argument to one of six static
 * RequestCredential steps. Selectors 0 to 4 pick allow check, availability, transport collection,
 * request composition and bound check; any other value picks the bound-credential filter.
 */
package com.samsung.android.authfw.fido2.domain.interactor;

public final class DelegatingRequestFunction implements w6.a_2 {
    /****** Field ******/

    public final int selector;
    public final x7.b_2 target;

    /****** Constructor ******/

    public DelegatingRequestFunction(x7.b_2 target, int i) {
        this.selector = i;
        this.target = target;
    }

    /****** Functions ******/

    @Override
    public final Object apply(Object t) {
        final x7.b_2 target = this.target;
        switch (this.selector) {
            case 0: {
                return RequestCredential.applyAllowCheck(target, t);
            }
            case 1: {
                return RequestCredential.applyAvailable(target, t);
            }
            case 2: {
                return RequestCredential.collectTransports(target, t);
            }
            case 3: {
                return RequestCredential.applyComposeRequest(target, t);
            }
            case 4: {
                return RequestCredential.applyBoundCheck(target, t);
            }
            default: {
                // Selector 5, and also any negative or larger value, reaches this filter.
                return RequestCredential.filterBoundCredential(target, t);
            }
        }
    }
}
