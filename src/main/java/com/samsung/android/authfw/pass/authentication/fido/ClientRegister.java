/*
 * Starts a UAF registration through UafClient with the inherited headers, parameters and
 * verification type plus the wrapped data. Results come back through FidoClientCallback, and a
 * false return is turned into error 255 at once.
 */
package com.samsung.android.authfw.pass.authentication.fido;

import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.pass.PassInjection;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.logger.PSLog;

public class ClientRegister extends ClientOperation {
    private static final String TAG;
    private final String mUafRequest;
    private final byte[] mWrappedData;

    static {
        TAG = ClientRegister.class.getSimpleName();
    }

    public ClientRegister(String appId, String appVersion, String appHash, String seid, int verificationType, String uafRequest, byte[] wrappedData, ClientOperationCallback operationCallback) {
        super(appId, appVersion, appHash, seid, verificationType, operationCallback);
        this.mUafRequest = uafRequest;
        this.mWrappedData = wrappedData;
    }

    public String getTag() {
        return TAG;
    }

    public void request() {
        // Null goes in the last position, where ClientAuthenticate passes its authenticator
        // extensions map. A false return is reported straight to the callback with 255.
        if (!UafClient.processRegistrationRequestwithParameter(PassInjection.getAppContext(), 17, this.mUafRequest, getFidoHeaders(), getFidoParams(), new FidoClientCallback(this), AuthenticatorType.stringValueOf(getVerificationType()), this.mWrappedData, null)) {
            PSLog.e(getTag(), "processRegistrationRequest command failed");
            sendError(255);
        }
    }
}
