/*
 * Fetches an "Auth" UAF request from the server and, when its status maps to 0, stores it on the
 * shared `Operation`, where `getReturnUafRequest` exposes it; the authenticator is not run. The
 * mapped status code, zero or not, is then reported as the result.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;

public class FidoPrepareForAuthenticate extends FidoProcess {

    private static final String TAG = FidoPrepareForAuthenticate.class.getSimpleName();

    public FidoPrepareForAuthenticate(
            Context context, Operation operation, OperationCallback callback) {
        super(context, operation, callback);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        // Requests an "Auth" message with no verification type, as the full authentication flow
        // does.
        sendUafRequest("Auth", null);
    }

    @Override
    void completeServerResponse(int type, String response, Intent clientIntent) {
        // Only a type 1 reply carrying a UAF request is expected; anything else fails with 255.
        if (type != 1) {
            PSLog.e(TAG, "invalid type");
            sendErrorCode(255);
            return;
        }

        ReturnUafRequest returnUafRequest = UafClient.getReturnUafRequestEx("Auth", response, getContext());
        if (null == returnUafRequest) {
            PSLog.e(TAG, "returnUafRequest is null");
            sendErrorCode(255);
            return;
        }

        PSLog.v(TAG, returnUafRequest.toString());

        int errorCode = checkFidoResponse(returnUafRequest.getStatusCode());
        // On a nonzero code nothing is stored, but that code is still reported below.
        if (0 == errorCode) {
            getOperation().setReturnUafRequest(returnUafRequest);
        }

        sendErrorCode(errorCode);
    }

    /**
     * No client step follows, so there is nothing to handle here.
     */
    @Override
    void completeClientProcess(Intent clientIntent) {
    }
}
