/*
 * Removes the FIDO registration for the operation's verification type. `run` validates the type
 * and requests a "Dereg" message, and `completeServerResponse` checks it, hands it to the UAF
 * client, then turns off the authenticator's FIDO-registered and enabled flags.
 * `completeClientProcess` only logs.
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
import com.samsung.android.authfw.pass.Operation.authenticator.Authenticator;
import com.samsung.android.authfw.pass.Operation.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;

public class FidoDeregister extends FidoProcess {

    private static final String TAG = FidoDeregister.class.getSimpleName();

    private static final int FIDO_DEREGISTER = 2;

    public FidoDeregister(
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

        sendUafRequest("Dereg", getOperation().getVerificationType());
    }

    @Override
    void completeServerResponse(int type, String response, Intent clientIntent) {
        // Deregistration expects only the type 1 reply carrying a UAF request; anything else fails
        // with 255.
        if (type != 1) {
            PSLog.e(TAG, "invalid type");
            sendErrorCode(255);
            return;
        }

        // Uses the non-Ex parser, and the returned object is dereferenced directly.
        ReturnUafRequest returnUafRequest = UafClient.getReturnUafRequest("Dereg", response);
        if (null == returnUafRequest.getUafRequest()) {
            PSLog.e(getTag(), "getUafRequest is null");
            sendErrorCode(255);
            return;
        }

        PSLog.v(TAG, returnUafRequest.toString());
        int errorCode = checkFidoResponse(returnUafRequest.getStatusCode());
        if (0 != errorCode) {
            sendErrorCode(errorCode);
            return;
        }

        PSLog.i(getTag(), "[2][1]");

        // The local flags below are cleared as soon as the request is handed over, without waiting
        // for `FidoClientCallback`.
        UafClient.processDeregistrationRequest(getContext(),
                FIDO_DEREGISTER,
                returnUafRequest.getUafRequest(),
                new FidoClientCallback());

        String verificationType = getOperation().getVerificationType();

        Authenticator authenticator = (Authenticator) AuthenticatorManager.getAuthenticatorMap().get(verificationType);
        // A missing authenticator is only logged; no error code is sent from here.
        if (authenticator == null) {
            PSLog.e(TAG, "authenticator is null");
            return;
        }

        authenticator.setRegisterFido(getContext(), false);
        authenticator.setSamsungPassEnable(getContext(), false);
    }

    @Override
    void completeClientProcess(Intent clientIntent) {
        PSLog.v(getTag(), "completeClientProcess()");
    }
}
