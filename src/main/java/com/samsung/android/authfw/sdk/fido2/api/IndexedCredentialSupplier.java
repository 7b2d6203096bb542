/*
 * Wraps one staged FIDO2 client request, which carries a request code, as a Supplier. Operation 0
 * requests a sign pending intent from request options, and any other value requests a registration
 * pending intent from creation options. This is the reverse of the mapping for 0 in
 * CredentialOperationSupplier.
 */
package com.samsung.android.authfw.sdk.fido2.api;

import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialCreationOptions;
import com.samsung.android.authfw.domain.fido2.shared.dictionary.PublicKeyCredentialRequestOptions;

import java.util.function.Supplier;

public final class IndexedCredentialSupplier implements Supplier {
    public final Fido2ApiClient client;
    public final Object options;
    public final int operation;
    public final int requestCode;

    /**
     * The constructor takes requestCode before operation. Both are ints, so swapping them at a
     * call site still compiles but silently picks the wrong request.
     */
    public IndexedCredentialSupplier(Fido2ApiClient fido2ApiClient, Object options, int requestCode, int operation) {
        this.operation = operation;
        this.client = fido2ApiClient;
        this.options = options;
        this.requestCode = requestCode;
    }

    @Override
    public final Object get() {
        switch(this.operation) {
            case 0:
                // options must be the type the operation expects, or this cast throws a
                // ClassCastException. join then makes get() wait for the client's result and
                // return it.
                PublicKeyCredentialRequestOptions requestOptions = (PublicKeyCredentialRequestOptions)this.options;
                int requestCode = this.requestCode;
                return this.client.getSignPendingIntentWithStage(requestOptions, requestCode).join();
            default:
                PublicKeyCredentialCreationOptions opts = (PublicKeyCredentialCreationOptions)this.options;
                requestCode = this.requestCode;
                return this.client.getRegisterPendingIntentWithStage(opts, requestCode).join();
        }
    }
}
