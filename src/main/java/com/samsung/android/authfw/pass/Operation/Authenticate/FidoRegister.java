/*
 * Performs FIDO registration. The UAF request and wrapped data stored on the operation go to the
 * UAF client, and a client success is posted to the server as a "Reg" response. The server's reply
 * decides the outcome. On success, the authenticator held under mAuthenticatorType is marked as
 * FIDO-registered and enabled, and 0 is returned through processResult.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Intent;

import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.ServerResponse;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticator.Authenticator;
import com.samsung.android.authfw.pass.Operation.authenticator.AuthenticatorManager;

public class FidoRegister extends FidoOperations {
    public static final String TAG = FidoRegister.class.getSimpleName();

    public FidoRegister(AuthenticateOperation operation) {
        super(operation);
    }

    @Override
    public void run() {
        byte[] wrappedData = mPresentOperation.getWrappedData();
        ReturnUafRequest returnUafRequest = mPresentOperation.getReturnUafRequest();

        if (returnUafRequest == null) {
            PSLog.e(getTag(), "ReturnUafRequest is null");
            sendErrorCode(255);
        } else {
            // Both the ReturnUafRequest and its UAF request string must be present. If either is
            // missing, the step ends with 255 before the client is called.
            if (returnUafRequest.getUafRequest() == null) {
                PSLog.e(getTag(), "getUafRequest is null");
                sendErrorCode(255);
            } else {
                String registerRequest = returnUafRequest.getUafRequest();
                PSLog.v(TAG, "uafRequest : " + registerRequest);
                PSLog.d(TAG, "AuthenticatorType : " + mAuthenticatorType);
                PSLog.i(getTag(), "[2][1]");
                // The connection's headers and queries from the FidoOperations constructor go with
                // the request. A false return ends the step with 255; otherwise the result comes
                // later through mResponseCallback.
                if (UafClient.processRegistrationRequestwithParameter(
                        mContext, 0, registerRequest,
                        mConnection.getHeaders(),
                        mConnection.getQueries(),
                        mResponseCallback, mAuthenticatorType, wrappedData, null) == false) {
                    PSLog.e(getTag(), "processRegistrationRequest command failed");
                    sendErrorCode(255);
                }
            }
        }
    }

    @Override
    protected void completeClientProcess(Intent clientResponse) {
        PSLog.v(getTag(), "completeClientProcess()");
        sendUafResponse("Reg", clientResponse);
    }

    @Override
    protected void completeServerProcess(String serverResponse, Intent extras) {
        // A null reply is rejected before parsing. The extras passed here are the ones the server
        // listener returned for this response.
        if (serverResponse == null) {
            PSLog.e(TAG, "ServerResponseJson is null");
            sendErrorCode(255);
            return;
        }

        ServerResponse registerResponse = UafClient.getServerResponse(
                "Reg", extras, serverResponse, mContext);

        if (registerResponse == null) {
            PSLog.e(TAG, "ServerResponse is wrong");
            sendErrorCode(255);
        } else {
            PSLog.v(TAG, registerResponse.toString());

            if (checkFidoResponse(registerResponse.getStatusCode()) == false) {
                PSLog.e(TAG, "ServerResponse result fail");
            } else {
                // process result
                Authenticator authInfo =
                        AuthenticatorManager.getAuthenticatorMap().get(mAuthenticatorType);

                // A missing map entry is reported through processResult(255) rather than
                // sendErrorCode, so it still arrives as a FIDO operation result.
                if (authInfo == null) {
                    PSLog.e(TAG, "authenticator is null");
                    processResult(255);
                } else {
                    // Both flags are set before processResult(0), so they are in place when the
                    // operation learns of the success.
                    authInfo.setRegisterFido(true);
                    authInfo.setSamsungPassEnable(true);
                    processResult(0);
                }
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
