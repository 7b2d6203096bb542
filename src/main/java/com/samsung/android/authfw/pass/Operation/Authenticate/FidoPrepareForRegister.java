/*
 * Fetches a UAF registration request from the server for the operation's authenticator type. Once
 * its status checks out, the request is passed to the operation through prepareResult.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Intent;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.common.AuthenticatorType;

public class FidoPrepareForRegister extends FidoOperations {
    private static final String TAG = FidoPrepareForRegister.class.getSimpleName();

    public FidoPrepareForRegister(AuthenticateOperation operation) {
        super(operation);
    }

    @Override
    public void run() {
        // The null test comes first so that contains is never called with null. A missing or
        // unknown type ends the step with 255 before any request is sent.
        if (mAuthenticatorType == null ||
                AuthenticatorType.contains(mAuthenticatorType) == false) {
            PSLog.e(TAG, "Authenticator Type is wrong");
            sendErrorCode(255);
            return;
        }

        sendUafRequest("Reg");
    }

    /**
     * Left empty because this step sends nothing to the UAF client, so the callback goes unused.
     */
    @Override
    protected void completeClientProcess(Intent clientResponse) {
    }

    @Override
    protected void completeServerProcess(String serverResponse, Intent extras) {
        String regRequest = serverResponse;

        ReturnUafRequest returnUafRequest = UafClient.getReturnUafRequestEx(
                "Reg", regRequest, mContext);

        if (returnUafRequest == null) {
            PSLog.e(TAG, "returnUafRequest is null");
            sendErrorCode(255);
        } else {
            PSLog.v(TAG, returnUafRequest.toString());

            // On failure checkFidoResponse has already sent the matching error code, so only a log
            // line is added here.
            if (checkFidoResponse(returnUafRequest.getStatusCode()) == false) {
                PSLog.e(TAG, "ReturnUafRequest result fail");
            } else {
                // process result
                prepareResult(returnUafRequest);
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
