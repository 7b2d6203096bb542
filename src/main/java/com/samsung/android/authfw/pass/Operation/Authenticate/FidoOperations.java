/*
 * Base for FIDO UAF steps that talk to both the UAF client and the relying-party server. A
 * subclass's run either posts a server request through sendUafRequest or starts a client call that
 * is given mResponseCallback. A client success reaches completeClientProcess, and each server
 * reply reaches completeServerProcess through mServerResponseListener. Outcomes go back to the
 * owning AuthenticateOperation through prepareResult, processResult or sendErrorCode. One
 * mConnection serves every request of a step and carries the app header, server event id and
 * authenticator-type query set in the constructor.
 */
package com.samsung.android.authfw.pass.Operation.Authenticate;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.authfw.client.common.message.ErrorCode;
import com.samsung.android.authfw.client.sdk.ReturnUafRequest;
import com.samsung.android.authfw.client.sdk.UafClient;
import com.samsung.android.authfw.client.sdk.operation.ResponseCallback;
import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Networks.PassConnection;
import com.samsung.android.authfw.pass.Networks.ServerResponseListener;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.sec.android.fido.uaf.message.transport.UafStatusCode;
import com.sec.android.fido.uaf.message.transport.context.RpContext;

import java.util.Map;

public abstract class FidoOperations extends Operations {

    protected final int DO_REGISTER = 0;
    protected final int DO_AUTHENTICATE = 1;
    protected final int DO_DEREGISTER = 2;
    protected final int DO_DISCOVERY = 3;

    /**
     * Built once per instance and handed to UAF client calls, so that their result returns to
     * completeClientProcess.
     */
    protected ResponseCallback mResponseCallback;
    protected PassConnection mConnection = null;
    private ServerResponseListener mServerResponseListener = null;

    public FidoOperations(Context context) {
        super(context);
        mResponseCallback = getResponseCallback();
    }

    public FidoOperations(AuthenticateOperation operation) {
        super(operation);
        mResponseCallback = getResponseCallback();

        // Reset any FIDO authentication tokens left on the operation.
        operation.setFidoAuthVerifyToken(null);
        operation.setFidoAuthAuthToken(null);
        operation.setFidoAuthAuthTokenSignature(null);

        // The connection must be created before setCommonServerParameter, which reaches it through
        // getConnection and would otherwise get a null mConnection.
        mConnection = new PassConnection(mContext);
        mServerResponseListener = getServerResponseListener();

        setCommonServerParameter();

        // mAuthenticatorType was already filled in by super(operation). The query is added only
        // when the operation named an authenticator.
        if (mAuthenticatorType != null) {
            mConnection.setAuthTypeQuery(mAuthenticatorType);
        }
    }

    protected abstract void completeClientProcess(Intent clientResponse);

    protected abstract void completeServerProcess(String serverResponse, Intent extras);

    private ResponseCallback getResponseCallback() {
        return new ResponseCallback() {
            @Override
            public void onReceived(Intent intent, int resultCode) {
                PSLog.v(getTag(), "intent : " + intent.toString());
                // Only the error code read from the intent decides the path, and resultCode is
                // ignored. A value of 0 goes on to completeClientProcess; any other value has its
                // name logged and is reported as 255.
                int uafErrorCode = UafClient.getErrorCode(intent);
                PSLog.i(getTag(), "[2][2][" + uafErrorCode + "]");

                switch (uafErrorCode) {
                    case 0:
                        completeClientProcess(intent);
                        break;
                    default:
                        PSLog.e(getTag(), "Error - " + ErrorCode.stringValueOf((short) uafErrorCode));
                        sendErrorCode(255);
                        break;
                }
            }
        };
    }

    @Override
    protected PassConnection getConnection() {
        return mConnection;
    }

