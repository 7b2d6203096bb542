/*
 * Runs a UAF authentication through UafClient. It passes the inherited headers, parameters and
 * verification type, plus the wrapped data and authenticator extensions held here. The outcome
 * comes back through FidoClientCallback, and a false return from the call is reported at once as
 * error 255.
 */
package com.samsung.android.authfw.pass.authentication.fido;

import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;

import java.util.Map;

public class ClientAuthenticate extends ClientOperation {
    private static final String TAG;
    private final Map<String, String> mAuthnrExtensions;
    private final String mUafRequest;
    private final byte[] mWrappedData;

    static {
        TAG = ClientAuthenticate.class.getSimpleName();
    }

    public ClientAuthenticate(String appId, String appVersion, String appHash, String seid, int verificationType, String uafRequest, byte[] wrappedData, Map<String, String> authnrExtensions, ClientOperationCallback operationCallback) {
        super(appId, appVersion, appHash, seid, verificationType, operationCallback);
        this.mUafRequest = uafRequest;
        this.mWrappedData = wrappedData;
        this.mAuthnrExtensions = authnrExtensions;
    }

    public String getTag() {
        return TAG;
    }

    public void request() {
        // getFidoHeaders() and getFidoParams() are rebuilt on each call, so every request carries
        // a fresh random reqId; the verification type goes in as its AuthenticatorType string.
        boolean result = UafClient.processAuthenticationRequestwithParameter(PassInjection.getAppContext(), 19, this.mUafRequest, getFidoHeaders(), getFidoParams(), new FidoClientCallback(this), AuthenticatorType.stringValueOf(getVerificationType()), this.mWrappedData, this.mAuthnrExtensions);
        PSLog.v(getTag(), "DO_Authenticate result:" + result);
        // A false return is reported directly to the callback with 255 rather than waiting for
        // FidoClientCallback.
        if (!result) {
            PSLog.e(getTag(), "processAuthenticationRequest command failed");
            sendError(255);
        }
    }
}
