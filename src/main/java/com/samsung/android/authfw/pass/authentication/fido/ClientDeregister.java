/*
 * Sends a UAF deregistration request through UafClient and passes a FidoClientCallback, which
 * routes the result to this operation's callback.
 */
package com.samsung.android.authfw.pass.authentication.fido;

import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.pass.PassInjection;

public class ClientDeregister extends ClientOperation {
    private static final String TAG;
    private final String mUafRequest;

    static {
        TAG = ClientDeregister.class.getSimpleName();
    }

    public ClientDeregister(String appId, String appVersion, String appHash, String seid, int verificationType, String uafRequest, ClientOperationCallback operationCallback) {
        super(appId, appVersion, appHash, seid, verificationType, operationCallback);
        this.mUafRequest = uafRequest;
    }

    public String getTag() {
        return TAG;
    }

    public void request() {
        // Only the context, request code, UAF request and callback are passed; unlike register and
        // authenticate, no headers, params or verification type go with it.
        UafClient.processDeregistrationRequest(PassInjection.getAppContext(), 20, this.mUafRequest, new FidoClientCallback(this));
    }
}
