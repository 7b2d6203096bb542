/*
 * A java.util.function.Function that computes the client data hash step. Selector 0 sends the
 * stored target and argument to CreateCredential, and any other value sends them to
 * RequestCredential.
 */
package com.samsung.android.authfw.fido2.domain.interactor;

import java.util.function.Function;

public final class DelegatingFunction implements Function {
    /****** Field ******/

    public final int selector;
    public final x7.b_2 target;

    /****** Constructor ******/

    public DelegatingFunction(x7.b_2 target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    /****** Functions ******/

    @Override
    public final Object apply(Object t) {
        final x7.b_2 target = this.target;
        switch (this.selector) {
            case 0: {
                return CreateCredential.applyClientDataHashFunction(target, t);
            }
            default: {
                return RequestCredential.computeClientDataHash(target, t);
            }
        }
    }
}
