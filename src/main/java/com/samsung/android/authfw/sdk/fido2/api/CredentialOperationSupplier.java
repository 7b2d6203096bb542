/*
 * Wraps one FIDO2 client request as a Supplier. Operation 0 asks the client for a registration
 * pending intent using creation options, and any other value asks for a sign pending intent using
 * request options.
 */
package com.samsung.android.authfw.sdk.fido2.api;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialCreationOptions;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRequestOptions;

import java.util.function.Supplier;

public final class CredentialOperationSupplier implements Supplier {
    public final Fido2ApiClient client;
    public final Object options;
    public final int operation;

    public CredentialOperationSupplier(Fido2ApiClient fido2ApiClient, Object obj, int i) {
        this.operation = i;
        this.client = fido2ApiClient;
        this.options = obj;
    }

    @Override
    public final Object get() {
        switch(this.operation) {
            case 0:
                // join makes get() wait for the client's result and return it. options must match
                // the chosen operation, or the cast throws a ClassCastException.
                return this.client.getRegisterPendingIntent((PublicKeyCredentialCreationOptions)this.options).join();
            default:
                return this.client.getSignPendingIntent((PublicKeyCredentialRequestOptions)this.options).join();
        }
    }
}
