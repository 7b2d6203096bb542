/*
 * Fetches a "Reg" UAF request for the operation's verification type and stores it on the shared
 * `Operation` when its status maps to 0, without starting registration itself. `run` checks the
 * type first, and `completeServerResponse` reports the mapped status code, so callers see 0 only
 * when a request was stored.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.common.AuthenticatorType;

public class FidoPrepareForRegister extends FidoProcess {

    private static final String TAG = FidoPrepareForRegister.class.getSimpleName();

    public FidoPrepareForRegister(
            Context context, Operation operation, OperationCallback callback) {
        super(context, operation, callback);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        // An unknown verification type throws `IllegalArgumentException` before any request is
        // sent.
        Preconditions.checkArgument(AuthenticatorType.contains(getOperation().getVerificationType()));

        sendUafRequest("Reg", getOperation().getVerificationType());
    }

    @Override
    void completeServerResponse(int type, String response, Intent clientIntent) {
        // Only a type 1 reply carrying a UAF request is expected; anything else fails with 255.
        if (type != 1) {
            PSLog.e(TAG, "invalid type");
            sendErrorCode(255);
            return;
        }

        // A null parse result ends the flow with 255, leaving any earlier stored request in place.
        ReturnUafRequest returnUafRequest = UafClient.getReturnUafRequestEx("Reg", response, getContext());
        if (null == returnUafRequest) {
            PSLog.e(TAG, "returnUafRequest is null");
            sendErrorCode(255);
            return;
        }

        PSLog.v(TAG, returnUafRequest.toString());

        int errorCode = checkFidoResponse(returnUafRequest.getStatusCode());
        // On a nonzero code nothing is stored, and that code is still what gets reported.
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