    /**
     * Returns true only for OK and ACCEPTED. Otherwise it sends the error itself before returning
     * false, so callers only log: NOT_FOUND sends 33, UNACCEPTABLE_CLIENT_CAPABILITIES sends 32,
     * and any other known code sends 255. A value that UafStatusCode does not contain is logged
     * and returns false without sending an error code.
     */
    protected boolean checkFidoResponse(int statusCode) {
        boolean result = false;

        if (UafStatusCode.contains(statusCode) == false) {
            PSLog.e(getTag(), "[CFR]statusCode is invalid(" + statusCode + ").");
        } else {
            switch (statusCode) {
                case UafStatusCode.OK:
                case UafStatusCode.ACCEPTED:
                    result = true;
                    break;
                case UafStatusCode.NOT_FOUND:
                    PSLog.e(getTag(), "[CFR]" + UafStatusCode.stringValueOf(statusCode));
                    sendErrorCode(33);
                    break;
                case UafStatusCode.UNACCEPTABLE_CLIENT_CAPABILITIES:
                    PSLog.e(getTag(), "[CFR]" + UafStatusCode.stringValueOf(statusCode));
                    sendErrorCode(32);
                    break;
                default:
                    PSLog.e(getTag(), "[CFR]" + UafStatusCode.stringValueOf(statusCode));
                    sendErrorCode(255);
                    break;
            }
        }

        return result;
    }

    /**
     * Hands a server-supplied UAF request to the operation, together with a success result that
     * carries mOperationCode. A null request is reported as 255 instead.
     */
    protected void prepareResult(ReturnUafRequest returnUafRequest) {
        PSLog.i(getTag(), "[1][2]");

        ResultDataArgs presentResult = ResultDataArgs.newBuilder(mOperationCode, 0)
                .build();

        if (returnUafRequest == null) {
            PSLog.e(getTag(), "Return Uaf Request is null");
            sendErrorCode(255);
            return;
        }

        mPresentOperation.prepareOperationResponse(presentResult.toJson(), returnUafRequest);
    }

    /**
     * Wraps resultCode, for example 0 or 255, with mOperationCode and passes the JSON to the
     * operation's fidoOperationResponse.
     */
    protected void processResult(int resultCode) {
        PSLog.i(getTag(), "[1][2]");

        ResultDataArgs presentResult = ResultDataArgs.newBuilder(
                mOperationCode, resultCode).build();
        mPresentOperation.fidoOperationResponse(presentResult.toJson());
    }

    /**
     * A new default RpContext is serialized for every request and response message.
     */
    private String getRpContext() {
        final RpContext rpContext = RpContext.newBuilder().build();
        return rpContext.toJson();
    }

    protected void sendUafRequest(String requestType) {
        PSLog.i(getTag(), "[3][1]");

        String uafAuthRequest = UafClient.getUafRequestJson(requestType, getRpContext());
        PSLog.v(getTag(), "sendUafRequest : " + uafAuthRequest);
        // Every UAF request, whether "Auth" or "Reg", goes out as DO_AUTHENTICATE with no extras.
        // The reply arrives through mServerResponseListener.
        mConnection.sendRequest(DO_AUTHENTICATE, uafAuthRequest, null, mServerResponseListener);
    }

    protected void sendUafResponse(String requestType, Intent extras) {
        PSLog.i(getTag(), "[3][1]");

        String uafResponse = UafClient.getUafResponseJson(requestType, extras, getRpContext());
        PSLog.v(getTag(), "sendUafResponse : " + uafResponse);
        // The client's result Intent is serialized into the response and is also passed along as
        // extras.
        mConnection.sendRequest(2, uafResponse, extras, mServerResponseListener);
    }

    private ServerResponseListener getServerResponseListener() {
        return new ServerResponseListener() {

            @Override
            public void onError(int errorCode) {
                PSLog.i(getTag(), "[3][2][1]");
                // Connection errors are forwarded unchanged as the operation's error code.
                sendErrorCode(errorCode);
            }

            @Override
            public void onResult(String serverResponse, Map<String, String> headers, Intent extras) {
                PSLog.i(getTag(), "[3][2][0]");
                completeServerProcess(serverResponse, extras);
            }

        };
    }
}
