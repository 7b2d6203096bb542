/*
 * Deregisters the FIDO authenticator in three steps. run requests a "Dereg" message,
 * completeServerProcess passes an accepted reply to UafClient and clears the authenticator's FIDO
 * and pass-enabled flags, and completeClientProcess then reports success.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Intent;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticator.Authenticator;
import com.samsung.android.authfw.pass.Operation.authenticator.AuthenticatorManager;

public class FidoDeregister extends FidoOperations {
    public static final String TAG = FidoDeregister.class.getSimpleName();

    protected String getTag() {
        return TAG;
    }

    public FidoDeregister(AuthenticateOperation op) {
        super(op);
    }

    protected void completeClientProcess(Intent intentResult) {
        PSLog.v(getTag(), "completeClientProcess()");
        processResult(0);
    }

    /**
     * A null UAF request gives error 255, while a failed status check only logs and leaves the
     * authenticator flags untouched.
     */
    protected void completeServerProcess(String uafResponseData, Intent intent) {
        ReturnUafRequest returnUafRequest = UafClient.getReturnUafRequest("Dereg", uafResponseData);
        if (returnUafRequest.getUafRequest() == null) {
            PSLog.e(getTag(), "getUafRequest is null");
            sendErrorCode(255);
        } else {
            PSLog.v(TAG, returnUafRequest.toString());
            if (checkFidoResponse(returnUafRequest.getStatusCode())) {
                PSLog.i(getTag(), "[2][1]");
                UafClient.processDeregistrationRequest(this.mContext, 2, returnUafRequest.getUafRequest(), this.mResponseCallback);
                // The flags are cleared right after starting the client deregistration, not after
                // its result arrives; an unknown authenticator type skips the clearing without any
                // error code.
                Authenticator auth = (Authenticator) AuthenticatorManager.getAuthenticatorMap().get(this.mAuthenticatorType);
                if (auth == null) {
                    PSLog.e(TAG, "authenticator is null");
                    return;
                } else {
                    auth.setRegisterFido(false);
                    auth.setSamsungPassEnable(false);
                    return;
                }
            } else {
                PSLog.e(TAG, "ReturnUafRequest result fail");
            }
        }
    }

    public void run() {
        sendUafRequest("Dereg");
    }
}
