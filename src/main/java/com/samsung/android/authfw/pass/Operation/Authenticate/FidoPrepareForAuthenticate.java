/*
 * Fetches a UAF authentication request from the server and, once its status checks out, passes it
 * to the operation through prepareResult. No UAF client call is made here.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Intent;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;

public class FidoPrepareForAuthenticate extends FidoOperations {
    private static final String TAG = FidoPrepareForAuthenticate.class.getSimpleName();

    public FidoPrepareForAuthenticate(AuthenticateOperation operation) {
        super(operation);
    }

    @Override
    public void run() {
        sendUafRequest("Auth");
    }

    /**
     * Left empty because this step never gives mResponseCallback to the UAF client.
     */
    @Override
    protected void completeClientProcess(Intent clientResponse) {
    }

    @Override
    protected void completeServerProcess(String serverResponse, Intent extras) {
        String authRequest = serverResponse;

        ReturnUafRequest returnUafRequest = UafClient.getReturnUafRequestEx(
                "Auth", authRequest, mContext);

        // A null ReturnUafRequest is reported as 255. A bad status code has already been reported
        // inside checkFidoResponse, so that branch only logs.
        if (returnUafRequest == null) {
            PSLog.e(TAG, "returnUafRequest is null");
            sendErrorCode(255);
        } else {
            PSLog.v(TAG, returnUafRequest.toString());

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
