/*
 * Adapts a b_2 value to the one-argument a_2 interface so a single class can stand in for six
 * NoneAsfAuthenticator steps in a stream pipeline. The selected step receives the stored function
 * together with the incoming element, and its result is returned unchanged.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.noneasf;

import filter.a_2;

import x7.b_2;

// Forwards apply() to the NoneAsfAuthenticator step selected by kind.
public final class NoneAsfFunction implements a_2 {
    public final b_2 function;
    public final int kind;

    public NoneAsfFunction(b_2 function, int i) {
        this.kind = i;
        this.function = function;
    }

    @Override
    public final Object apply(Object obj) {
        // Kinds 0 through 4 reach distinct steps; 5 and any other value, including negatives, go
        // to getAssertionFromData.
        switch (this.kind) {
            case 0:
                return NoneAsfAuthenticator$getAssertion$1.getAssertionLambda(this.function, obj);
            case 1:
                return NoneAsfAuthenticator.getAssertionFromOptions(this.function, obj);
            case 2:
                return NoneAsfAuthenticator.buildResponseChecked(this.function, obj);
            case 3:
                return NoneAsfAuthenticator.createCredentialFromSource(this.function, obj);
            case 4:
                return NoneAsfAuthenticator.createCredentialFromOptions(this.function, obj);
            default:
                return NoneAsfAuthenticator.getAssertionFromData(this.function, obj);
        }
    }
}
