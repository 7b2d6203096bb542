/*
 * Registers the operation's authenticator with the FIDO server. run passes the Operation's UAF
 * request, together with the headers and params, to the UAF client. The client's result comes back
 * to completeClientProcess, which sends it on as a Reg response. completeServerResponse checks the
 * server's answer and marks the authenticator as registered and enabled before reporting 0. A
 * missing input, a failed call or a non-OK status ends the flow with an error code.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;
import android.content.Intent;

import com.google.common.base.Preconditions;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.Operation.authenticator.Authenticator;
import com.samsung.android.authfw.pass.Operation.authenticator.AuthenticatorManager;
import com.samsung.android.authfw.pass.common.AuthenticatorType;

public class FidoRegister extends FidoProcess {
    private final String TAG = FidoRegister.class.getSimpleName();

    /**
     * Passed to the UAF client as the request code of the registration call.
     */
    private static final int FIDO_REGISTER = 0;

    public FidoRegister(Context serviceContext, Operation operation, OperationCallback operationCallbackInterface) {
        super(serviceContext, operation, operationCallbackInterface);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected void completeClientProcess(Intent data) {
        PSLog.v(this.getTag(), "completeClientProcess()");
        // checkArgument throws IllegalArgumentException for an unknown verification type, on the
        // thread that delivers the client callback, before any response is sent.
        Preconditions.checkArgument(AuthenticatorType.contains(getOperation().getVerificationType()));
        sendUafResponse("Reg", data, getOperation().getVerificationType());
    }

    @Override
    void completeServerResponse(@Method int type, String ServerResponseJson, Intent data) {
        // Only RESPONSE replies are expected, because this process sends through sendUafResponse
        // and never through sendUafRequest.
        if (RESPONSE != type) {
            PSLog.e(TAG, "invalid type");
            sendErrorCode(255);
        } else {
            if (ServerResponseJson == null) {
                PSLog.e(TAG, "ServerResponseJson is null");
                sendErrorCode(255);
                return;
            }

            // Parses the server JSON against the client intent; null means the reply could not be
            // turned into a ServerResponse.
            ServerResponse sr = UafClient.getServerResponse("Reg", data, ServerResponseJson, getContext());
            if (sr == null) {
                PSLog.e(TAG, "ServerResponse is wrong");
                sendErrorCode(255);
            } else {
                PSLog.v(TAG, sr.toString());
                // A nonzero code, such as 33 for NOT_FOUND, is passed to the caller as it is.
                int error = checkFidoResponse(sr.getStatusCode());
                if (error != 0) {
                    sendErrorCode(error);
                } else {
                    String authenticatorType = getOperation().getVerificationType();
                    // The authenticator is looked up by the same verification type used for the
                    // request. Only when it exists are both flags set, so a missing entry changes
                    // no state and reports 255.
                    Authenticator authenticator = AuthenticatorManager.getAuthenticatorMap().get(authenticatorType);

                    if (authenticator == null) {
                        PSLog.e(TAG, "authenticator is null");
                        sendErrorCode(255);
                    } else {
                        authenticator.setRegisterFido(getContext(), true);
                        authenticator.setSamsungPassEnable(getContext(), true);
                        sendErrorCode(0);
                    }
                }
            }
        }
    }

    @Override
    public void run() {
        // Runs on the executor thread started by execute. A false return from the client means the
        // request was not started; a true return means the result arrives later through
        // FidoClientCallback.
        if (getOperation().getReturnUafRequest() == null) {
            PSLog.e(this.getTag(), "ReturnUafRequest is null");
            sendErrorCode(255);
        } else {
            String uafRequest = getOperation().getReturnUafRequest().getUafRequest();
            if (uafRequest == null) {
                PSLog.e(this.getTag(), "getUafRequest is null");
                sendErrorCode(255);
            } else {
                PSLog.v(TAG, "uafRequest : " + uafRequest);
                PSLog.d(TAG, "AuthenticatorType : " + getOperation().getVerificationType());
                PSLog.i(this.getTag(), "[2][1]");
                boolean res = UafClient.processRegistrationRequestExWithParameter(getContext(), FIDO_REGISTER, uafRequest,
                        getFidoHeaders(), getFidoParams(AuthenticatorType.integerValueOf(getOperation().getVerificationType())),
                        new FidoClientCallback(), getOperation().getVerificationType(), getOperation().getWrappedData(), null);
                if (!res) {
                    PSLog.e(this.getTag(), "processRegistrationRequest command failed");
                    sendErrorCode(255);
                }
            }
        }
    }
}
