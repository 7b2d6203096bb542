/*
 * Gets a simple login auth token from the service server for a SimpleLogInAppOperation. run sends
 * a JSON request built from the operation's event id, site id, encoded site URL hash,
 * authenticator type and partner audit flag. completeServerResponse parses the reply and stores
 * the token in the operation's result data under code 4099, then reports 0.
 */
package com.samsung.android.authfw.pass.Operation.authenticate.process;

import android.content.Context;

import com.samsung.android.authfw.common.PSLog;
import com.samsung.android.authfw.pass.Operation.authenticate.OperationCallback;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.Operation;
import com.samsung.android.authfw.pass.Operation.authenticate.operation.SimpleLogInAppOperation;
import com.samsung.android.authfw.pass.common.AuthenticatorType;
import com.samsung.android.authfw.pass.common.args.ResultDataArgs;
import com.samsung.android.authfw.pass.net.message.SimpleLogInAuthenticateRequest;
import com.samsung.android.authfw.pass.net.message.SimpleLogInAuthenticateResponse;

public class SimpleLogInAppAuthenticate extends SvcProcess {
    private final String TAG = SimpleLogInAppAuthenticate.class.getSimpleName();

    private SimpleLogInAppOperation mSimpleLogInAppOperation;

    /**
     * If the Operation is not a SimpleLogInAppOperation, the error is reported during construction
     * and the field stays null.
     */
    public SimpleLogInAppAuthenticate(Context serviceContext, Operation operation, OperationCallback operationCallbackInterface) {
        super(serviceContext, operation, operationCallbackInterface);

        try {
            mSimpleLogInAppOperation = (SimpleLogInAppOperation) getOperation();
        } catch (ClassCastException e) {
            PSLog.e(TAG, e.getMessage());
            sendErrorCode(255);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void run() {
        sendServerRequest(23, getBody());
    }

    /**
     * Any exception while building or serialising the request is logged, and null is returned as
     * the body.
     */
    private String getBody() {
        try {
            SimpleLogInAuthenticateRequest request = SimpleLogInAuthenticateRequest.newBuilder(mSimpleLogInAppOperation.getSvcEventId(), mSimpleLogInAppOperation.getSiteId(), mSimpleLogInAppOperation.getSiteUrlHashEnc(), AuthenticatorType.integerValueOf(mSimpleLogInAppOperation.getVerificationType()), getPartnerAuditSupport()).build();
            return request.toJson();
        } catch (Exception e) {
            PSLog.e(TAG, e.getMessage());
        }
        return null;
    }

    @Override
    protected void completeServerResponse(String responseBody) {
        SimpleLogInAuthenticateResponse response;
        // Only IllegalArgumentException and IllegalStateException are caught, so any other
        // exception thrown while parsing reaches the caller of this method.
        try {
            response = SimpleLogInAuthenticateResponse.fromJson(responseBody);
        } catch (IllegalArgumentException | IllegalStateException e) {
            PSLog.e(TAG, "SimpleLogInAuthenticateResponse.fromJson(inResponse=" + responseBody + ") occurred IllegalStateException.");
            sendErrorCode(255);
            return;
        }

        // The result data uses code 4099 with status 0 and carries the encrypted auth token from
        // the reply.
        ResultDataArgs resultData = ResultDataArgs.newBuilder(4099, 0)
                .setSimpleLoginAuthToken(response.getAuthTokenEnc())
                .build();

        PSLog.v(TAG, "AuthToken is received");

        // The result is set before reporting, so the operation handed to the callback already
        // holds the token.
        mSimpleLogInAppOperation.setResult(resultData);
        sendErrorCode(0);
    }
}
