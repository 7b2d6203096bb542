/*
 * Holds a c_2 value and a fixed kind so one class serves as either of two two-argument key
 * provisioning steps in TzAuthenticator, returning the ProvisionedKey that step yields.
 */
package com.samsung.android.authfw.fido2.ext.authenticator.packed;

import com.samsung.android.authfw.crosscuttingconcern.interfaces.kpm.ProvisionedKey;

import x7.c_2;

// Forwards provision() to the TzAuthenticator step selected by kind.
public final class TzProvisionFunction {
    public final c_2 function;
    public final int kind;

    public TzProvisionFunction(c_2 function, int i) {
        this.kind = i;
        this.function = function;
    }

    public final ProvisionedKey provision(Object obj, Object obj2) {
        // Only kind 0 selects the create-credential step; every other value runs the post-create
        // step.
        switch (this.kind) {
            case 0:
                return TzAuthenticator.createCredentialProvisionedKey(this.function, obj, obj2);
            default:
                return TzAuthenticator.postCreateCredentialProvisionedKey(this.function, obj, obj2);
        }
    }
}
